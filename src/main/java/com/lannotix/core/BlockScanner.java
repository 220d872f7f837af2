/*
 * Builds the colour palette: for each block that passes isBlockValid, it finds one average RGB
 * value and stores it in PaletteCacheManager. Values come from the cache first, then from a
 * bundled block_colors.csv, then from the average of a texture. That texture is the model sprite
 * of block.method_9564(). Each source only fills ids that are still missing. The cache is written
 * back only when at least one block was added. scanBlocks is started on its own thread by the
 * client tick and by the regeneratepalette command.
 */
package com.lannotix.core;

import com.lannotix.LannoTix;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_638;
import net.minecraft.class_776;
import net.minecraft.class_7923;

public class BlockScanner {

        /**
         * With force the cache starts empty, so every valid block is recomputed. Without it, the
         * cache is reloaded from disk and every id already in it is skipped by both passes below.
         */
        public static void scanBlocks(boolean force) {
            LannoTix.LOGGER.info("Scanning block textures...");

            if (force) {
                PaletteCacheManager.clear();
            } else {
                PaletteCacheManager.load();
            }

            class_310 client = class_310.method_1551();
            class_776 renderManager = client.method_1541();
            class_3300 resourceManager = client.method_1478();
            // Counts entries from both passes and decides whether the cache is saved at the end.
            int added = 0;

            // Read pre-calculated block colors from the bundled CSV first
            class_2960 csvId = class_2960.method_60655(LannoTix.MOD_ID, "block_colors.csv");
            // The CSV is looked up as lannotix:block_colors.csv through the resource manager. When
            // it is absent, the scan goes straight to textures.
            Optional<class_3298> csvResource = resourceManager.method_14486(csvId);
            if (csvResource.isPresent()) {
                LannoTix.LOGGER.info("Found pre-calculated vanilla block_colors.csv! Loading perfect color values...");
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(csvResource.get().method_14482()))) {
                    String line;
                    boolean first = true;
                    while ((line = reader.readLine()) != null) {
                        // The first line is always skipped as a header, whatever it holds.
                        if (first) { first = false; continue; }
                        // Rows are split on plain commas, with no quoting. A row with fewer than
                        // four fields is ignored, and any fields past the fourth are unused.
                        String[] parts = line.split(",");
                        if (parts.length >= 4) {
                            String blockName = parts[0];
                            // A value that isn't a number throws NumberFormatException, which ends
                            // the whole CSV pass in the catch below. Rows added before it stay in
                            // the cache and the texture pass still runs.
                            float r = Float.parseFloat(parts[1]);
                            float g = Float.parseFloat(parts[2]);
                            float b = Float.parseFloat(parts[3]);

                            // Names always go under the minecraft namespace, so a row
                            // "stone,125.2,125.4,125.7" targets minecraft:stone. Names not found
                            // in the registry are skipped.
                            class_2960 blockId = class_2960.method_60655("minecraft", blockName);
                            if (class_7923.field_41175.method_10250(blockId)) {
                                class_2248 blockObj = class_7923.field_41175.method_10223(blockId);
                                // A block already cached, from disk or from an earlier CSV row,
                                // keeps its value, so only the first of several duplicate rows
                                // counts.
                                if (isBlockValid(blockObj, blockId, client) && !PaletteCacheManager.getCache().containsKey(blockId)) {
                                    // Floats are truncated, not rounded, so 125.7 becomes 125. No
                                    // clamping is done, so values outside 0..255 pass through as
                                    // given.
                                    PaletteCacheManager.put(blockId, new int[]{(int) r, (int) g, (int) b});
                                    added++;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LannoTix.LOGGER.error("Failed to read pre-calculated block_colors.csv", e);
                }
            }

            // This second pass walks every registered block, covering any that the CSV or the
            // cache did not supply, including ids outside the minecraft namespace.
            for (class_2248 block : class_7923.field_41175) {
                class_2960 id = class_7923.field_41175.method_10221(block);

                if (!isBlockValid(block, id, client) || PaletteCacheManager.getCache().containsKey(id)) {
                    continue;
                }

                class_2680 state = block.method_9564();

                try {
                    // All per-block work sits in one try, so an exception for one block is logged
                    // with its id and the loop moves on to the next.
                    class_1087 model = renderManager.method_3349(state);

                    if (model != null) {
                        // Only the one sprite from method_4711() is sampled.
                        class_1058 sprite = model.method_4711();

                        if (sprite != null && sprite.method_45851() != null) {
                            class_2960 spriteId = sprite.method_45851().method_45816();
                            // Turns the sprite id into a texture file id: "minecraft:block/stone"
                            // becomes "minecraft:textures/block/stone.png".
                            class_2960 texturePath = class_2960.method_60655(
                                    spriteId.method_12836(), "textures/" + spriteId.method_12832() + ".png"
                            );

                            Optional<class_3298> resource = resourceManager.method_14486(texturePath);

                            if (resource.isPresent()) {
                                try (InputStream is = resource.get().method_14482()) {
                                    // ImageIO.read returns null when no reader can decode the
                                    // stream, and that block is then left out.
                                    BufferedImage image = ImageIO.read(is);
                                    if (image != null) {
                                        int[] avg = getAverageRGB(image);
                                        if (avg != null) {
                                            PaletteCacheManager.put(id, avg);
                                            added++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LannoTix.LOGGER.error("Error scanning block " + id, e);
                }
            }

            // Saving only when added is positive keeps an unchanged cache from being rewritten.
            if (added > 0) {
                PaletteCacheManager.save();
                LannoTix.LOGGER.info("Added {} new blocks to color palette cache.", added);
            } else {
                LannoTix.LOGGER.info("Palette cache is up to date.");
            }
        }

        /**
         * Averages every pixel whose alpha is above 50 and ignores the rest. The sums are long, so
         * adding up many pixels does not overflow an int. For pixels (255,0,0), (0,0,255) and a
         * third with alpha 0, the result is (127,0,127), because 255 / 2 is truncated.
         */
        private static int[] getAverageRGB(BufferedImage image) {
            long r = 0, g = 0, b = 0;
            int count = 0;

            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    int argb = image.getRGB(x, y);
                    int a = (argb >> 24) & 0xFF;
                    if (a > 50) { // Ignore transparent parts of the texture
                        r += (argb >> 16) & 0xFF;
                        g += (argb >> 8) & 0xFF;
                        b += argb & 0xFF;
                        count++;
                    }
                }
            }

            // A texture with no pixel above the alpha cut gives null, and scanBlocks then stores
            // nothing for that block.
            if (count == 0) return null;
            return new int[]{(int) (r / count), (int) (g / count), (int) (b / count)};
        }

    /**
     * Public, and used by both scan passes; a block rejected here gets no palette entry. The tests
     * run in order: three excluded blocks, then substrings of id.method_12832(), then state, world
     * and item tests.
     */
    public static boolean isBlockValid(class_2248 block, class_2960 id, class_310 client) {
        // These three blocks are rejected by identity before any name test.
        if (block == class_2246.field_10124 || block == class_2246.field_10543 || block == class_2246.field_10243) return false;

        String p = id.method_12832();
        // Matching is by substring, so "sand" also rejects sandstone; "light" spares the light_
        // colours such as light_gray_wool. Only "dirt" is compared exactly, so coarse_dirt is not
        // caught by it.
        if (p.contains("water") || p.contains("lava") || p.contains("fire") ||
                p.contains("grass") || p.contains("leaves") || p.contains("glass") || p.contains("bed") ||
                p.contains("door") || p.contains("trapdoor") || p.contains("slab") || p.contains("stair") ||
                p.contains("wall") || p.contains("fence") || p.contains("sugar") || p.contains("kelp") ||
                p.contains("flower") || p.contains("coral") || p.contains("piston") || p.contains("redstone") ||
                p.contains("torch") || p.contains("candle") || p.contains("lantern") || p.contains("rail") ||
                p.contains("carpet") || p.contains("sign") || p.contains("banner") || p.contains("shulker") ||
                p.contains("head") || p.contains("chest") || p.contains("bell") || p.contains("campfire") ||
                p.contains("sapling") || p.contains("mushroom") || p.contains("vine") || p.contains("web") ||
                p.contains("button") || p.contains("pressure_plate") || p.contains("lever") || p.contains("hopper") ||
                p.contains("repeater") || p.contains("comparator") || p.contains("daylight_detector") ||
                p.contains("scaffolding") || p.contains("chain") || p.contains("end_rod") || p.contains("chorus") ||
                p.contains("anvil") || p.contains("brewing_stand") || p.contains("cauldron") || p.contains("conduit") ||
                p.contains("beacon") || p.contains("spawner") || p.contains("farmland") || p.contains("dirt_path") ||
                p.contains("snow") || p.contains("ice") || p.contains("portal") || p.contains("gateway") ||
                p.contains("structure") || p.contains("jigsaw") || p.contains("command") || p.contains("barrier") ||
                (p.contains("light") && !p.startsWith("light_")) ||  p.contains("cake") || p.contains("pickle") || p.contains("amethyst") ||
                p.contains("cluster") || p.contains("bud") || p.contains("dripstone") || p.contains("glow") ||
                p.contains("lichen") || p.contains("tnt") || p.contains("stonecutter") ||
                p.contains("crafting_table") || p.contains("furnace") || p.contains("dispenser") ||
                p.contains("dropper") || p.contains("observer") || p.contains("target") || p.contains("loom") ||
                p.contains("cartography_table") || p.contains("fletching_table") || p.contains("smithing_table") ||
                p.contains("grindstone") || p.contains("smoker") || p.contains("blast_furnace") || p.contains("barrel") ||
                p.contains("beehive") || p.contains("bee_nest") || p.contains("composter") || p.contains("jukebox") ||
                p.contains("note_block") || p.contains("bookshelf") || p.contains("chiseled") || p.contains("cracked") ||
                p.contains("infested") || p.contains("magma") || p.contains("bone_block") || p.contains("pillar") ||
                p.contains("basalt") || p.contains("ore") || p.contains("raw_") || p.contains("log") ||
                p.contains("wood") || p.contains("stem") || p.contains("hyphae") || p.contains("pumpkin") ||
                p.contains("melon") || p.contains("hay_block") || p.contains("sponge") || p.equals("dirt") ||
                p.contains("podzol") || p.contains("mycelium") || p.contains("nylium") ||
                p.contains("roots") || p.contains("respawn_anchor") || p.contains("crying_obsidian") ||
                p.contains("gilded_blackstone") || p.contains("deepslate_") || p.contains("copper") || p.contains("exposed") ||
                p.contains("weathered") || p.contains("oxidized") || p.contains("waxed") || p.contains("glazed") ||
                p.contains("respawn") || p.contains("sand") || p.contains("gravel") || p.contains("powder")) {
            return false;
        }

        // The remaining state tests use only the state from method_9564(); other states of the
        // block are not looked at.
        class_2680 state = block.method_9564();
        if (state.method_31709()) return false;
        // This check is skipped while client.field_1687 is null, so an early scan can accept
        // blocks that a later one rejects.
        // Read once, since a scan thread may see the world go when the player leaves.
        class_638 world = client.field_1687;
        // The test uses the one fixed position class_2338.field_10980 for every block.
        if (world != null && !state.method_26216(world, class_2338.field_10980)) return false;
        // The last test rejects a block whose method_8389() is class_1802.field_8162; a block that
        // reaches the end returns true.
        if (block.method_8389() == class_1802.field_8162) return false;

        return true;
    }
}
