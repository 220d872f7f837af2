// Stand-in for Minecraft's Items (see README): the items by name, blocks' items among them.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1802 {
    public static final Map<String, class_1792> BY_NAME = new HashMap<>();
    public static final class_1792 field_8162 = register("air", new class_1792());
    public static final class_1792 field_23983 = register("chain", new class_1792());

    static class_1792 register(String name, class_1792 item) {
        BY_NAME.put(name, item);
        return item;
    }
}
