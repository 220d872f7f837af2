// Stand-in for Minecraft's BlockModels (see README): each block its own 1/16 cell of the block atlas.
package net.minecraft;

public class class_773 {
    public class_1058 method_3339(class_2680 state) {
        class_2248 block = state.method_26204();
        class_2960 id = class_7923.field_41175.method_10221(block);
        int index = class_7923.field_41175.indexOf(block);
        float u = (index % 16) / 16f, v = (index / 16) / 16f;
        return new class_1058(new class_7764(class_2960.method_60655(id.method_12836(), "block/" + id.method_12832())), u, u + 1 / 16f, v, v + 1 / 16f);
    }
}
