// Stand-in for Minecraft's DrawContext (see README): records what is drawn, with its position.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<Drawn> drawn = new ArrayList<>();

    public record Drawn(String kind, String text, int x, int y, int w, int h) {
        @Override public String toString() {
            return kind + " \"" + text + "\" at " + x + "," + y + (w > 0 ? " " + w + "x" + h : "");
        }
    }

    /**
     * The colour argument is ignored and only the text and its position are recorded; Minecraft
     * draws the text in that colour.
     */
    public int method_25303(class_327 renderer, String text, int x, int y, int color) {
        drawn.add(new Drawn("text", text, x, y, 0, 0));
        return x + renderer.method_1727(text);
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_25303(renderer, text, centerX - renderer.method_1727(text) / 2, y, color);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_25300(renderer, text.getString(), centerX, y, color);
    }

    public void method_51427(class_1799 stack, int x, int y) { drawn.add(new Drawn("item", "", x, y, 16, 16)); }

    public void widget(String kind, String text, int x, int y, int w, int h) { drawn.add(new Drawn(kind, text, x, y, w, h)); }
}
