// Stand-in for Minecraft's NbtCompound (see README): named values.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new HashMap<>();

    public void method_10566(String key, class_2487 value) { values.put(key, value); }

    public void method_10569(String key, int value) { values.put(key, value); }

    public void method_10548(String key, float value) { values.put(key, value); }

    public void method_10549(String key, double value) { values.put(key, value); }

    public void method_10582(String key, String value) { values.put(key, value); }

    /**
     * Gives the stored Java value, where Minecraft gives an NbtElement.
     */
    public Object get(String key) { return values.get(key); }
}
