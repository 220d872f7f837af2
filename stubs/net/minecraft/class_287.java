// Stand-in for Minecraft's BufferBuilder (see README): collects the position and texture of each vertex written.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_287 implements class_4588 {
    private final List<float[]> positions = new ArrayList<>();

    @Override public class_4588 method_22912(float x, float y, float z) {
        positions.add(new float[]{x, y, z, 0, 0});
        return this;
    }

    @Override public class_4588 method_22915(float r, float g, float b, float a) { return this; }

    @Override public class_4588 method_22913(float u, float v) {
        float[] last = positions.get(positions.size() - 1);
        last[3] = u;
        last[4] = v;
        return this;
    }

    @Override public class_4588 method_60803(int light) { return this; }

    @Override public class_4588 method_22914(float x, float y, float z) { return this; }

    /** Null when no vertex was written. */
    public class_9801 method_60800() { return positions.isEmpty() ? null : new class_9801(positions); }
}
