// Stand-in for Minecraft's ClickableWidget (see README): a box with a message that may be hidden.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_6379 {
    protected int x, y;
    public int field_22758, field_22759;
    public boolean field_22764 = true;
    protected class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public void method_46421(int x) { this.x = x; }

    public void method_46419(int y) { this.y = y; }

    public void method_25355(class_2561 message) { this.message = message; }

    /**
     * This hit test checks only field_22764; Minecraft's widgets also need to be active before
     * they take a click.
     */
    protected boolean isHit(double mouseX, double mouseY) {
        return field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22764) renderWidget(context, mouseX, mouseY, delta);
    }

    protected abstract void renderWidget(class_332 context, int mouseX, int mouseY, float delta);
}
