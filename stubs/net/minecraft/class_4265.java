// Stand-in for Minecraft's ElementListWidget (see README): rows of entries; a click goes to the row under the mouse.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_4265<E extends class_4265.class_4266<E>> extends class_339 {
    protected final class_310 client;
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private E focused;

    public class_4265(class_310 client, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, class_2561.method_43470(""));
        this.client = client;
        this.itemHeight = itemHeight;
    }

    public int method_25322() { return 220; }

    protected void method_25339() {
        entries.clear();
        focused = null;
    }

    protected int method_25321(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public E method_25336() { return focused; }

    public class_364 method_25399() { return method_25336(); }

    public List<E> method_25396() { return entries; }

    private int rowLeft() { return x + field_22758 / 2 - method_25322() / 2; }

    /** Rows that fit inside the list's height. */
    private int visibleRows() { return Math.min(entries.size(), (field_22759 - 4) / itemHeight); }

    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        // Rows are counted from the list's top with no scroll offset, because this list never
        // scrolls.
        int index = (int) Math.floor((mouseY - y - 4) / itemHeight);
        if (!isHit(mouseX, mouseY) || mouseX < rowLeft() || mouseX >= rowLeft() + method_25322() || index < 0 || index >= visibleRows()) return false;
        focused = entries.get(index);
        return focused.method_25402(mouseX, mouseY, button);
    }

    @Override public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
        // Draws only the first rows that fit and always passes false for hovered; Minecraft's list
        // scrolls to show the rest and marks the row under the mouse.
        for (int i = 0; i < visibleRows(); i++) {
            int top = y + 4 + i * itemHeight;
            entries.get(i).method_25343(context, i, top, rowLeft(), method_25322(), itemHeight - 4, mouseX, mouseY, false, delta);
        }
    }

    public abstract static class class_4266<E extends class_4266<E>> implements class_364 {
        public abstract void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta);

        public abstract List<? extends class_364> method_25396();

        public abstract List<? extends class_6379> method_37025();

        @Override public boolean method_25402(double mouseX, double mouseY, int button) {
            for (class_364 child : method_25396()) {
                if (child.method_25402(mouseX, mouseY, button)) return true;
            }
            return false;
        }
    }
}
