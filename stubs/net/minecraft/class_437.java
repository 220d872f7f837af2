// Stand-in for Minecraft's Screen (see README): its widgets take clicks, keys and typing; Escape closes it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public class class_437 implements class_364 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789, field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private boolean initialized;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** Runs method_25426 the first time the screen is shown; a screen shown again keeps its widgets. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        if (!initialized) {
            initialized = true;
            method_25426();
        }
    }

    protected void method_25426() { }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T widget) {
        children.add(widget);
        drawables.add(widget);
        return widget;
    }

    public class_2561 getTitle() { return field_22785; }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : drawables) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    /** Text fields hear every click, to take or drop focus; other widgets until one takes it. */
    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        boolean handled = false;
        for (class_364 child : children) {
            if (child instanceof class_342) handled |= child.method_25402(mouseX, mouseY, button);
            else if (!handled) handled = child.method_25402(mouseX, mouseY, button);
        }
        return handled;
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode != GLFW.GLFW_KEY_ESCAPE) return false;
        method_25419();
        return true;
    }

    @Override public boolean method_25400(char chr, int modifiers) { return false; }

    public void method_25419() { field_22787.method_1507(null); }
}
