/*
 * Turns a chosen image into a grid of class_2680 values for pixel art. selectImageDialog picks a
 * file on a background thread and hands it to a callback. resizeImage scales a loaded image with
 * bicubic interpolation. processImageAsync then maps each pixel to the nearest entry of the
 * PaletteCacheManager palette through ColorMatcher, with optional ordered or Floyd-Steinberg
 * dithering, and reports progress as it goes. The palette cache must be filled before processing,
 * and every grid is indexed [x][y].
 */
package com.lannotix.core;

import com.lannotix.LannoTix;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class ImageProcessor {

    /**
     * 4x4 threshold matrix holding each value 0..15 once; divided by 16 and shifted by 0.5 it
     * gives offsets from -0.5 to 0.4375 that repeat every 4 pixels.
     */
    private static final int[][] BAYER_MATRIX = {
            { 0, 8, 2, 10 },
            { 12, 4, 14, 6 },
            { 3, 11, 1, 9 },
            { 15, 7, 13, 5 }
    };

    /**
     * Opens a system file dialog in a background thread to select an image.
     * Supports PNG, JPG, and JPEG formats.
     * Uses an always-on-top parent frame so the dialog stays above other windows.
     */
    public static void selectImageDialog(Consumer<File> onFileSelected) {
        // Runs on a common-pool thread, so the callback is also invoked on that thread, not on the
        // caller's.
        CompletableFuture.runAsync(() -> {
            // A failure here is ignored and the default look and feel stays in place.
            try {
                // Use system look and feel to match the OS
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception ignored) {
            }

            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogTitle("Select an Image for Pixel Art");
            FileNameExtensionFilter filter = new FileNameExtensionFilter(
                    "Images (PNG, JPG, JPEG)", "png", "jpg", "jpeg");
            fileChooser.setFileFilter(filter);

            // Keep the dialog above the game window
            JFrame frame = new JFrame();
            // The frame is never made visible; it only serves as the dialog's owner so the dialog
            // inherits always-on-top.
            frame.setAlwaysOnTop(true);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

            int result = fileChooser.showOpenDialog(frame);
            frame.dispose();

            // Cancelling or closing the dialog leaves the callback uncalled.
            if (result == JFileChooser.APPROVE_OPTION) {
                File selected = fileChooser.getSelectedFile();
                onFileSelected.accept(selected);
            }
        });
    }

    /**
     * Resizes a BufferedImage maintaining normalized aspect ratio if requested.
     */
    public static BufferedImage resizeImage(BufferedImage original, int targetWidth, int targetHeight,
            boolean maintainAspectRatio) {
        int finalWidth = targetWidth;
        int finalHeight = targetHeight;

        // Fits the image inside the target box; e.g. 400x200 into 100x100 gives sourceRatio 2.0 >
        // 1.0, so the height becomes (int)(100/2.0)=50 and the size is 100x50, while 200x400 gives
        // width (int)(100*0.5)=50 and a size of 50x100.
        if (maintainAspectRatio) {
            double sourceRatio = (double) original.getWidth() / original.getHeight();
            double targetRatio = (double) targetWidth / targetHeight;

            if (sourceRatio > targetRatio) {
                finalHeight = (int) (targetWidth / sourceRatio);
            } else {
                finalWidth = (int) (targetHeight * sourceRatio);
            }
        }

        // ARGB keeps the alpha channel, although processImageAsync reads only the colour channels.
        BufferedImage resized = new BufferedImage(finalWidth, finalHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = resized.createGraphics();

        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2d.drawImage(original, 0, 0, finalWidth, finalHeight, null);
        g2d.dispose();
        return resized;
    }

    /**
     * Processes the BufferedImage into a 2D array of BlockStates asynchronously.
     */
    public static CompletableFuture<class_2680[][]> processImageAsync(
            BufferedImage image,
            DitherMode ditherMode,
            ColorMatcher.MatchMode matchMode,
            boolean gammaCorrection,
            Consumer<Double> progressCallback) {
        // Work runs on a common-pool thread, and the progress callback is called from that thread.
        return CompletableFuture.supplyAsync(() -> {
            int w = image.getWidth();
            int h = image.getHeight();
            class_2680[][] result = new class_2680[w][h];
            Map<class_2960, int[]> palette = PaletteCacheManager.getCache();

            // With an empty palette the returned grid holds only nulls, not air.
            if (palette.isEmpty()) {
                LannoTix.LOGGER.error("Palette cache is empty!");
                return result;
            }

            // Colours are copied into floats so Floyd-Steinberg can add fractional error to pixels
            // not yet visited; alpha is dropped here.
            float[][][] colorBuffer = new float[w][h][3];
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    int rgb = image.getRGB(x, y);
                    colorBuffer[x][y][0] = (rgb >> 16) & 0xFF;
                    colorBuffer[x][y][1] = (rgb >> 8) & 0xFF;
                    colorBuffer[x][y][2] = rgb & 0xFF;
                }
            }

            double totalPixels = w * h;
            int processed = 0;

            // Row-by-row scan, left to right, matches the diffusion pattern, which pushes error
            // only to the right and to later rows, so every pixel receives its error before it is
            // read.
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float r = colorBuffer[x][y][0];
                    float g = colorBuffer[x][y][1];
                    float b = colorBuffer[x][y][2];

                    // Apply Ordered Dithering offset if enabled
                    if (ditherMode == DitherMode.ORDERED) {
                        // The matrix is indexed [x%4][y%4]; e.g. x=1, y=0 reads 12, giving
                        // 12/16-0.5 = 0.25, and times the spread of 32 adds 8 to each channel.
                        float factor = (BAYER_MATRIX[x % 4][y % 4] / 16.0f) - 0.5f;
                        float spread = 32.0f;
                        r = clamp(r + factor * spread);
                        g = clamp(g + factor * spread);
                        b = clamp(b + factor * spread);
                    }

                    // Clamped again because diffused error can push values outside 0..255; packed
                    // as 0xRRGGBB with no alpha.
                    int currentRgb = ((int) clamp(r) << 16) | ((int) clamp(g) << 8) | (int) clamp(b);

                    // Adaptive matching.
                    // If the pixel is relatively neutral (no strong hue), use Fast mode even if
                    // ACCURATE is set.
                    ColorMatcher.MatchMode effectiveMode = matchMode;
                    float maxColor = Math.max(r, Math.max(g, b));
                    float minColor = Math.min(r, Math.min(g, b));
                    // Compares the already dithered values; e.g. (120,125,130) has a spread of 10
                    // < 15, so FAST is used.
                    if (matchMode == ColorMatcher.MatchMode.ACCURATE && (maxColor - minColor) < 15.0f) {
                        effectiveMode = ColorMatcher.MatchMode.FAST;
                    }

                    class_2960 bestMatch = ColorMatcher.findBestBlock(currentRgb, effectiveMode, palette);

                    if (bestMatch != null) {
                        result[x][y] = class_7923.field_41175.method_10223(bestMatch).method_9564();

                        // Error Diffusion (Floyd-Steinberg)
                        if (ditherMode == DitherMode.FLOYD_STEINBERG) {
                            // The error is taken from the unclamped working colour against the
                            // palette entry's channels 0..2.
                            int[] chosenColor = palette.get(bestMatch);
                            float errR = r - chosenColor[0];
                            float errG = g - chosenColor[1];
                            float errB = b - chosenColor[2];

                            // Weights 7, 3, 5 and 1 sum to 16/16, so the whole error is passed on,
                            // less any shares whose neighbour lies outside the image.
                            distributeError(colorBuffer, x + 1, y, w, h, errR, errG, errB, 7 / 16f);
                            distributeError(colorBuffer, x - 1, y + 1, w, h, errR, errG, errB, 3 / 16f);
                            distributeError(colorBuffer, x, y + 1, w, h, errR, errG, errB, 5 / 16f);
                            distributeError(colorBuffer, x + 1, y + 1, w, h, errR, errG, errB, 1 / 16f);
                        }
                    } else {
                        // When no block matches, the pixel falls back to the state for the id
                        // minecraft:air.
                        result[x][y] = class_7923.field_41175.method_10223(class_2960.method_60655("minecraft", "air"))
                                .method_9564();
                    }

                    processed++;
                }

                // Update progress
                if (processed % (w * 5) == 0 && progressCallback != null) {
                    progressCallback.accept(processed / totalPixels);
                }
            }

            // Always ends with 1.0, even when the row check did not fire on the last row.
            if (progressCallback != null)
                progressCallback.accept(1.0);
            return result;
        });
    }

    /**
     * Targets outside the image, such as x-1 at column 0 or y+1 on the last row, are skipped and
     * that share of the error is lost.
     */
    private static void distributeError(float[][][] buffer, int x, int y, int w, int h,
            float errR, float errG, float errB, float weight) {
        if (x >= 0 && x < w && y >= 0 && y < h) {
            buffer[x][y][0] += errR * weight;
            buffer[x][y][1] += errG * weight;
            buffer[x][y][2] += errB * weight;
        }
    }

    private static float clamp(float v) {
        return Math.max(0, Math.min(255, v));
    }
}
