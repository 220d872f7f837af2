// Stand-in for Fabric Loader's mod loading (see README): reads fabric.mod.json, applies the mixins it lists
// and hands back its entrypoints. Only HEAD injections are applied, by calling the handler from the target.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class ModLoader {
    private record Injection(Object mixin, Method handler, boolean cancellable) { }

    private static final Map<String, List<Injection>> HEAD = new HashMap<>();

    /** Applies the mod's mixins and returns its entrypoint classes by kind ("main", "client"). */
    public static Map<String, List<String>> load() throws Exception {
        JsonObject mod = read("fabric.mod.json");
        if (mod.has("mixins")) {
            for (JsonElement config : mod.getAsJsonArray("mixins")) {
                // Only the config name is read from an object entry, so its environment is ignored
                // and every config is applied. Fabric Loader skips configs meant for the other
                // side.
                applyConfig(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
            }
        }
        Map<String, List<String>> entrypoints = new HashMap<>();
        for (Map.Entry<String, JsonElement> kind : mod.getAsJsonObject("entrypoints").entrySet()) {
            List<String> classes = new ArrayList<>();
            kind.getValue().getAsJsonArray().forEach(e -> classes.add(e.getAsString()));
            entrypoints.put(kind.getKey(), classes);
        }
        return entrypoints;
    }

    public static <T> T create(String className, Class<T> type) throws Exception {
        return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
    }

    private static JsonObject read(String resource) throws Exception {
        try (InputStream in = ModLoader.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("Missing " + resource + " on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void applyConfig(String configName) throws Exception {
        JsonObject config = read(configName);
        String pkg = config.get("package").getAsString();
        // The common and client lists are applied, and a server list never is. Mixin applies the
        // client list only on a client and the server list only on a dedicated server.
        for (String side : new String[]{"mixins", "client"}) {
            if (config.has(side)) {
                for (JsonElement name : config.getAsJsonArray(side)) apply(pkg + "." + name.getAsString());
            }
        }
    }

    private static void apply(String className) throws Exception {
        // @Mixin stays in the class file only, so its targets are read with ASM
        List<Type> targets = new ArrayList<>();
        try (InputStream in = ModLoader.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;")) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override public AnnotationVisitor visitArray(String name) {
                            return !name.equals("value") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                                @Override public void visit(String n, Object value) { targets.add((Type) value); }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        Class<?> mixinClass = Class.forName(className);
        // Handlers run on one instance of the mixin class, so this inside a handler is the mixin
        // object. In Mixin, the handler is merged into the target class.
        Object mixin = mixinClass.getDeclaredConstructor().newInstance();
        for (Type target : targets) {
            Class<?> targetClass = Class.forName(target.getClassName());
            for (Method handler : mixinClass.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                if (inject == null) continue;
                for (At at : inject.at()) {
                    if (!at.value().equals("HEAD")) throw new IllegalStateException("Only HEAD injections are supported: " + handler);
                }
                for (String method : inject.method()) {
                    // Any descriptor is dropped and the handler is filed under the bare name, so
                    // overloads sharing that name are not told apart. Mixin uses the descriptor to
                    // pick one.
                    String name = method.contains("(") ? method.substring(0, method.indexOf('(')) : method;
                    if (Arrays.stream(targetClass.getDeclaredMethods()).noneMatch(m -> m.getName().equals(name))) {
                        throw new IllegalStateException("Mixin " + className + " targets missing method " + targetClass.getName() + "." + name);
                    }
                    handler.setAccessible(true);
                    HEAD.computeIfAbsent(targetClass.getName() + "." + name, k -> new ArrayList<>()).add(new Injection(mixin, handler, inject.cancellable()));
                }
            }
        }
    }

    /** Called at the head of a target method; the target returns at once when the result is cancelled. */
    public static CallbackInfo injectHead(Object target, String method, Object... args) {
        CallbackInfo result = new CallbackInfo(method, false);
        for (Injection injection : HEAD.getOrDefault(target.getClass().getName() + "." + method, List.of())) {
            CallbackInfo ci = new CallbackInfo(method, injection.cancellable());
            Object[] withCallback = Arrays.copyOf(args, args.length + 1);
            withCallback[args.length] = ci;
            try {
                injection.handler().invoke(injection.mixin(), withCallback);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            if (ci.isCancelled()) return ci;
        }
        return result;
    }
}
