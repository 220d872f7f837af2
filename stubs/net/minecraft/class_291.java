// Stand-in for Minecraft's VertexBuffer (see README): a draw records its quad count, the world box its quads cover
// and the blocks whose atlas cells they show, and whether culling leaves them inside out.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_291 {
    private static class_291 bound;
    private List<float[]> positions = List.of();
    private boolean closed;

    public class_291(class_8555 usage) {
    }

    public void method_1353() { bound = this; }

    public static void method_1354() { bound = null; }

    public void method_1352(class_9801 built) {
        if (bound != this) throw new IllegalStateException("upload to a buffer that is not bound");
        positions = built.positions();
    }

    /** Turns the view-space quads back into world space through the camera's view rotation. */
    public void method_34427(Matrix4f viewMatrix, Matrix4f projectionMatrix, class_5944 shader) {
        if (closed || bound != this) throw new IllegalStateException("draw of a closed or unbound buffer");
        class_4184 camera = class_310.method_1551().field_1773.camera;
        Matrix4f toWorld = new Matrix4f().rotateX((float) Math.toRadians(camera.method_19329()))
                .rotateY((float) Math.toRadians(camera.method_19330() + 180f)).invert();
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        Set<String> textures = new TreeSet<>();
        for (float[] p : positions) {
            textures.add(class_7923.field_41175.method_10221(class_7923.field_41175.byIndex((int) (p[4] * 16) * 16 + (int) (p[3] * 16))).method_12832());
            Vector3f v = toWorld.transformPosition(viewMatrix.transformPosition(new Vector3f(p[0], p[1], p[2])));
            float[] world = {v.x + (float) camera.method_19326().field_1352, v.y + (float) camera.method_19326().field_1351, v.z + (float) camera.method_19326().field_1350};
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], world[i]);
                max[i] = Math.max(max[i], world[i]);
            }
        }
        // A mirrored pose turns the quads' winding, so with culling on only their inner sides are drawn
        String culled = RenderSystem.cull && viewMatrix.determinant3x3() < 0 ? " inside out" : "";
        class_310.method_1551().field_1773.draws.add(String.format("buffer: %d quads from %s to %s showing %s%s", positions.size() / 4, corner(min), corner(max), String.join(" ", textures), culled));
    }

    private static String corner(float[] c) {
        return Math.round(c[0] * 100) / 100.0 + " " + Math.round(c[1] * 100) / 100.0 + " " + Math.round(c[2] * 100) / 100.0;
    }

    public void close() { closed = true; }

    public enum class_8555 { field_44793 }
}
