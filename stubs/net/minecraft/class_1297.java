// Stand-in for Minecraft's Entity (see README): position, look, tags and NBT.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_1297 {
    public class_1937 world;
    public double x, y, z;
    public float yaw, pitch;
    public boolean sneaking;
    private final Set<String> tags = new HashSet<>();

    public class_1297(class_1937 world) { this.world = world; }

    public class_2338 method_24515() { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public float method_36455() { return pitch; }

    /** South at yaw 0, then west, north and east. */
    public class_2350 method_5735() {
        class_2350[] byYaw = {class_2350.field_11035, class_2350.field_11039, class_2350.field_11043, class_2350.field_11034};
        return byYaw[(int) Math.floor(yaw / 90.0 + 0.5) & 3];
    }

    public boolean method_5715() { return sneaking; }

    /**
     * tickDelta is ignored; Minecraft's version interpolates pitch and yaw with it.
     */
    public class_243 method_5828(float tickDelta) {
        double p = Math.toRadians(pitch), w = Math.toRadians(yaw);
        return new class_243(-Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public class_243 method_5836(float tickDelta) { return new class_243(x, y + 1.62, z); }

    public class_1937 method_37908() { return world; }

    public Set<String> method_5752() { return tags; }

    public boolean method_5780(String tag) { return tags.add(tag); }

    public void method_31472() { world.entities.remove(this); }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Minecraft writes the position as a Pos list among many keys; here only x, y and z doubles
     * are written.
     */
    public class_2487 method_5647(class_2487 nbt) {
        nbt.method_10549("x", x);
        nbt.method_10549("y", y);
        nbt.method_10549("z", z);
        return nbt;
    }

    public void method_5651(class_2487 nbt) {
        method_5814((Double) nbt.get("x"), (Double) nbt.get("y"), (Double) nbt.get("z"));
    }
}
