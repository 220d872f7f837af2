// Stand-in for Minecraft's BakedModel (see README).
package net.minecraft;

public class class_1087 {
    private final class_1058 sprite;

    public class_1087(class_1058 sprite) { this.sprite = sprite; }

    public class_1058 method_4711() { return sprite; }
}
