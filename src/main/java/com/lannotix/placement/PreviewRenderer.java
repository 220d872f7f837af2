package com.lannotix.placement;

import java.util.Stack;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * Holds one pending preview plus a stack of confirmed placements, all in static state.
 */
public class PreviewRenderer {

    public static class PlacedStructure {
        public class_2680[][] blocks;
        public class_2680[][] originalTerrain;
        public class_2338 origin;
        public boolean isFlatFloor;
        public String batchId;
        public boolean isGif;
        
        public PlacedStructure(class_2680[][] blocks, class_2680[][] originalTerrain, class_2338 origin, boolean isFlatFloor, String batchId, boolean isGif) {
            this.blocks = blocks;
            this.originalTerrain = originalTerrain;
            this.origin = origin;
            this.isFlatFloor = isFlatFloor;
            this.batchId = batchId;
            this.isGif = isGif;
        }
    }


    private static class_2680[][] currentPreview = null;
    private static class_2680[][] currentOriginalTerrain = null;
    private static class_2338 previewOrigin = null;
    private static boolean isFlatFloor = false;
    private static String currentBatchId = null;
    private static boolean currentIsGif = false;
    
    // Undo history (up to 10 structures)
    private static final Stack<PlacedStructure> undoHistory = new Stack<>();

    /**
     * Reserves a new batch ID for the next placement.
     */
    public static String reserveBatchId() {
        // Takes the first 8 characters of the UUID string, which is its first hex group, giving a
        // 12-character id.
        currentBatchId = "tpa_" + UUID.randomUUID().toString().substring(0, 8);
        return currentBatchId;
    }

    /**
     * Sets a preview of art at the given origin location.
     */
    public static void setPreview(class_2680[][] preview, class_2338 origin, boolean flatFloor, boolean isGif) {
        // Blocks from an earlier static preview are not removed here. A caller replacing one calls
        // clearPreview first, as movePreview does.
        currentPreview = preview;
        currentOriginalTerrain = null;
        previewOrigin = origin;
        isFlatFloor = flatFloor;
        currentIsGif = isGif;

        // The batch id is kept across moves and is reset only by confirmPlacement.
        if (currentBatchId == null) {
            reserveBatchId();
        }

        // For static structures, immediately place them in the world as a preview
        if (currentPreview != null && previewOrigin != null && !isGif) {
            // The captured terrain is what clearPreview and undo later restore. It stays null for
            // GIF previews.
            currentOriginalTerrain = StructurePlacer.startPlacement(currentPreview, previewOrigin, isFlatFloor, currentBatchId);
        }
    }

    /**
     * Gets the current origin coordinate of the preview if active.
     */
    public static class_2338 getOrigin() {
        return previewOrigin;
    }

    /**
     * Moves the currently active, unconfirmed preview to a new origin.
     */
    public static void movePreview(class_2338 newPos) {
        if (currentPreview != null && previewOrigin != null && !currentIsGif) {
            // Preserve temporary structure parameters
            class_2680[][] tempPreview = currentPreview;
            // clearPreview nulls currentPreview, so the array is held locally before re-placing.
            boolean tempFlat = isFlatFloor;
            clearPreview();
            setPreview(tempPreview, newPos, tempFlat, false);
        } else if (currentIsGif && currentPreview != null) {
            // GIF previews only need their coordinate updated
            previewOrigin = newPos;
        }
    }


    /**
     * Clears the current preview, reverting any temporary blocks in the world.
     */
    public static void clearPreview() {
        // GIF previews put no blocks in the world, so there is nothing to remove.
        if (currentPreview != null && previewOrigin != null && !currentIsGif) {
            StructurePlacer.startRemoval(currentPreview, currentOriginalTerrain, previewOrigin, isFlatFloor, currentBatchId);
        }
        currentPreview = null;
        currentOriginalTerrain = null;
    }

    /**
     * Checks if a preview is currently active.
     */
    public static boolean hasPreview() {
        return currentPreview != null;
    }

    /**
     * Confirms the current preview as permanent placed art and adds it to the history stack.
     */
    public static void confirmPlacement() {
        // GIF entries are pushed with null terrain.
        if (currentPreview != null && previewOrigin != null) {
            // Push to undo stack
            undoHistory.push(new PlacedStructure(currentPreview, currentOriginalTerrain, previewOrigin, isFlatFloor, currentBatchId, currentIsGif));



            // Trim history to last 10 structures
            if (undoHistory.size() > 10) {
                // A Stack's bottom is index 0, so this drops the oldest entry and keeps at most
                // 10.
                undoHistory.remove(0);
            }
            
            currentPreview = null;
            currentOriginalTerrain = null;
            // A null id makes the next setPreview reserve a fresh one.
            currentBatchId = null;
            currentIsGif = false;
        }
    }

    /**
     * Returns the most recently confirmed structure on top of the undo stack without popping it.
     */
    public static PlacedStructure peekLastConfirmed() {
        if (!undoHistory.isEmpty()) {
            return undoHistory.peek();
        }
        return null;
    }

    /**
     * Undoes the last placed structure.
     */
    public static boolean undoLastConfirmed() {
        if (!undoHistory.isEmpty()) {
            PlacedStructure last = undoHistory.pop();

            if (last.isGif) {
                // GIF mode - remove the animation and its hologram
                GifAnimator.removeGif(last.batchId);
                // Relies on the hologram running under the batch id, as confirmGhost assigns.
                ClientGifRenderer.stopHologram(last.batchId);
            } else {
                // Physically remove static block structure

                StructurePlacer.startRemoval(last.blocks, last.originalTerrain, last.origin, last.isFlatFloor, last.batchId);

            }
            return true;
        }
        return false;
    }

    public static void init() {
    }
}
