// Stand-in for Minecraft's DisplayEntity and BlockDisplayEntity (see README).
package net.minecraft;

public class class_8113 extends class_1297 {
    public class_8113(class_1937 world) { super(world); }

    public static class class_8115 extends class_8113 {
        public class_2680 blockState = class_2246.field_10124.method_9564();

        public class_8115(class_1937 world) { super(world); }

        @Override public class_2487 method_5647(class_2487 nbt) {
            super.method_5647(nbt);
            nbt.method_10566("block_state", class_2512.method_10686(blockState));
            return nbt;
        }

        @Override public void method_5651(class_2487 nbt) {
            super.method_5651(nbt);
            // Reads only the block's name and takes its default state; Minecraft also restores the
            // stored properties.
            class_2960 id = class_2960.method_12829((String) ((class_2487) nbt.get("block_state")).get("Name"));
            blockState = class_7923.field_41175.method_10223(id).method_9564();
        }
    }
}
