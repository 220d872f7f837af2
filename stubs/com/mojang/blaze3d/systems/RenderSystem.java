// Stand-in for Minecraft's RenderSystem (see README): GL state the stand-in renderer keeps; a draw reads the culling.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_5944;

public class RenderSystem {
    public static boolean blend, cull, depthTest, depthMask, polygonOffset;
    public static class_5944 shader;
    public static class_2960 shaderTexture;

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    /**
     * Empty in this stub, unlike Minecraft, which sets the standard alpha blend. setShaderColor
     * and polygonOffset below keep nothing either.
     */
    public static void defaultBlendFunc() { }

    public static void enableCull() { cull = true; }

    public static void disableCull() { cull = false; }

    public static void enableDepthTest() { depthTest = true; }

    public static void depthMask(boolean mask) { depthMask = mask; }

    public static void setShader(Supplier<class_5944> program) { shader = program.get(); }

    public static void setShaderTexture(int unit, class_2960 texture) { shaderTexture = texture; }

    public static void setShaderColor(float r, float g, float b, float a) { }

    public static void enablePolygonOffset() { polygonOffset = true; }

    public static void disablePolygonOffset() { polygonOffset = false; }

    public static void polygonOffset(float factor, float units) { }
}
