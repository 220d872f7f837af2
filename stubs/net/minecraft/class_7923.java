// Stand-in for Minecraft's Registries (see README): the block registry.
package net.minecraft;

public class class_7923 {
    public static final class_7922<class_2248> field_41175 = new class_7922<>("air");

    static {
        class_2246.field_10124.method_9564(); // fills the block registry
    }
}
