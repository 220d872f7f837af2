// Stand-in for Minecraft's EntityType (see README).
package net.minecraft;

import java.util.function.Function;

public class class_1299<T extends class_1297> {
    /**
     * The only entity type this stub defines.
     */
    public static final class_1299<class_8113.class_8115> field_42460 = new class_1299<>(class_8113.class_8115::new);
    private final Function<class_1937, T> factory;

    private class_1299(Function<class_1937, T> factory) { this.factory = factory; }

    public T method_5883(class_1937 world) { return factory.apply(world); }
}
