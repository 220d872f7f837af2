// Stand-in for Minecraft's TextFieldWidget (see README): a click inside focuses it, typing edits it while focused.
package net.minecraft;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

public class class_342 extends class_339 {
    private String text = "";
    private boolean focused;
    private Consumer<String> listener;

    public class_342(class_327 renderer, int x, int y, int w, int h, class_2561 message) { super(x, y, w, h, message); }

    public void method_1852(String text) { this.text = text; }

    public String method_1882() { return text; }

    public void method_1863(Consumer<String> listener) { this.listener = listener; }

    public boolean method_20315() { return field_22764 && focused; }

    private void changed(String newText) {
        text = newText;
        if (listener != null) listener.accept(text);
    }

    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        focused = isHit(mouseX, mouseY);
        return focused;
    }

    /**
     * Only Backspace edits the text here; Minecraft's field also handles Delete, the arrow keys
     * and shortcuts.
     */
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_20315() || keyCode != GLFW.GLFW_KEY_BACKSPACE) return false;
        if (!text.isEmpty()) changed(text.substring(0, text.length() - 1));
        return true;
    }

    @Override public boolean method_25400(char chr, int modifiers) {
        if (!method_20315()) return false;
        // Appends any character with no length cap; Minecraft's field drops invalid characters and
        // holds at most 32 by default.
        changed(text + chr);
        return true;
    }

    @Override protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
        context.widget("field", text, x, y, field_22758, field_22759);
    }
}
