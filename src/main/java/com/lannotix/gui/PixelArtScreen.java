/*
 * Runs a control panel for turning a chosen image or GIF into a block structure placed at the
 * player's position. method_25426 builds two columns of widgets. The left column loads a file,
 * sets the target size, and toggles dithering, colour matching, plane and hologram options. The
 * right column edits which blocks are enabled through BlockSelectionManager and a filtered
 * BlockSelectionListWidget. Clicking generate hands the file and the current settings to
 * ImageProcessor or GifProcessor asynchronously. It then places the result through PreviewRenderer
 * and, if the hologram option is on, also starts a ClientGifRenderer hologram.
 */
package com.lannotix.gui;

import com.lannotix.LannoTix;
import com.lannotix.core.BlockSelectionManager;
import com.lannotix.core.ColorMatcher;
import com.lannotix.core.DitherMode;
import com.lannotix.core.GifProcessor;
import com.lannotix.core.ImageProcessor;
import com.lannotix.placement.ClientGifRenderer;
import com.lannotix.placement.PreviewRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_291;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

public class PixelArtScreen extends class_437 {

    private class_342 widthField;
    private class_342 heightField;
    private class_342 searchField;

    private class_4185 hologramButton;
    private class_4185 guideHudButton;
    private class_4185 loadButton;
    private class_4185 generateButton;
    private class_4185 ditherButton;
    private class_4185 matchModeButton;
    private class_4185 planeButton;
    private class_4185 toggleAllButton;

    /**
     * Both modes advance one value per click on their buttons and are passed unchanged into the
     * async processors when generating.
     */
    private DitherMode ditherMode = DitherMode.NONE;
    private ColorMatcher.MatchMode matchMode = ColorMatcher.MatchMode.MANHATTAN;
    private boolean flatFloor = false;
    /**
     * Set for the whole async build and cleared on success or on exception; the generate button
     * refuses to start another build while it is true.
     */
    private boolean generating = false;
    private boolean generateHologram = false;
    private boolean showSurvivalHud = true;
    /**
     * Fraction written by the processors' progress callbacks and shown by method_25394 as a whole
     * percentage.
     */
    private double progress = 0;

    private boolean isAdvancedMenuOpen = false;
    private class_4185 advancedButton;

    /**
     * -1 means no image or GIF has been measured yet; the "Original" button only restores sizes
     * when both values are positive.
     */
    private int originalWidth = -1;
    private int originalHeight = -1;

    private BlockSelectionListWidget blockList;

    /**
     * Set as soon as a file is picked, even if reading it fails; generation requires it to be
     * non-null.
     */
    private File selectedImageFile = null;
    private BufferedImage loadedImage = null;

    private class_4185 gifModeButton;
    private boolean useGifMode = false;

    private final class_437 parent;

    public PixelArtScreen(class_437 parent) {
        super(class_2561.method_43470("Voxelmatica Control Panel"));
        this.parent = parent;
    }

    /**
     * Widget labels are built from the current mode fields rather than fixed text, so if this
     * method runs again they match the state kept in this object.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        // The left column starts 200 pixels left of centre and the block list column starts 10
        // pixels right of it.
        int leftCol = this.field_22789 / 2 - 200;
        int rightCol = this.field_22789 / 2 + 10;

        this.loadButton = this.method_37063(class_4185.method_46430(class_2561.method_43470(useGifMode ? "Select GIF" : "Select Image"), button -> {
            // The picker gets this screen and the current mode; its callback measures the file and
            // fills both size fields with the original size.
            this.field_22787.method_1507(new ImageSelectionScreen(this, useGifMode, file -> {
                this.selectedImageFile = file;
                try {
                    if (!useGifMode) {
                        // Cleared first, so a file that fails to read leaves no earlier image behind.
                        this.loadedImage = null;
                        // ImageIO.read returns null for formats it has no reader for; in that case
                        // the size fields and originalWidth and originalHeight keep their previous
                        // values.
                        this.loadedImage = ImageIO.read(file);
                        if (this.loadedImage != null) {
                            this.originalWidth = this.loadedImage.getWidth();
                            this.originalHeight = this.loadedImage.getHeight();
                            this.widthField.method_1852(String.valueOf(this.originalWidth));
                            this.heightField.method_1852(String.valueOf(this.originalHeight));
                        }
                    } else {
                        // In GIF mode only the size of frame 0 is read here; the pixel data is
                        // decoded later by GifProcessor during generation.
                        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
                        ImageReader reader = readers.next();
                        try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
                            reader.setInput(iis);
                            // Passing true lets the reader scan the whole stream to count frames,
                            // so a file with zero frames leaves the size fields untouched.
                            if (reader.getNumImages(true) > 0) {
                                this.originalWidth = reader.getWidth(0);
                                this.originalHeight = reader.getHeight(0);
                                this.widthField.method_1852(String.valueOf(this.originalWidth));
                                this.heightField.method_1852(String.valueOf(this.originalHeight));
                            }
                        } finally {
                            // Dispose runs in the finally block, so the reader is released whether
                            // or not reading the size throws.
                            reader.dispose();
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }));
        }).method_46434(leftCol, 30, 180, 20).method_46431());

        // Switching mode only relabels the load button; a file that is already selected and its
        // sizes stay as they were.
        this.gifModeButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Mode: " + (useGifMode ? "GIF" : "Image")), button -> {
            useGifMode = !useGifMode;
            button.method_25355(class_2561.method_43470("Mode: " + (useGifMode ? "GIF" : "Image")));
            this.loadButton.method_25355(class_2561.method_43470(useGifMode ? "Select GIF" : "Select Image"));
        }).method_46434(leftCol - 90, 30, 85, 20).method_46431());

        this.widthField = new class_342(this.field_22793, leftCol + 30, 60, 45, 20, class_2561.method_43470("Width"));
        this.heightField = new class_342(this.field_22793, leftCol + 95, 60, 45, 20, class_2561.method_43470("Height"));
        this.method_37063(this.widthField);
        this.method_37063(this.heightField);

        // Resets the size fields to the last measured file size, undoing any hand edits.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Original"), button -> {
            if (originalWidth > 0 && originalHeight > 0) {
                this.widthField.method_1852(String.valueOf(originalWidth));
                this.heightField.method_1852(String.valueOf(originalHeight));
            }
        }).method_46434(leftCol + 145, 60, 50, 20).method_46431());

        // Advanced menu toggle
        this.advancedButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Advanced Settings"), button -> {
            // Flips the flag and reapplies it to the four option buttons so they show or hide
            // together.
            isAdvancedMenuOpen = !isAdvancedMenuOpen;
            updateButtonVisibility();
        }).method_46434(leftCol, 90, 180, 20).method_46431());

        // Advanced Options
        this.ditherButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Dither: " + ditherMode.getName()), button -> {
            // Wraps with modulo, so with three values a click on the last one returns to index 0.
            ditherMode = DitherMode.values()[(ditherMode.ordinal() + 1) % DitherMode.values().length];
            button.method_25355(class_2561.method_43470("Dither: " + ditherMode.getName()));
        }).method_46434(leftCol, 120, 180, 20).method_46431());

        this.matchModeButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Color: " + matchMode.getName()), button -> {
            ColorMatcher.MatchMode[] modes = ColorMatcher.MatchMode.values();
            matchMode = modes[(matchMode.ordinal() + 1) % modes.length];
            button.method_25355(class_2561.method_43470("Color: " + matchMode.getName()));
        }).method_46434(leftCol, 150, 180, 20).method_46431());

        // The starting label reads "Vertical Wall" because flatFloor starts false; each click
        // flips it and relabels.
        this.planeButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Plane: Vertical Wall"), button -> {
            flatFloor = !flatFloor;
            button.method_25355(class_2561.method_43470("Plane: " + (flatFloor ? "Flat Floor" : "Vertical Wall")));
        }).method_46434(leftCol, 180, 180, 20).method_46431());

        this.hologramButton = this.method_37063(class_4185.method_46430(class_2561.method_43470(generateHologram ? "§a[ON] Build GPU Hologram" : "§c[OFF] Build GPU Hologram"), btn -> {
            generateHologram = !generateHologram;
            btn.method_25355(class_2561.method_43470(generateHologram ? "§a[ON] Build GPU Hologram" : "§c[OFF] Build GPU Hologram"));
        }).method_46434(leftCol, 210, 180, 20).method_46431());

        this.generateButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Generate Structure"), button -> {
            // Ignored until a file is chosen and while a build is still running.
            if (selectedImageFile != null && !generating) {
                generateStructure();
            }
        }).method_46434(leftCol, 240, 180, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Undo Last Placement"), button -> {
            // Reports the result in the player's message area; the player null checks keep the
            // click from throwing when no player is present.
            if (PreviewRenderer.undoLastConfirmed()) {
                if (this.field_22787.field_1724 != null) {
                    this.field_22787.field_1724.method_7353(class_2561.method_43470("§eUndid last placement!"), true);
                }
            } else {
                if (this.field_22787.field_1724 != null) {
                    this.field_22787.field_1724.method_7353(class_2561.method_43470("§cNothing to undo!"), true);
                }
            }
        }).method_46434(leftCol, 270, 180, 20).method_46431());

        // Applied once here so the option buttons start hidden while isAdvancedMenuOpen is false.
        updateButtonVisibility();

        // Blocklist right side
        this.searchField = new class_342(this.field_22793, rightCol, 30, 190, 20, class_2561.method_43470("Search Blocks"));
        // The listener uses blockList, which is only assigned further down; it works because the
        // listener runs on text changes, which come after this method finishes.
        this.searchField.method_1863(text -> {
            blockList.updateEntries(text);
        });
        this.method_37063(this.searchField);

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Enable All"), button -> {
            // Emptying the disabled set enables every block; the list is then refreshed with the
            // current search text so the filter is kept.
            BlockSelectionManager.getDisabledBlocks().clear();
            blockList.updateEntries(searchField.method_1882());
        }).method_46434(rightCol, 55, 85, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Disable All"), button -> {
            // Disables every registry block whose method_8389 result is not class_1802.field_8162;
            // those blocks are left untouched.
            class_7923.field_41175.forEach(block -> {
                class_2960 id = class_7923.field_41175.method_10221(block);
                if (block.method_8389() != class_1802.field_8162) {
                    BlockSelectionManager.setEnabled(id, false);
                }
            });
            blockList.updateEntries(searchField.method_1882());
        }).method_46434(rightCol + 90, 55, 85, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Survival"), button -> {
            applyPresetSurvival();
            blockList.updateEntries(searchField.method_1882());
        }).method_46434(rightCol, 80, 85, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Colors"), button -> {
            applyPresetColors();
            blockList.updateEntries(searchField.method_1882());
        }).method_46434(rightCol + 90, 80, 85, 20).method_46431());

        // Sized from field_22790 minus 105 so the list fills the area under the preset buttons.
        this.blockList = new BlockSelectionListWidget(this.field_22787, 190, this.field_22790 - 105, 105, 25);
        this.blockList.method_46421(rightCol);
        this.blockList.updateEntries("");
        this.method_37063(this.blockList);
    }

    /**
     * Gives every eligible block an explicit state, so the preset replaces earlier choices instead
     * of adding to them.
     */
    private void applyPresetSurvival() {
        class_7923.field_41175.forEach(block -> {
            class_2960 id = class_7923.field_41175.method_10221(block);
            if (block.method_8389() == class_1802.field_8162) return;
            String path = id.method_12832();
            // Plain substring matching on the id path, so "iron_bars" and "raw_iron_block" are
            // both disabled by "iron", while "coal_ore" stays enabled because only "coal_block" is
            // listed.
            boolean disable = path.contains("diamond") || path.contains("gold") || path.contains("iron") ||
                    path.contains("emerald") || path.contains("netherite") || path.contains("lapis") ||
                    path.contains("quartz") || path.contains("amethyst") || path.contains("copper") ||
                    path.contains("redstone") || path.contains("coal_block") || path.contains("beacon") ||
                    path.contains("lodestone") || path.contains("sponge") || path.contains("obsidian") ||
                    path.contains("respawn") || path.contains("conduit") || path.contains("shulker") ||
                    path.contains("slime") || path.contains("honey");
            BlockSelectionManager.setEnabled(id, !disable);
        });
    }

    /**
     * Enables only paths with one of five substrings and disables the rest; for example
     * "white_stained_glass_pane" is enabled because it contains "glass".
     */
    private void applyPresetColors() {
        class_7923.field_41175.forEach(block -> {
            class_2960 id = class_7923.field_41175.method_10221(block);
            if (block.method_8389() == class_1802.field_8162) return;
            String path = id.method_12832();
            boolean enable = path.contains("concrete") || path.contains("terracotta") ||
                    path.contains("wool") || path.contains("glass") || path.contains("planks");
            BlockSelectionManager.setEnabled(id, enable);
        });
    }

    /**
     * The null checks let this run even if some option buttons were never created.
     */
    private void updateButtonVisibility() {
        if (this.ditherButton != null) this.ditherButton.field_22764 = isAdvancedMenuOpen;
        if (this.matchModeButton != null) this.matchModeButton.field_22764 = isAdvancedMenuOpen;
        if (this.planeButton != null) this.planeButton.field_22764 = isAdvancedMenuOpen;
        if (this.hologramButton != null) this.hologramButton.field_22764 = isAdvancedMenuOpen;
    }

    /**
     * Reads the size fields, then runs the GIF or image pipeline off-thread and places the result
     * when it completes.
     */
    private void generateStructure() {
        int w = 100;
        int h = 100;
        // Both parses share one try, so width "64" with height "abc" gives w = 64 and h = 100,
        // because h keeps its default when its parse throws.
        try { w = Integer.parseInt(widthField.method_1882()); h = Integer.parseInt(heightField.method_1882()); } catch(Exception e){
            LannoTix.LOGGER.error("Failed parsing w/h: " + e.getMessage());
        }
        // The block selection is saved before processing starts, so the build uses the enabled set
        // shown in the list.
        generating = true;
        BlockSelectionManager.save();

        // The structure is anchored one unit above the player's position, using the offset (0, 1,
        // 0).
        class_2338 origin = this.field_22787.field_1724.method_24515().method_10069(0, 1, 0);

        if (useGifMode) {
            // Completion is handled in thenAccept; every frame comes back as a block grid with its
            // delay.
            GifProcessor.processGifAsync(selectedImageFile, w, h, true, ditherMode, matchMode, true, prog -> progress = prog)
                    .thenAccept(frames -> {
                        LannoTix.LOGGER.info("GIF extraction complete.");
                        // The remaining steps are handed to field_22787.execute instead of running
                        // on the thread that completed the future.
                        this.field_22787.execute(() -> {
                            generating = false;
                            
                            String batchId = PreviewRenderer.reserveBatchId();
                            // The first frame's grid is what gets placed and recorded; an empty
                            // frame list leaves it null.
                            class_2680[][] undoBlocks = frames.isEmpty() ? null : frames.get(0).blocks;

                            if (generateHologram) {
                                LannoTix.LOGGER.info("Baking VBO Arrays for GPU rendering...");
                                // Produces one class_291 per frame; the loop below pairs
                                // vbos.get(i) with frame i's delay, so both lists stay
                                // index-aligned.
                                List<class_291> vbos = GifProcessor.bakeFramesToVBOs(frames, flatFloor, 0.5f);

                                ClientGifRenderer.BakedGif hologif = 
                                    new ClientGifRenderer.BakedGif(batchId, selectedImageFile.getAbsolutePath(), origin, flatFloor, undoBlocks);
                                for (int i = 0; i < frames.size(); ++i) {
                                    hologif.frameVbos.add(vbos.get(i));
                                    hologif.frameDelays.add((long) frames.get(i).delayMs);
                                }
                                ClientGifRenderer.startHologram(hologif);
                                
                                // Places and confirms the first frame through the same
                                // PreviewRenderer calls the non-hologram path uses, but only when
                                // the hologram holds a frame to place.
                                if (hologif.undoFrame != null) {
                                    PreviewRenderer.setPreview(hologif.undoFrame, origin, flatFloor, true);
                                    PreviewRenderer.confirmPlacement();
                                }
                                this.field_22787.field_1724.method_7353(class_2561.method_43470("§aGPU Hologram Started (200+ FPS)!"), true);
                            } else {
                                // For normal GIF placement, just place the first frame as placed blocks
                                PreviewRenderer.setPreview(undoBlocks, origin, flatFloor, false);
                                PreviewRenderer.confirmPlacement();
                                this.field_22787.field_1724.method_7353(class_2561.method_43470("§aStructure Placed!"), true);
                            }
                            // Called only after a build succeeds; on an exception the screen stays
                            // open with generating reset.
                            this.method_25419();
                        });
                    })
                    .exceptionally(ex -> { LannoTix.LOGGER.error("Exception during GIF build: ", ex); generating = false; return null; });
        } else if (loadedImage == null) {
            // No decoded image (a GIF chosen in GIF mode, or an unreadable file): nothing to build.
            generating = false;
        } else {
            // The image is resized to w by h before matching, so each pixel of the resized image
            // becomes one block.
            BufferedImage resized = ImageProcessor.resizeImage(loadedImage, w, h, true);
            ImageProcessor.processImageAsync(resized, ditherMode, matchMode, true, prog -> progress = prog)
                    .thenAccept(blocks -> {
                        this.field_22787.execute(() -> {
                            generating = false;
                            if (generateHologram) {
                                String batchId = PreviewRenderer.reserveBatchId();
                                ClientGifRenderer.BakedGif hologif = 
                                    new ClientGifRenderer.BakedGif(batchId, "ghost", origin, flatFloor, blocks);
                                // A still image is wrapped as a single frame with a 100 ms delay
                                // so it uses the same baking and playback code as a GIF.
                                List<class_291> vbos = GifProcessor.bakeFramesToVBOs(List.of(new GifProcessor.GifFrame(blocks, 100)), flatFloor, 0.5f);
                                hologif.frameVbos.addAll(vbos);
                                hologif.frameDelays.add(100L);
                                ClientGifRenderer.startHologram(hologif);
                                
                                // The hologram path passes true where the plain path passes false;
                                // otherwise both place and confirm the same grid.
                                PreviewRenderer.setPreview(blocks, origin, flatFloor, true);
                                PreviewRenderer.confirmPlacement();
                                this.field_22787.field_1724.method_7353(class_2561.method_43470("§aGPU Hologram Built!"), true);
                            } else {
                                PreviewRenderer.setPreview(blocks, origin, flatFloor, false);
                                PreviewRenderer.confirmPlacement();
                                this.field_22787.field_1724.method_7353(class_2561.method_43470("§aStructure Placed!"), true);
                            }
                            this.method_25419();
                        });
                    })
                    .exceptionally(ex -> { LannoTix.LOGGER.error("Exception during Image build: ", ex); generating = false; return null; });
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // These coordinates line up the "W:" and "H:" labels just left of the two size fields
        // created in method_25426.
        int leftCol = this.field_22789 / 2 - 200;
        int rightCol = this.field_22789 / 2 + 100;
        context.method_25303(this.field_22793, "W:", leftCol + 12, 65, 0xFFFFFF);
        context.method_25303(this.field_22793, "H:", leftCol + 80, 65, 0xFFFFFF);

        if (selectedImageFile != null) {
            context.method_25303(this.field_22793, "Loaded: " + selectedImageFile.getName(), leftCol, 295, 0xAAAAAA);
        }

        if (generating) {
            // Truncates rather than rounds, so a progress of 0.437 shows as 43%.
            context.method_25303(this.field_22793, "Processing: " + (int) (progress * 100) + "%", leftCol, 310, 0x55FF55);
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The fields are tried in a fixed order, search, width, then height; the first one that
        // handles the key, or for which method_20315 returns true, ends the handling, so a key
        // never reaches the fields after it.
        if (this.searchField.method_25404(keyCode, scanCode, modifiers) || this.searchField.method_20315()) return true;
        if (this.widthField.method_25404(keyCode, scanCode, modifiers) || this.widthField.method_20315()) return true;
        if (this.heightField.method_25404(keyCode, scanCode, modifiers) || this.heightField.method_20315()) return true;
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Typed characters follow the same order and stopping rule as key presses, so the same
        // field that takes keys also takes the text.
        if (this.searchField.method_25400(chr, modifiers) || this.searchField.method_20315()) return true;
        if (this.widthField.method_25400(chr, modifiers) || this.widthField.method_20315()) return true;
        if (this.heightField.method_25400(chr, modifiers) || this.heightField.method_20315()) return true;
        return super.method_25400(chr, modifiers);
    }
}
