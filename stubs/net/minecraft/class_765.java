// Stand-in for Minecraft's LightmapTextureManager (see README).
package net.minecraft;

public class class_765 {
    public static final int field_32767 = 15728880;

    public boolean enabled;

    public void method_3316() { enabled = true; }

    public void method_3315() { enabled = false; }
}
