package com.lannotix.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

/**
 * Finds the palette block nearest to a colour among the enabled blocks.
 */
public class ColorMatcher {

    public enum MatchMode {
        MANHATTAN("Manhattan"),
        FAST("Fast (RGB)"),
        ACCURATE("Accurate (Lab)");

        private final String name;

        MatchMode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * From id to id, filled by /lannotix replace.
     */
    public static final Map<class_2960, class_2960> blockReplacements = new ConcurrentHashMap<>();

    // Lab values of palette colours by packed RGB, so each is converted once rather than once per pixel.
    private static final Map<Integer, double[]> labCache = new ConcurrentHashMap<>();

    /**
     * Returns null when no palette block is enabled. A replacement is used only when it is itself an
     * enabled palette block, since dithering reads the colour of what is returned.
     */
    public static class_2960 findBestBlock(int rgb, MatchMode mode, Map<class_2960, int[]> palette) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        double[] lab = mode == MatchMode.ACCURATE ? toLab(r, g, b) : null;

        class_2960 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map.Entry<class_2960, int[]> entry : palette.entrySet()) {
            if (!BlockSelectionManager.isEnabled(entry.getKey())) continue;
            int[] c = entry.getValue();
            double distance;
            if (mode == MatchMode.FAST) {
                distance = (r - c[0]) * (r - c[0]) + (g - c[1]) * (g - c[1]) + (b - c[2]) * (b - c[2]);
            } else if (mode == MatchMode.MANHATTAN) {
                distance = Math.abs(r - c[0]) + Math.abs(g - c[1]) + Math.abs(b - c[2]);
            } else {
                double[] other = labCache.computeIfAbsent((c[0] << 16) | (c[1] << 8) | c[2], key -> toLab(c[0], c[1], c[2]));
                distance = Math.pow(lab[0] - other[0], 2) + Math.pow(lab[1] - other[1], 2) + Math.pow(lab[2] - other[2], 2);
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                best = entry.getKey();
            }
        }

        class_2960 replacement = best == null ? null : blockReplacements.get(best);
        if (replacement != null && palette.containsKey(replacement) && BlockSelectionManager.isEnabled(replacement)) {
            return replacement;
        }
        return best;
    }

    /**
     * sRGB to CIELAB under the D65 white point.
     */
    private static double[] toLab(int r, int g, int b) {
        double rl = linear(r), gl = linear(g), bl = linear(b);
        double x = (0.4124 * rl + 0.3576 * gl + 0.1805 * bl) / 0.95047;
        double y = 0.2126 * rl + 0.7152 * gl + 0.0722 * bl;
        double z = (0.0193 * rl + 0.1192 * gl + 0.9505 * bl) / 1.08883;
        double fx = labF(x), fy = labF(y), fz = labF(z);
        return new double[]{116 * fy - 16, 500 * (fx - fy), 200 * (fy - fz)};
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    private static double labF(double t) {
        return t > 216.0 / 24389 ? Math.cbrt(t) : (24389.0 / 27 * t + 16) / 116;
    }
}
