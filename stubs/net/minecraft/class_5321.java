// Stand-in for Minecraft's RegistryKey (see README): names a world.
package net.minecraft;

public record class_5321<T>(class_2960 id) {
    /** The key of a value in a registry; the stand-in names worlds by their id alone. */
    public static <T> class_5321<T> method_29179(class_5321<?> registry, class_2960 value) { return new class_5321<>(value); }

    public class_2960 method_29177() { return id; }
}
