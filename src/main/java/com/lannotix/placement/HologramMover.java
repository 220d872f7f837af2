/*
 * Lets a sneaking player scroll-nudge placed pixel art one block at a time, and lets a static
 * structure be picked up as a movable one-frame hologram that is later written back as blocks.
 * moveActive picks a direction, then moves the first target it finds: the unconfirmed preview, the
 * current ghost, or the top of the undo history. Picking up a static structure queues removal of
 * its blocks and fills the three shared ghost fields. Rotate and flip only edit the ghost's
 * settings; confirmGhost applies them through transformArray, places the blocks again, updates the
 * history entry in place and clears the fields.
 */
package com.lannotix.placement;

import com.lannotix.core.GifProcessor;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;

public class HologramMover {
    /**
     * This field is the only flag for an active ghost. All three fields are set together in
     * createGhost and cleared together in confirmGhost, so the other methods use activeGhostGif
     * and activeGhostStructure after checking only this one.
     */
    public static String activeGhostId = null;
    public static PreviewRenderer.PlacedStructure activeGhostStructure = null;
    public static ClientGifRenderer.BakedGif activeGhostGif = null;

    public static boolean hasActiveGhost() {
        return activeGhostId != null;
    }

    public static void rotateActive(float degrees) {
        if (hasActiveGhost()) {
            // Java's % keeps the sign, so the angle stays within (-360, 360). For example, 350 +
            // 90 gives 80, while -90 stays -90, which transformArray still turns into three
            // quarter turns.
            activeGhostGif.yawRotation = (activeGhostGif.yawRotation + degrees) % 360f;
        }
    }

    /**
     * The flips only toggle a setting here; the block array is not changed until confirmGhost
     * passes the flags to transformArray.
     */
    public static void flipActiveX() {
        if (hasActiveGhost()) {
            activeGhostGif.flipX = !activeGhostGif.flipX;
        }
    }

    public static void flipActiveZ() {
        if (hasActiveGhost()) {
            activeGhostGif.flipZ = !activeGhostGif.flipZ;
        }
    }

    public static void confirmGhost() {
        if (!hasActiveGhost()) return;
        class_310 client = class_310.method_1551();
        
        // The ghost runs under its own "ghost_" id, so stopping it leaves any hologram under the
        // structure's batch id untouched.
        ClientGifRenderer.stopHologram(activeGhostId);
        
        class_2338 newPos = activeGhostGif.origin;
        
        // Only a GIF structure whose file path ends in .gif, in any case, stays a hologram;
        // everything else is written back as blocks at the ghost's moved origin.
        if (activeGhostStructure.isGif && activeGhostGif.filePath != null && activeGhostGif.filePath.toLowerCase().endsWith(".gif")) {
            // Restart the GPU hologram under the structure's batch id
            activeGhostGif.batchId = activeGhostStructure.batchId;
            ClientGifRenderer.startHologram(activeGhostGif);
            
            // Update structure origin so undo works on the new location
            activeGhostStructure.origin = activeGhostGif.origin;
            
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470("§aDeployed GPU Hologram at " + activeGhostGif.origin.method_23854()), true);
            }
        } else {
            // Static pixel art mode - commit to physical world
            class_2680[][] transformedBlocks = transformArray(activeGhostStructure.blocks, activeGhostGif.yawRotation, activeGhostGif.flipX, activeGhostGif.flipZ, activeGhostStructure.isFlatFloor);
            
            // Start placement and get fresh terrain cache
            class_2680[][] newTerrain = StructurePlacer.startPlacement(transformedBlocks, newPos, activeGhostStructure.isFlatFloor, activeGhostStructure.batchId);
            
            // Update history
            activeGhostStructure.origin = newPos;
            // The terrain captured by startPlacement and the transformed blocks replace the old
            // entry, so a later undo removes the blocks where they now stand. The removal queued
            // in createGhost survives startPlacement and runs before the new blocks.
            activeGhostStructure.originalTerrain = newTerrain;
            activeGhostStructure.blocks = transformedBlocks;
            
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470("§aConfirmed Static Pixel Art placement at " + newPos.method_23854()), true);
            }
        }
        
        activeGhostId = null;
        activeGhostStructure = null;
        activeGhostGif = null;
    }

    /**
     * Mirrors a block grid indexed [x][y], then rotates it. When src is null or empty, or no
     * transform is asked for, it returns src itself; otherwise it returns a new array, reading
     * each column up to the length of the first.
     */
    public static class_2680[][] transformArray(class_2680[][] src, float yaw, boolean flipX, boolean flipZ, boolean isFlatFloor) {
        if (src == null || src.length == 0 || (yaw == 0f && !flipX && !flipZ)) {
            return src;
        }
        
        // Apply manual flipping
        int w = src.length;
        int h = src[0].length;
        class_2680[][] temp = new class_2680[w][h];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int nx = flipX ? (w - 1 - x) : x;
                int ny = flipZ ? (h - 1 - y) : y;
                temp[nx][ny] = src[x][y];
            }
        }
        
        // Rotate in 90 degree steps
        int rotations = Math.round(yaw / 90f) % 4;
        // Yaw is rounded to the nearest quarter turn and folded into 0..3. For example, 270 gives
        // 3, -90 gives -1 and then 3, and 45 rounds up to 1.
        if (rotations < 0) rotations += 4;

        
        class_2680[][] result = temp;
        for (int r = 0; r < rotations; r++) {
            int rw = result.length;
            int rh = result[0].length;
            // Each pass swaps the dimensions. A 2 x 3 grid becomes 3 x 2, and result[0][0] moves
            // to next[0][1].
            class_2680[][] next = new class_2680[rh][rw];
            for (int x = 0; x < rw; x++) {
                for (int y = 0; y < rh; y++) {
                    next[y][rw - 1 - x] = result[x][y];
                }
            }


            result = next;
        }

        return result;
    }

    /**
     * Queues the structure's blocks for removal and shows the same blocks as a hologram at the
     * same origin. The history entry is held by reference, so confirmGhost edits it directly.
     */
    private static void createGhost(PreviewRenderer.PlacedStructure lastConfirmed, class_310 client) {
        // Remove the static block temporarily so the ghost is clearly visible
        StructurePlacer.startRemoval(lastConfirmed.blocks, lastConfirmed.originalTerrain, lastConfirmed.origin, lastConfirmed.isFlatFloor, lastConfirmed.batchId);
        
        activeGhostId = "ghost_" + lastConfirmed.batchId;
        activeGhostStructure = lastConfirmed;
        
        activeGhostGif = new ClientGifRenderer.BakedGif(
            activeGhostId, "ghost", lastConfirmed.origin, lastConfirmed.isFlatFloor, lastConfirmed.blocks
        );
        // One frame with delay 100 is baked, and frameDelays holds the single matching entry.
        activeGhostGif.frameVbos = GifProcessor.bakeFramesToVBOs(List.of(new GifProcessor.GifFrame(lastConfirmed.blocks, 100)), lastConfirmed.isFlatFloor, 1.0f);
        activeGhostGif.frameDelays = List.of(100L);
        
        ClientGifRenderer.startHologram(activeGhostGif);
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470("§ePicked up static structure! Right-click Chain to deploy."), true);
        }
    }

    /**
     * Move the last structure (or preview if active) by 1 block in a given direction.
     * Direction is based on player's pitch (up/down) or cardinal facing.
     * Requires sneaking.
     * 
     * @param distance scroll direction; only its sign is used
     * @param isSneaking if the player is currently sneaking
     */
    public static boolean moveActive(int distance, boolean isSneaking) {
        // Returns true once something has moved. It returns false when field_1724 is null, when
        // not sneaking, or when no target applies.
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return false;

        if (!isSneaking) return false; // ONLY moving when sneaking!

        float pitch = client.field_1724.method_36455();
        class_2350 facing;
        
        // Past 45 degrees of pitch either way, the scroll sign picks one of two fixed directions.
        // Otherwise the facing from method_5735 is used, reversed when distance is negative.
        if (pitch < -45.0f) {
            facing = distance > 0 ? class_2350.field_11036 : class_2350.field_11033;
        } else if (pitch > 45.0f) {
            facing = distance > 0 ? class_2350.field_11033 : class_2350.field_11036;
        } else {
            facing = client.field_1724.method_5735();
            if (distance < 0) {
                facing = facing.method_10153();
            }
        }

        int absDist = 1; // 1 block per scroll click!

        
        // Priority 1: Active unplaced preview
        if (PreviewRenderer.hasPreview()) {
            // If the preview has no origin, the search falls through to the ghost and then the
            // history.
            class_2338 current = PreviewRenderer.getOrigin();
            if (current != null) {
                class_2338 newPos = current.method_10069(
                    facing.method_10148() * absDist,
                    facing.method_10164() * absDist,
                    facing.method_10165() * absDist
                );
                PreviewRenderer.movePreview(newPos);
                client.field_1724.method_7353(class_2561.method_43470("§aMoved Preview to: " + newPos.method_23854()), true);
                return true;
            }
        }
        
        // Priority 2: Active hologram ghost!
        if (hasActiveGhost()) {
            // Only the ghost's origin moves; nothing is placed until confirmGhost.
            class_2338 newPos = activeGhostGif.origin.method_10069(
                facing.method_10148() * absDist,
                facing.method_10164() * absDist,
                facing.method_10165() * absDist
            );
            activeGhostGif.origin = newPos;
            return true;
        }
        
        // Priority 3: Last confirmed structure in undo stack!
        PreviewRenderer.PlacedStructure lastConfirmed = PreviewRenderer.peekLastConfirmed();
        if (lastConfirmed != null) {
            if (!lastConfirmed.isGif) {
                // It's a static structure! Spawn a non-deploying Ghost for it!
                createGhost(lastConfirmed, client);
                // createGhost has just set activeGhostGif, so the first scroll both picks up and
                // moves the structure; later scrolls take the ghost branch above.
                class_2338 newPos = activeGhostGif.origin.method_10069(
                    facing.method_10148() * absDist,
                    facing.method_10164() * absDist,
                    facing.method_10165() * absDist
                );
                activeGhostGif.origin = newPos;
                return true;
            } else {
                // GIF hologram! Move its origin directly
                for (ClientGifRenderer.BakedGif gif : ClientGifRenderer.getAllHolograms()) {
                    // A GIF entry is matched to its hologram by batch id, and both origins are set
                    // to the same position. If no hologram has that id, nothing moves and the
                    // method returns false.
                    if (gif.batchId.equals(lastConfirmed.batchId)) {
                        class_2338 newPos = gif.origin.method_10069(
                            facing.method_10148() * absDist,
                            facing.method_10164() * absDist,
                            facing.method_10165() * absDist
                        );
                        gif.origin = newPos;
                        lastConfirmed.origin = newPos;
                        client.field_1724.method_7353(class_2561.method_43470("§aMoved Structure to: " + newPos.method_23854()), true);
                        return true;
                    }
                }
            }
        }
        
        return false;
    }

}
