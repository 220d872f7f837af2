// Stand-in for Minecraft's RegistryKeys (see README): the key of the registry of worlds.
package net.minecraft;

public class class_7924 {
    public static final class_5321<Object> field_41223 = new class_5321<>(class_2960.method_60655("minecraft", "dimension"));
}
