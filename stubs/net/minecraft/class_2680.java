// Stand-in for Minecraft's BlockState (see README): a block's single state.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) { this.block = block; }

    public class_2248 method_26204() { return block; }

    public boolean method_26215() { return block.air; }

    public boolean method_31709() { return block.blockEntity; }

    /**
     * Ignores world and position; Minecraft derives this from the shape.
     */
    public boolean method_26216(class_1937 world, class_2338 pos) { return block.opaque; }

    @Override public String toString() { return "Block{" + class_7923.field_41175.method_10221(block) + "}"; }
}
