// Stand-in for Minecraft's World (see README): keeps the blocks set in it and its entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class class_1937 {
    public static final class_5321<class_1937> OVERWORLD = new class_5321<>(class_2960.method_60655("minecraft", "overworld"));
    final Map<class_2338, class_2680> blocks;
    private final boolean client;
    public final List<class_1297> entities = new ArrayList<>();

    public class_1937(Map<class_2338, class_2680> blocks, boolean client) {
        this.blocks = blocks;
        this.client = client;
    }

    public boolean method_8608() { return client; }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    /**
     * Ignores flags and returns true for an unchanged state; Minecraft uses the flags and returns
     * false then.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (!method_22340(pos)) return false;
        if (state.method_26215()) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    /** The world's height range. */
    public boolean method_22340(class_2338 pos) { return pos.method_10264() >= -64 && pos.method_10264() < 320; }

    public class_5321<class_1937> method_27983() { return OVERWORLD; }

    /**
     * Tests the entity's position, not its bounding box as in Minecraft.
     */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : entities) {
            if (type.isInstance(e) && box.contains(e.x, e.y, e.z) && predicate.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public boolean method_8649(class_1297 entity) {
        entity.world = this;
        return entities.add(entity);
    }
}
