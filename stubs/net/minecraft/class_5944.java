// Stand-in for Minecraft's ShaderProgram (see README): the chunk shader's uniforms.
package net.minecraft;

import java.util.Map;

public class class_5944 {
    private final Map<String, class_284> uniforms = Map.of("ChunkOffset", new class_284());

    public class_284 method_34582(String name) { return uniforms.get(name); }
}
