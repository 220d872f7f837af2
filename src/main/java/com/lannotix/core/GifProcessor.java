/*
 * Converts an animated GIF into one grid of class_2680 values per frame, and then into per-frame
 * change lists and per-frame vertex buffers. processGifAsync draws each GIF frame onto a running
 * canvas at its offset, snapshots and resizes the canvas, and hands the result to ImageProcessor,
 * collecting a GifFrame with that frame's delay. computeDeltas and bakeFramesToVBOs both take that
 * list and read the grid size from the first frame. Baking nulls each frame's grid, so
 * computeDeltas has to run before bakeFramesToVBOs on the same frames.
 */
package com.lannotix.core;

import com.lannotix.LannoTix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.class_1058;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_291;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_765;
import net.minecraft.class_776;
import net.minecraft.class_9801;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class GifProcessor {

    /**
     * One converted frame: blocks is indexed [x][y] over the resized grid, and delayMs is the
     * display time already converted to milliseconds.
     */
    public static class GifFrame {
        public class_2680[][] blocks;
        public int delayMs;

        public GifFrame(class_2680[][] blocks, int delayMs) {
            this.blocks = blocks;
            this.delayMs = delayMs;
        }
    }

    /**
     * Runs the whole decode on the common async pool and returns the frames in GIF order;
     * progressCallback is called once per frame from that worker thread, not from the caller's
     * thread.
     */
    public static CompletableFuture<List<GifFrame>> processGifAsync(File file, int targetWidth, int targetHeight, boolean maintainAspectRatio, DitherMode ditherMode, ColorMatcher.MatchMode matchMode, boolean gammaCorrection, final Consumer<Double> progressCallback) {
        return CompletableFuture.supplyAsync(() -> {

            // Used memory in MB, computed as total minus free heap; it is only logged.
            long sysMemStart = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1024;
            LannoTix.LOGGER.info("[RAM Profiler] Starting GIF Extraction. Current Used RAM: " + sysMemStart + "MB");

            List<GifFrame> frames = new ArrayList<>();

            // The stream is closed by try-with-resources. On an IOException the frames finished so
            // far are returned, so the list can be shorter than the GIF.
            try (ImageInputStream stream = ImageIO.createImageInputStream(file)) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
                // With no reader for the file, an empty list is returned rather than an exception.
                if (!readers.hasNext()) {
                    LannoTix.LOGGER.error("No image reader found for GIF: " + file.getAbsolutePath());
                    return frames;
                }

                ImageReader reader = readers.next();
                reader.setInput(stream);
                // Passing true makes the reader scan the whole stream to count frames; a count of
                // zero skips the loop and yields an empty list.
                int numFrames = reader.getNumImages(true);

                BufferedImage masterCanvas = null;
                Graphics2D g2d = null;

                for (int i = 0; i < numFrames; i++) {
                    BufferedImage frameImage = reader.read(i);

                    // The canvas takes the first frame's size and keeps it; the transparent
                    // background is what clearRect paints with later.
                    if (masterCanvas == null) {
                        masterCanvas = new BufferedImage(frameImage.getWidth(), frameImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
                        g2d = masterCanvas.createGraphics();
                        g2d.setBackground(new Color(0, 0, 0, 0));
                    }

                    // These defaults stay in force when a frame has no ImageDescriptor or
                    // GraphicControlExtension node, or when its metadata cannot be read.
                    int imageLeftPosition = 0;
                    int imageTopPosition = 0;
                    int delayMs = 100;
                    String disposalMethod = "none";

                    try {
                        IIOMetadata metadata = reader.getImageMetadata(i);
                        Node root = metadata.getAsTree(metadata.getNativeMetadataFormatName());

                        for (int j = 0; j < root.getChildNodes().getLength(); j++) {
                            Node node = root.getChildNodes().item(j);
                            if (node.getNodeName().equalsIgnoreCase("ImageDescriptor")) {
                                NamedNodeMap attrs = node.getAttributes();
                                if (attrs.getNamedItem("imageLeftPosition") != null) imageLeftPosition = Integer.parseInt(attrs.getNamedItem("imageLeftPosition").getNodeValue());
                                if (attrs.getNamedItem("imageTopPosition") != null) imageTopPosition = Integer.parseInt(attrs.getNamedItem("imageTopPosition").getNodeValue());
                            } else if (node.getNodeName().equalsIgnoreCase("GraphicControlExtension")) {
                                NamedNodeMap attrs = node.getAttributes();
                                if (attrs.getNamedItem("delayTime") != null) {
                                    // The GIF delay is in hundredths of a second, so a delayTime
                                    // of 5 becomes 50 ms; a stored 0 is replaced by 100 ms.
                                    delayMs = Integer.parseInt(attrs.getNamedItem("delayTime").getNodeValue()) * 10;
                                    if (delayMs == 0) delayMs = 100;
                                }
                                if (attrs.getNamedItem("disposalMethod") != null) {
                                    disposalMethod = attrs.getNamedItem("disposalMethod").getNodeValue();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A metadata failure costs only that frame's offset, delay and disposal
                        // values; decoding continues with the defaults.
                        LannoTix.LOGGER.warn("Could not read metadata for frame " + i);
                    }

                    // Drawing over the existing canvas lets a frame that covers only a
                    // sub-rectangle update just that region, leaving earlier pixels visible around
                    // it.
                    g2d.drawImage(frameImage, imageLeftPosition, imageTopPosition, null);

                    // The snapshot isolates this frame's pixels from later changes to the canvas,
                    // such as the clearRect below and the next frame's drawing.
                    BufferedImage copyToProcess = new BufferedImage(masterCanvas.getWidth(), masterCanvas.getHeight(), BufferedImage.TYPE_INT_ARGB);
                    Graphics2D cg = copyToProcess.createGraphics();
                    cg.drawImage(masterCanvas, 0, 0, null);
                    cg.dispose();

                    BufferedImage resized = ImageProcessor.resizeImage(copyToProcess, targetWidth, targetHeight, maintainAspectRatio);
                    // join blocks this worker until the conversion finishes, so frames are
                    // converted one at a time; the per-frame progress from the converter is
                    // discarded.
                    class_2680[][] blocks = ImageProcessor.processImageAsync(resized, ditherMode, matchMode, gammaCorrection, p -> {}).join();

                    frames.add(new GifFrame(blocks, delayMs));

                    // The clear happens after the snapshot, so it affects only the next frame's
                    // starting canvas. Any other disposal value leaves the canvas as drawn.
                    if (disposalMethod.equals("restoreToBackgroundColor")) {
                        g2d.clearRect(imageLeftPosition, imageTopPosition, frameImage.getWidth(), frameImage.getHeight());
                    }

                    // Logs on frames 0, 10, 20 and so on, plus the last frame.
                    if (i % 10 == 0 || i == numFrames - 1) {
                        long loopMem = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1024;
                        LannoTix.LOGGER.info("[RAM Profiler] Processed Frame " + i + "/" + numFrames + ". Used RAM: " + loopMem + "MB");
                    }

                    // With 8 frames, finishing index 3 reports 4/8 = 0.5, and the last frame
                    // reports 1.0.
                    progressCallback.accept((double) (i + 1) / numFrames);
                }
                if (g2d != null) g2d.dispose();
                reader.dispose();
            } catch (IOException e) {
                LannoTix.LOGGER.error("Failed to parse GIF file: " + file.getAbsolutePath(), e);
            }

            return frames;
        });
    }

    /**
     * Per-frame change list: updates holds only the cells that differ from the previous frame,
     * with coordinates in the same [x][y] grid.
     */
    public static class GifDelta {
        public List<BlockUpdate> updates = new ArrayList<>();
        public int delayMs;
        public static class BlockUpdate {
            public int x, y;
            public class_2680 state;
            public BlockUpdate(int x, int y, class_2680 state) { this.x = x; this.y = y; this.state = state; }
        }
    }

    /**
     * Produces exactly one delta per frame, in order and with that frame's delay, so deltas.size()
     * equals frames.size(). Every frame must have at least the first frame's dimensions, since the
     * loops use the first frame's width and height.
     */
    public static List<GifDelta> computeDeltas(List<GifFrame> frames) {
        List<GifDelta> deltas = new ArrayList<>();
        if (frames.isEmpty()) return deltas;

        // Width is the first array dimension and height the second, matching the [x][y] layout.
        int width = frames.get(0).blocks.length;
        int height = frames.get(0).blocks[0].length;

        // The first frame is compared against a grid filled with
        // class_2246.field_10124.method_9564(), so its delta lists every cell that is not that
        // state.
        class_2680[][] emptyPrev = new class_2680[width][height];
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) emptyPrev[x][y] = class_2246.field_10124.method_9564();

        for (int f = 0; f < frames.size(); f++) {
            GifDelta delta = new GifDelta();
            delta.delayMs = frames.get(f).delayMs;
            class_2680[][] prev = f == 0 ? emptyPrev : frames.get(f - 1).blocks;
            class_2680[][] curr = frames.get(f).blocks;

            class_2680[][] rawDifferences = new class_2680[width][height];
            boolean hasDiffs = false;

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // A null cell is treated as class_2246.field_10124.method_9564() on both
                    // sides, so null versus that state produces no update.
                    class_2680 currentState = curr[x][y] == null ? class_2246.field_10124.method_9564() : curr[x][y];
                    class_2680 previousState = prev[x][y] == null ? class_2246.field_10124.method_9564() : prev[x][y];

                    // If cell (2,3) holds state A in the previous frame and B in this one,
                    // rawDifferences[2][3] is B and BlockUpdate(2,3,B) is emitted.
                    if (!currentState.equals(previousState)) {
                        rawDifferences[x][y] = currentState;
                        hasDiffs = true;
                    } else {
                        rawDifferences[x][y] = null;
                    }
                }
            }

            // Updates are appended x-major, then by y. A frame with no changes still gets a delta
            // with an empty list, so the frame's delay is preserved.
            if (hasDiffs) {
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        if (rawDifferences[x][y] != null) {
                            delta.updates.add(new GifDelta.BlockUpdate(x, y, rawDifferences[x][y]));
                        }
                    }
                }
            }
            deltas.add(delta);
        }
        return deltas;
    }

    /**
     * Builds one vertex buffer per frame so playback can switch between prebuilt geometry. Entry i
     * matches frame i and is null when nothing was built. Each frame's grid is released as it is
     * baked.
     */
    public static List<class_291> bakeFramesToVBOs(List<GifFrame> frames, boolean flatFloor, float alpha) {
        List<class_291> vbos = new ArrayList<>();
        if (frames.isEmpty()) return vbos;

        long vboStartMem = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1024;
        LannoTix.LOGGER.info("[RAM Profiler] Starting VBO Baking Phase. Current Used RAM: " + vboStartMem + "MB for " + frames.size() + " frames.");

        // The dimensions are read once up front, because every frame's blocks are set to null
        // inside the loop.
        int width = frames.get(0).blocks.length;
        int height = frames.get(0).blocks[0].length;
        class_310 client = class_310.method_1551();
        class_776 blockRenderer = client.method_1541();

        for (GifFrame frame : frames) {
            class_289 tessellator = class_289.method_1348();
            // A fresh buffer is started for every frame, so each frame's geometry ends up in its
            // own vertex buffer.
            class_287 buffer = tessellator.method_60827(class_293.class_5596.field_27382, class_290.field_1590);

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    class_2680 state = frame.blocks[x][y];
                    // Cells that are null or report true from method_26215 produce no geometry.
                    if (state == null || state.method_26215()) continue;

                    class_1058 sprite = blockRenderer.method_3351().method_3339(state);
                    if (sprite == null) continue;

                    // Inset the UVs slightly so neighbouring atlas sprites don't bleed in
                    float shrinkU = (sprite.method_4577() - sprite.method_4594()) * 0.005f;
                    float shrinkV = (sprite.method_4575() - sprite.method_4593()) * 0.005f;
                    // For a sprite spanning U 0.25 to 0.3125, shrinkU is 0.0003125, giving minU
                    // 0.2503125 and maxU 0.3121875.
                    float minU = sprite.method_4594() + shrinkU;
                    float maxU = sprite.method_4577() - shrinkU;
                    float minV = sprite.method_4593() + shrinkV;
                    float maxV = sprite.method_4575() - shrinkV;

                    // With flatFloor, cell (3,5) sits at (3,0,5), laid on the y=0 plane with rows
                    // running along +z. Otherwise it sits at (3,-5,0), upright with rows running
                    // downward.
                    float bx = x;
                    float by = flatFloor ? 0f : -y;
                    float bz = flatFloor ? y : 0f;

                    // A neighbour counts as solid when it is inside the grid, non-null and reports
                    // false from method_26215; each of the four flags tests one side.
                    boolean cLeft = x > 0 && frame.blocks[x-1][y] != null && !frame.blocks[x-1][y].method_26215();
                    boolean cRight = x < width - 1 && frame.blocks[x+1][y] != null && !frame.blocks[x+1][y].method_26215();
                    boolean cTop = y > 0 && frame.blocks[x][y-1] != null && !frame.blocks[x][y-1].method_26215();
                    boolean cBottom = y < height - 1 && frame.blocks[x][y+1] != null && !frame.blocks[x][y+1].method_26215();

                    boolean drawFront = true, drawBack = true, drawTop = true, drawBottom = true;
                    boolean drawRight = true, drawLeft = true;

                    // Faces touching a solid neighbour are skipped. On the floor, row y+1 lies at
                    // z+1 (front) and row y-1 at z (back), and top and bottom always draw.
                    // Upright, row y-1 lies above (top) and row y+1 below (bottom), and front and
                    // back always draw.
                    if (flatFloor) {
                        drawFront = !cBottom;
                        drawBack = !cTop;
                        drawLeft = !cLeft;
                        drawRight = !cRight;
                    } else {
                        drawFront = true;
                        drawBack = true;
                        drawTop = !cTop;
                        drawBottom = !cBottom;
                        drawLeft = !cLeft;
                        drawRight = !cRight;
                    }

                    buildCubeQuads(buffer, bx, by, bz, minU, maxU, minV, maxV, 1.0f, 1.0f, 1.0f, alpha,
                            drawFront, drawBack, drawTop, drawBottom, drawRight, drawLeft);
                }
            }

            // A null result is stored as a null entry rather than skipped, so list positions stay
            // aligned with frame indices.
            class_9801 built = buffer.method_60800();
            if (built != null) {
                class_291 vbo = new class_291(class_291.class_8555.field_44793);
                vbo.method_1353();
                vbo.method_1352(built);
                class_291.method_1354();
                vbos.add(vbo);
            } else {
                vbos.add(null);
            }

            // Clearing the grid frees it after baking, but afterwards these frames can be neither
            // baked again nor passed to computeDeltas.
            frame.blocks = null;
        }

        // Requests a collection so the freed grids are reflected in the memory figure logged next.
        System.gc();

        long vboEndMem = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1024;
        LannoTix.LOGGER.info("[RAM Profiler] VBO Baking Finished! Triggered System.gc(). Final RAM: " + vboEndMem + "MB");

        return vbos;
    }

    /**
     * Appends four vertices per enabled face of the unit cube spanning (x,y,z) to (x+1,y+1,z+1).
     * Every vertex carries the same colour and light and that face's axis normal, and the same
     * chained attribute order is used throughout.
     */
    private static void buildCubeQuads(class_287 buffer, float x, float y, float z, float minU, float maxU, float minV, float maxV, float r, float g, float b, float a, boolean front, boolean back, boolean top, boolean bottom, boolean right, boolean left) {
        // Full-bright packed lightmap value
        int light = class_765.field_32767;

        // On each face the four vertices get UVs in the order (minU,minV), (minU,maxV),
        // (maxU,maxV), (maxU,minV), so the first two vertices are the upper corners on side faces.
        // The front face is the z+1 plane.
        if (front) {
            buffer.method_22912(x, y + 1, z + 1).method_22915(r, g, b, a).method_22913(minU, minV).method_60803(light).method_22914(0, 0, 1);
            buffer.method_22912(x, y, z + 1).method_22915(r, g, b, a).method_22913(minU, maxV).method_60803(light).method_22914(0, 0, 1);
            buffer.method_22912(x + 1, y, z + 1).method_22915(r, g, b, a).method_22913(maxU, maxV).method_60803(light).method_22914(0, 0, 1);
            buffer.method_22912(x + 1, y + 1, z + 1).method_22915(r, g, b, a).method_22913(maxU, minV).method_60803(light).method_22914(0, 0, 1);
        }
        // The back face lies on the z plane, with x running from x+1 to x so the texture is not
        // mirrored when seen from behind.
        if (back) {
            buffer.method_22912(x + 1, y + 1, z).method_22915(r, g, b, a).method_22913(minU, minV).method_60803(light).method_22914(0, 0, -1);
            buffer.method_22912(x + 1, y, z).method_22915(r, g, b, a).method_22913(minU, maxV).method_60803(light).method_22914(0, 0, -1);
            buffer.method_22912(x, y, z).method_22915(r, g, b, a).method_22913(maxU, maxV).method_60803(light).method_22914(0, 0, -1);
            buffer.method_22912(x, y + 1, z).method_22915(r, g, b, a).method_22913(maxU, minV).method_60803(light).method_22914(0, 0, -1);
        }
        // Top is the y+1 plane and bottom is the y plane; each uses normal +y or -y.
        if (top) {
            buffer.method_22912(x, y + 1, z).method_22915(r, g, b, a).method_22913(minU, minV).method_60803(light).method_22914(0, 1, 0);
            buffer.method_22912(x, y + 1, z + 1).method_22915(r, g, b, a).method_22913(minU, maxV).method_60803(light).method_22914(0, 1, 0);
            buffer.method_22912(x + 1, y + 1, z + 1).method_22915(r, g, b, a).method_22913(maxU, maxV).method_60803(light).method_22914(0, 1, 0);
            buffer.method_22912(x + 1, y + 1, z).method_22915(r, g, b, a).method_22913(maxU, minV).method_60803(light).method_22914(0, 1, 0);
        }
        if (bottom) {
            buffer.method_22912(x, y, z + 1).method_22915(r, g, b, a).method_22913(minU, minV).method_60803(light).method_22914(0, -1, 0);
            buffer.method_22912(x, y, z).method_22915(r, g, b, a).method_22913(minU, maxV).method_60803(light).method_22914(0, -1, 0);
            buffer.method_22912(x + 1, y, z).method_22915(r, g, b, a).method_22913(maxU, maxV).method_60803(light).method_22914(0, -1, 0);
            buffer.method_22912(x + 1, y, z + 1).method_22915(r, g, b, a).method_22913(maxU, minV).method_60803(light).method_22914(0, -1, 0);
        }
        // Right is the x+1 plane and left is the x plane, with normal +x or -x.
        if (right) {
            buffer.method_22912(x + 1, y + 1, z + 1).method_22915(r, g, b, a).method_22913(minU, minV).method_60803(light).method_22914(1, 0, 0);
            buffer.method_22912(x + 1, y, z + 1).method_22915(r, g, b, a).method_22913(minU, maxV).method_60803(light).method_22914(1, 0, 0);
            buffer.method_22912(x + 1, y, z).method_22915(r, g, b, a).method_22913(maxU, maxV).method_60803(light).method_22914(1, 0, 0);
            buffer.method_22912(x + 1, y + 1, z).method_22915(r, g, b, a).method_22913(maxU, minV).method_60803(light).method_22914(1, 0, 0);
        }
        if (left) {
            buffer.method_22912(x, y + 1, z).method_22915(r, g, b, a).method_22913(minU, minV).method_60803(light).method_22914(-1, 0, 0);
            buffer.method_22912(x, y, z).method_22915(r, g, b, a).method_22913(minU, maxV).method_60803(light).method_22914(-1, 0, 0);
            buffer.method_22912(x, y, z + 1).method_22915(r, g, b, a).method_22913(maxU, maxV).method_60803(light).method_22914(-1, 0, 0);
            buffer.method_22912(x, y + 1, z + 1).method_22915(r, g, b, a).method_22913(maxU, minV).method_60803(light).method_22914(-1, 0, 0);
        }
    }
}
