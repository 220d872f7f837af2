// Stand-in for Minecraft's GlUniform (see README).
package net.minecraft;

public class class_284 {
    public final float[] values = new float[3];

    public void method_1249(float x, float y, float z) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }
}
