// Stand-in for Minecraft's DefaultedRegistry (see README): ids in registration order, with a default entry.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class class_7922<T> implements Iterable<T> {
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();
    private final List<T> entries = new ArrayList<>();

    public class_7922(String defaultPath) { this.defaultId = class_2960.method_60655("minecraft", defaultPath); }

    public T register(String path, T value) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        byId.put(id, value);
        ids.put(value, id);
        entries.add(value);
        return value;
    }

    /**
     * An unregistered value gives null here, unlike Minecraft's defaulted registry, which gives
     * the default id.
     */
    public class_2960 method_10221(T value) { return ids.get(value); }

    /** The default entry for an unknown or null id. */
    public T method_10223(class_2960 id) {
        T value = id == null ? null : byId.get(id);
        return value != null ? value : byId.get(defaultId);
    }

    public boolean method_10250(class_2960 id) { return byId.containsKey(id); }

    public int indexOf(T value) { return entries.indexOf(value); }

    public T byIndex(int index) { return entries.get(index); }

    @Override public Iterator<T> iterator() { return entries.iterator(); }
}
