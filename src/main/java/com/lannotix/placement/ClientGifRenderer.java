/*
 * Keeps client-side animated holograms in a static map keyed by batch id, draws them after
 * entities on every render pass, and marches the player's view ray to find which stored block the
 * crosshair lies on. Each hologram is a list of prebuilt vertex buffers with per-frame delays. The
 * render pass advances each hologram's frame by its own clock, places the buffer relative to the
 * camera, and turns and mirrors it about its grid centre. getHologramBlockAtCrosshair applies the
 * inverse of that same transform, so a hit matches what is drawn. Frame buffers are closed when a
 * hologram is stopped or all are cleared.
 */
package com.lannotix.placement;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1723;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_284;
import net.minecraft.class_291;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_5944;
import net.minecraft.class_757;
import net.minecraft.class_7833;

public class ClientGifRenderer {

    /**
     * Render state for one hologram. frameVbos and frameDelays are read at the same index.
     * undoFrame is a grid of block states indexed [x][row]; its outer length is the width and
     * undoFrame[0].length the height used for the pivot. flatFloor decides whether rows run along
     * +z on the ground or down -y on a wall.
     */
    public static class BakedGif {
        public String batchId;
        public List<class_291> frameVbos = new ArrayList<>();
        public List<Long> frameDelays = new ArrayList<>();
        public String filePath;
        public class_2338 origin;
        public boolean flatFloor;
        public class_2680[][] undoFrame;
        public float yawRotation = 0f;
        public boolean flipX = false;
        public boolean flipZ = false;

        /**
         * Animation clock advanced by the render pass; because lastFrameTime starts at
         * construction, frame 0 shows for its full delay.
         */
        public int currentFrameIndex = 0;
        public long lastFrameTime = 0;

        public BakedGif(String batchId, String filePath, class_2338 origin, boolean flatFloor, class_2680[][] undoFrame) {
            this.batchId = batchId;
            this.filePath = filePath;
            this.origin = origin;
            this.flatFloor = flatFloor;
            this.undoFrame = undoFrame;
            this.lastFrameTime = System.currentTimeMillis();
        }

        // DEBUG TICKER
        public int debugLogsPrinted = 0;
    }

    /**
     * Keyed by batchId. HashMap iteration order has no link to the order in which holograms were
     * started.
     */
    private static final Map<String, BakedGif> holograms = new HashMap<>();

    public static void startHologram(BakedGif gif) {
        holograms.put(gif.batchId, gif);
    }

    /**
     * Removes the entry and closes each of its non-null frame buffers; an unknown id does nothing.
     */
    public static void stopHologram(String batchId) {
        BakedGif removed = holograms.remove(batchId);
        if (removed != null) {
            for (class_291 vbo : removed.frameVbos) { if (vbo != null) vbo.close(); }
        }
    }

    /**
     * Returns the map's live values view, so it reflects later starts and stops.
     */
    public static Iterable<BakedGif> getAllHolograms() { return holograms.values(); }

    /**
     * Picks the first value in HashMap iteration order, so with several holograms the choice
     * depends on key hashing rather than start order; null when the map is empty.
     */
    public static BakedGif getLastHologram() {
        if (holograms.isEmpty()) return null;
        return holograms.values().iterator().next();
    }

    public static void clearAll() {
        for (BakedGif gif : holograms.values()) {
            for (class_291 vbo : gif.frameVbos) { if (vbo != null) vbo.close(); }
        }
        holograms.clear();
    }

    /**
     * Tests only the hologram from getLastHologram. Returns the first cell state along the view
     * ray, within 10 blocks, that is non-null and not reported true by method_26215; otherwise
     * returns null.
     */
    public static class_2680 getHologramBlockAtCrosshair(class_310 client) {
        BakedGif active = getLastHologram();

        if (active == null || active.undoFrame == null || client.field_1724 == null) return null;

        class_243 cameraPos = client.field_1719.method_5836(1f);
        class_243 lookVec = client.field_1724.method_5828(1f);

        // The grid centre is width/2 across, half a block through the one-block thickness, and
        // halfway along the image rows. A 16x8 floor hologram gives (8, 0.5, 4); a wall's rows run
        // down from y 1 to 1 - height, so a 16x8 wall gives (8, -3, 0.5).
        float cX = active.undoFrame.length / 2f;
        float cY = active.flatFloor ? 0.5f : 1 - active.undoFrame[0].length / 2f;
        float cZ = active.flatFloor ? active.undoFrame[0].length / 2f : 0.5f;

        // World position of the grid centre, the pivot used for rotation and mirroring.
        class_243 originCenter = new class_243(active.origin.method_10263() + cX, active.origin.method_10264() + cY, active.origin.method_10260() + cZ);

        // March along the look ray and map each sample back into the hologram's unrotated grid
        for (double d = 0; d < 10.0; d+=0.05) {
            // Samples lie 0.05 blocks apart out to 10 blocks, about 200 points in all; a cell
            // counts as hit only if some sample lands inside it.
            class_243 currentPos = cameraPos.method_1019(lookVec.method_1021(d));
            class_243 localPos = currentPos.method_1020(originCenter);

            // The render pass builds the vertex transform as translate to centre, rotate, mirror,
            // translate back. Undoing it therefore means subtracting the centre, rotating by the
            // negative yaw and then mirroring, which is the order used here.
            if (active.yawRotation != 0f) {
                localPos = localPos.method_1024((float)Math.toRadians(-active.yawRotation));
            }

            // A mirror is its own inverse, so the same negation undoes it. flipZ mirrors z on a
            // floor but y on a wall, matching the render pass.
            if (active.flipX) {
                localPos = new class_243(-localPos.field_1352, localPos.field_1351, localPos.field_1350);
            }
            if (active.flipZ) {
                if (active.flatFloor) {
                    localPos = new class_243(localPos.field_1352, localPos.field_1351, -localPos.field_1350);
                } else {
                    localPos = new class_243(localPos.field_1352, -localPos.field_1351, localPos.field_1350);
                }
            }

            // Adding the centre back returns to coordinates measured from the origin corner.
            localPos = localPos.method_1031(cX, cY, cZ);

            // Flooring, rather than truncating, puts -0.3 in cell -1 instead of 0, so samples just
            // outside the grid fail the bounds test.
            int mapX = (int)Math.floor(localPos.field_1352);
            int localY = (int)Math.floor(localPos.field_1351);
            int localZ = (int)Math.floor(localPos.field_1350);
            // Wall rows run downward, so row y lies at local y -y.
            int mapY = active.flatFloor ? localZ : -localY;

            if (mapX >= 0 && mapX < active.undoFrame.length && mapY >= 0 && mapY < active.undoFrame[mapX].length) {
                // The hologram is one block thick: a floor hit needs local y in [0,1) and a wall
                // hit needs local z in [0,1). Samples in front of or behind that slab are ignored,
                // even when their column and row are in range.
                boolean constraintHit = active.flatFloor ? (localY == 0) : (localZ == 0);
                if (constraintHit) {
                    class_2680 hitState = active.undoFrame[mapX][mapY];
                    // Empty cells are passed over, so the march continues to cells further along
                    // the ray.
                    if (hitState != null && !hitState.method_26215()) {
                        return hitState;
                    }
                }
            }
        }
        return null;
    }

    public static void register() {
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {});

        WorldRenderEvents.AFTER_ENTITIES.register((context) -> {
            if (holograms.isEmpty()) return;

            long now = System.currentTimeMillis();
            class_4587 matrices = context.matrixStack();
            class_4184 camera = context.camera();

            // Render state is set once for all holograms; cull and blend are restored after the
            // loop.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.enableCull();
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);

            // Setup the Vanilla Chunk Shader
            RenderSystem.setShader(class_757::method_34498);
            RenderSystem.setShaderTexture(0, class_1723.field_21668);
            // The shader is fetched as well as set because its ChunkOffset uniform is written per
            // hologram. Without a shader, nothing is drawn this frame.
            class_5944 shader = class_757.method_34498();
            if (shader == null) return;

            for (BakedGif gif : holograms.values()) {
                if (gif.frameVbos.isEmpty()) continue;

                // Once the current frame's delay has elapsed, the index moves one frame forward
                // and lastFrameTime advances by that delay instead of jumping to now. With a 100
                // ms delay, lastFrameTime 1000 and now 1130, the frame changes and the next change
                // is due at 1200, not 1230. At most one frame advances per render, so a long stall
                // is caught up over several renders.
                long currentDelay = gif.frameDelays.get(gif.currentFrameIndex);
                if (now - gif.lastFrameTime >= currentDelay) {
                    gif.currentFrameIndex = (gif.currentFrameIndex + 1) % gif.frameVbos.size();
                    gif.lastFrameTime += currentDelay;
                }

                class_291 vbo = gif.frameVbos.get(gif.currentFrameIndex);
                if (vbo == null) continue;

                // The matrix stack works in camera space, so the hologram is placed by its offset
                // from the camera position.
                double dx = gif.origin.method_10263() - camera.method_19326().field_1352;
                double dy = gif.origin.method_10264() - camera.method_19326().field_1351;
                double dz = gif.origin.method_10260() - camera.method_19326().field_1350;

                // Matched by the pop at the end of the loop body, so each hologram's transform
                // starts from the same base.
                matrices.method_22903();

                // Rotate into camera space using the camera's pitch and yaw
                matrices.method_22907(class_7833.field_40714.rotationDegrees(camera.method_19329()));
                matrices.method_22907(class_7833.field_40716.rotationDegrees(camera.method_19330() + 180.0f));

                // Applied after the camera rotations in the stack, so the offset is expressed
                // along world axes before those rotations act on it.
                matrices.method_22904(dx, dy, dz);

                // Pivots about the grid centre so the image turns and flips in place rather than
                // around its origin corner. Without undoFrame, the pivot falls back to 0.5 on each
                // axis.
                if (gif.yawRotation != 0f || gif.flipX || gif.flipZ) {
                    float cX = gif.undoFrame != null ? gif.undoFrame.length / 2f : 0.5f;
                    float cY = gif.undoFrame != null ? (gif.flatFloor ? 0.5f : 1 - gif.undoFrame[0].length / 2f) : 0.5f;
                    float cZ = gif.undoFrame != null ? (gif.flatFloor ? gif.undoFrame[0].length / 2f : 0.5f) : 0.5f;

                    matrices.method_46416(cX, cY, cZ);

                    if (gif.yawRotation != 0f) {
                        matrices.method_22907(class_7833.field_40716.rotationDegrees(gif.yawRotation));
                    }
                    if (gif.flipX) matrices.method_22905(-1f, 1f, 1f);
                    if (gif.flipZ) {
                        if (gif.flatFloor) matrices.method_22905(1f, 1f, -1f);
                        else matrices.method_22905(1f, -1f, 1f);
                    }

                    matrices.method_46416(-cX, -cY, -cZ);
                }

                // Zeroed because the model-view matrix already carries the hologram's full
                // position.
                class_284 uniformChunkOffset = shader.method_34582("ChunkOffset");
                if (uniformChunkOffset != null) {
                    uniformChunkOffset.method_1249(0.0F, 0.0F, 0.0F);
                }

                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

                class_310.method_1551().field_1773.method_22974().method_3316();

                // Fix Z-Fighting by pulling the textures forward
                RenderSystem.enablePolygonOffset();
                // The negative factor and units bias depth toward the camera, so these faces win
                // the depth test against surfaces at the same depth.
                RenderSystem.polygonOffset(-3.0F, -3.0F);

                // A single mirror reverses the quads' winding, so culling would drop the faces that
                // show; two mirrors cancel out.
                if (gif.flipX != gif.flipZ) RenderSystem.disableCull();
                // Binds the buffer, draws it with this hologram's model-view matrix and the
                // frame's projection, then unbinds. Culling is turned back on straight after, in
                // case it was disabled for a single mirror.
                vbo.method_1353();
                vbo.method_34427(matrices.method_23760().method_23761(), context.projectionMatrix(), shader);
                class_291.method_1354();
                RenderSystem.enableCull();

                // Reset after each draw, so the offset never reaches the next hologram or later
                // rendering.
                RenderSystem.polygonOffset(0.0F, 0.0F);
                RenderSystem.disablePolygonOffset();

                class_310.method_1551().field_1773.method_22974().method_3315();

                matrices.method_22909();
            }

            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        });
    }
}
