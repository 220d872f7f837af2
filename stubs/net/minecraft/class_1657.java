// Stand-in for Minecraft's PlayerEntity (see README): the held item and chat messages.
package net.minecraft;

public class class_1657 extends class_1297 {
    public class_1799 mainHand = class_1802.field_8162.method_7854();

    public class_1657(class_1937 world) { super(world); }

    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? mainHand : class_1802.field_8162.method_7854(); }

    public class_1799 method_6047() { return mainHand; }

    public void method_7353(class_2561 message, boolean overlay) { System.out.println("[message] " + message.getString()); }
}
