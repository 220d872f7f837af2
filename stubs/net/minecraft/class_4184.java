// Stand-in for Minecraft's Camera (see README).
package net.minecraft;

/**
 * Public fields are set by hand, unlike Minecraft's Camera, which updates them each frame.
 */
public class class_4184 {
    public class_243 pos = new class_243(0, 0, 0);
    public float pitch, yaw;

    public class_243 method_19326() { return pos; }

    public float method_19329() { return pitch; }

    public float method_19330() { return yaw; }
}
