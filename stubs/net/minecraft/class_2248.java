// Stand-in for Minecraft's Block (see README): one state, an item and the flags the mod reads.
package net.minecraft;

public class class_2248 {
    final boolean air, opaque, blockEntity;
    private final class_1792 item;
    private final class_2680 defaultState = new class_2680(this);

    public class_2248(String name, boolean air, boolean opaque, boolean blockEntity, boolean hasItem) {
        this.air = air;
        this.opaque = opaque;
        this.blockEntity = blockEntity;
        this.item = hasItem ? class_1802.register(name, new class_1792()) : class_1802.field_8162;
    }

    public class_2680 method_9564() { return defaultState; }

    public class_1792 method_8389() { return item; }
}
