// Stand-in for Minecraft's ItemStack (see README): one item.
package net.minecraft;

public class class_1799 {
    private final class_1792 item;

    public class_1799(class_1792 item) { this.item = item; }

    public boolean method_31574(class_1792 other) { return item == other; }
}
