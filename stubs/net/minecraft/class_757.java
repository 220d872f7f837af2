// Stand-in for Minecraft's GameRenderer (see README): the frame's camera and what was drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_757 {
    private static final class_5944 SOLID = new class_5944();
    public class_4184 camera = new class_4184();
    public final List<String> draws = new ArrayList<>();
    private final class_765 lightmap = new class_765();

    public static class_5944 method_34498() { return SOLID; }

    public class_765 method_22974() { return lightmap; }
}
