// Stand-in for Minecraft's BlockRenderManager (see README).
package net.minecraft;

public class class_776 {
    private final class_773 models = new class_773();

    public class_1087 method_3349(class_2680 state) { return new class_1087(models.method_3339(state)); }

    public class_773 method_3351() { return models; }
}
