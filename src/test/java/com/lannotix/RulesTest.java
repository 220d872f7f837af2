/*
 * Checks the mod's core rules by calling them directly: colour matching under each mode, disabled
 * blocks and replacements, dithering, resizing, GIF frames and deltas, grid flips and turns, block
 * validity, the replace command and the undo history. The matching, dithering and GIF checks
 * depend on one static palette of three wool colours, which reset refills before every test along
 * with the static disabled set and replacement map. Because of this, edits to those three do not
 * carry from one test to the next. Expected cells are built with state, and array results are
 * compared through deepToString, per-cell lookups or counts.
 */
package com.lannotix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannotix.commands.LannoTixCommand;
import com.lannotix.core.BlockScanner;
import com.lannotix.core.BlockSelectionManager;
import com.lannotix.core.ColorMatcher;
import com.lannotix.core.ColorMatcher.MatchMode;
import com.lannotix.core.DitherMode;
import com.lannotix.core.GifProcessor;
import com.lannotix.core.ImageProcessor;
import com.lannotix.core.PaletteCacheManager;
import com.lannotix.placement.HologramMover;
import com.lannotix.placement.PreviewRenderer;
import com.lannotix.placement.StructurePlacer;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on, called directly. */
class RulesTest {
    /**
     * Three palette ids. Reset gives them white (255,255,255), black (0,0,0) and red (200,0,0),
     * which are the only colours the matching tests can pick from.
     */
    static final class_2960 WHITE = id("white_wool"), BLACK = id("black_wool"), RED = id("red_wool");

    /**
     * Builds an id in the minecraft namespace from a bare path such as white_wool.
     */
    static class_2960 id(String path) {
        return class_2960.method_60655("minecraft", path);
    }

    /**
     * Turns an id into the class_2680 value that expected cells are written with. The block arrays
     * returned by the code under test are compared against these values.
     */
    static class_2680 state(class_2960 id) {
        return class_7923.field_41175.method_10223(id).method_9564();
    }

    /**
     * The disabled set, replacement map and palette cache are static. They are emptied first and
     * the palette is then refilled with exactly the three wool colours, so a test that edits them
     * affects only itself.
     */
    @BeforeEach
    void reset() {
        BlockSelectionManager.getDisabledBlocks().clear();
        ColorMatcher.blockReplacements.clear();
        PaletteCacheManager.clear();
        PaletteCacheManager.put(WHITE, new int[]{255, 255, 255});
        PaletteCacheManager.put(BLACK, new int[]{0, 0, 0});
        PaletteCacheManager.put(RED, new int[]{200, 0, 0});
    }

    @Test
    void eachColourModeHasItsOwnDistance() {
        Map<class_2960, int[]> palette = Map.of(id("a"), new int[]{130, 100, 200}, id("b"), new int[]{112, 112, 188}, id("c"), new int[]{82, 92, 192});
        // The target is (100,100,200). Manhattan sums give a 30, b 36 and c 34, so MANHATTAN picks
        // a. Squared sums give a 900, b 432 and c 452, and FAST is expected to follow them with b.
        // Neither sum picks c, so ACCURATE is expected to measure distance some other way.
        int rgb = (100 << 16) | (100 << 8) | 200;
        assertEquals(id("a"), ColorMatcher.findBestBlock(rgb, MatchMode.MANHATTAN, palette));
        assertEquals(id("b"), ColorMatcher.findBestBlock(rgb, MatchMode.FAST, palette));
        assertEquals(id("c"), ColorMatcher.findBestBlock(rgb, MatchMode.ACCURATE, palette));
    }

    @Test
    void disabledBlocksAndReplacementsShapeTheMatch() {
        Map<class_2960, int[]> palette = PaletteCacheManager.getCache();
        // 0xF0C0C0 is (240,192,192). Squared distances are white 8163, red 75328 and black 131328,
        // so with white disabled, red wins the match.
        BlockSelectionManager.setEnabled(WHITE, false);
        assertEquals(RED, ColorMatcher.findBestBlock(0xF0C0C0, MatchMode.FAST, palette));
        // A replacement is expected to be used only when its target is usable. White is disabled,
        // so red stays.
        ColorMatcher.blockReplacements.put(RED, WHITE);
        assertEquals(RED, ColorMatcher.findBestBlock(0xF0C0C0, MatchMode.FAST, palette), "a disabled replacement is not used");
        ColorMatcher.blockReplacements.put(RED, id("glass"));
        assertEquals(RED, ColorMatcher.findBestBlock(0xF0C0C0, MatchMode.FAST, palette), "a replacement with no colour is not used");
        // Black is enabled and has a colour, so the red match is swapped for black even though
        // black lies farther from the target.
        ColorMatcher.blockReplacements.put(RED, BLACK);
        assertEquals(BLACK, ColorMatcher.findBestBlock(0xF0C0C0, MatchMode.FAST, palette));
        // With all three palette entries disabled there is no candidate, and the result is
        // expected to be null rather than an exception.
        BlockSelectionManager.setEnabled(RED, false);
        BlockSelectionManager.setEnabled(BLACK, false);
        assertNull(ColorMatcher.findBestBlock(0xF0C0C0, MatchMode.MANHATTAN, palette));
    }

    /**
     * Solid w by h TYPE_INT_RGB image of a single colour, used as input for the image and resize
     * tests.
     */
    static BufferedImage filled(int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) image.setRGB(x, y, rgb);
        return image;
    }

    /**
     * Tallies how often each state occurs across every cell, so a result can be checked without
     * fixing where each block lands.
     */
    static Map<class_2680, Integer> count(class_2680[][] blocks) {
        Map<class_2680, Integer> counts = new HashMap<>();
        for (class_2680[] column : blocks) for (class_2680 s : column) counts.merge(s, 1, Integer::sum);
        return counts;
    }

    @Test
    void ditheringSpreadsTheError() {
        // Red is dropped because grey (128,128,128) lies nearer to it (37952) than to white
        // (48387) or black (49152). With only white and black left, undithered grey goes to white,
        // since 127 beats 128 on every channel.
        PaletteCacheManager.getCache().remove(RED);
        BufferedImage grey = filled(8, 8, 0x808080);
        Map<class_2680, Integer> none = count(ImageProcessor.processImageAsync(grey, DitherMode.NONE, MatchMode.FAST, true, null).join());
        assertEquals(Map.of(state(WHITE), 64), none);
        Map<class_2680, Integer> floyd = count(ImageProcessor.processImageAsync(grey, DitherMode.FLOYD_STEINBERG, MatchMode.FAST, true, null).join());
        // Floyd-Steinberg carries each cell's error to its neighbours, so the 64 cells are
        // expected to split roughly evenly: between 28 and 36 white and at least 28 black.
        assertTrue(floyd.get(state(WHITE)) >= 28 && floyd.get(state(WHITE)) <= 36 && floyd.get(state(BLACK)) >= 28, floyd.toString());
        Map<class_2680, Integer> ordered = count(ImageProcessor.processImageAsync(grey, DitherMode.ORDERED, MatchMode.FAST, true, null).join());
        // Ordered dithering is expected to turn exactly half of the 64 cells black, with no spread
        // allowed.
        assertEquals(32, ordered.get(state(BLACK)), ordered.toString());

        // Replacements are expected to hold under dithering too: each of the 16 white cells comes
        // back black.
        ColorMatcher.blockReplacements.put(WHITE, BLACK);
        Map<class_2680, Integer> replaced = count(ImageProcessor.processImageAsync(filled(4, 4, 0xFFFFFF), DitherMode.FLOYD_STEINBERG, MatchMode.FAST, true, null).join());
        assertEquals(Map.of(state(BLACK), 16), replaced);
    }

    @Test
    void resizeFitsTheBoxOnlyWhenKeepingAspect() {
        // Keeping aspect, 200 by 100 in a 64 by 64 box scales by min(64/200, 64/100) = 0.32,
        // giving 64 by 32. The tall image mirrors this to 32 by 64. Without keeping aspect, both
        // sides fill the box.
        BufferedImage wide = filled(200, 100, 0);
        BufferedImage kept = ImageProcessor.resizeImage(wide, 64, 64, true);
        assertEquals(List.of(64, 32), List.of(kept.getWidth(), kept.getHeight()));
        BufferedImage tall = ImageProcessor.resizeImage(filled(100, 200, 0), 64, 64, true);
        assertEquals(List.of(32, 64), List.of(tall.getWidth(), tall.getHeight()));
        BufferedImage stretched = ImageProcessor.resizeImage(wide, 64, 64, false);
        assertEquals(List.of(64, 64), List.of(stretched.getWidth(), stretched.getHeight()));
    }

    @Test
    void gifFramesFollowOffsetsDelaysAndDisposal(@TempDir Path dir) throws Exception {
        // Delays of 5, 0 and 3 hundredths are given. The first frame, 2 by 2 white, is restored to
        // background afterwards, and the next two each add a single pixel.
        int w = 0xFFFFFF, r = 0xC80000;
        Path gif = GameRun.gif(dir.resolve("a.gif"), new GameRun.Frame(new int[][]{{w, w}, {w, w}}, 0, 0, 5, "restoreToBackgroundColor"),
                new GameRun.Frame(new int[][]{{r}}, 1, 1, 0, "none"), new GameRun.Frame(new int[][]{{w}}, 0, 0, 3, "none"));
        List<GifProcessor.GifFrame> frames = GifProcessor.processGifAsync(gif.toFile(), 2, 2, true, DitherMode.NONE, MatchMode.FAST, true, p -> { }).join();
        // GIF delays count hundredths of a second, so 5 and 3 become 50 and 30 ms. The zero delay
        // is expected to come back as 100 ms.
        assertEquals(List.of(50, 100, 30), frames.stream().map(f -> f.delayMs).toList());
        assertEquals(state(WHITE), frames.get(0).blocks[1][0]);
        // After the first frame is restored to background, the cells the red pixel does not cover
        // are expected to match black, with red at [1][1].
        assertEquals(List.of(state(BLACK), state(BLACK), state(RED)), List.of(frames.get(1).blocks[0][0], frames.get(1).blocks[1][0], frames.get(1).blocks[1][1]));
        // The second frame's disposal is none, so the third paints white at [0][0] over its result
        // and leaves the black and red cells in place.
        assertEquals(List.of(state(WHITE), state(BLACK), state(RED)), List.of(frames.get(2).blocks[0][0], frames.get(2).blocks[1][0], frames.get(2).blocks[1][1]));
    }

    @Test
    void deltasListOnlyTheCellsThatChanged() {
        class_2680 air = class_2246.field_10124.method_9564();
        List<GifProcessor.GifFrame> frames = List.of(new GifProcessor.GifFrame(new class_2680[][]{{state(WHITE), air}}, 10),
                new GifProcessor.GifFrame(new class_2680[][]{{state(WHITE), state(RED)}}, 20),
                new GifProcessor.GifFrame(new class_2680[][]{{state(WHITE), state(RED)}}, 30));
        // The first delta lists every non-air cell of frame 0 and leaves out the air cell. Later
        // deltas list only the cells that differ from the previous frame. A frame with no change
        // still yields an empty delta that carries its own delay.
        List<GifProcessor.GifDelta> deltas = GifProcessor.computeDeltas(frames);
        assertEquals(List.of("0,0 " + state(WHITE)), describe(deltas.get(0)));
        assertEquals(List.of("0,1 " + state(RED)), describe(deltas.get(1)));
        assertEquals(List.of(), describe(deltas.get(2)));
        assertEquals(30, deltas.get(2).delayMs);
    }

    /**
     * Prints each update as outer index, inner index and state, so the cell at [0][1] reads 0,1.
     */
    static List<String> describe(GifProcessor.GifDelta delta) {
        return delta.updates.stream().map(u -> u.x + "," + u.y + " " + u.state).toList();
    }

    @Test
    void transformArrayFlipsThenTurns() {
        class_2680 a = state(WHITE), b = state(BLACK), c = state(RED), d = state(id("stone"));
        // Three outer rows of two cells each. Results go through deepToString because arrays
        // compare by identity, not by content.
        class_2680[][] src = {{a, b}, {c, d}, {a, a}};
        // With no turn and no flip, the same array instance is expected back, not a copy.
        assertSame(src, HologramMover.transformArray(src, 0f, false, false, true));
        // The first flag reverses the outer order, and the second reverses the cells within each
        // row.
        assertEquals(Arrays.deepToString(new class_2680[][]{{a, a}, {c, d}, {a, b}}), Arrays.deepToString(HologramMover.transformArray(src, 0f, true, false, true)));
        assertEquals(Arrays.deepToString(new class_2680[][]{{b, a}, {d, c}, {a, a}}), Arrays.deepToString(HologramMover.transformArray(src, 0f, false, true, true)));
        // A quarter turn either way changes the shape from 3 by 2 to 2 by 3. At 90 degrees the
        // first new row reads down the first column: a, c, a.
        assertEquals(Arrays.deepToString(new class_2680[][]{{a, c, a}, {a, d, b}}), Arrays.deepToString(HologramMover.transformArray(src, 90f, false, false, true)));
        assertEquals(Arrays.deepToString(new class_2680[][]{{b, d, a}, {a, c, a}}), Arrays.deepToString(HologramMover.transformArray(src, -90f, false, false, true)));
    }

    @Test
    void onlyPlainFullBlocksWithItemsAreValid() {
        class_310 client = new class_310();
        assertTrue(BlockScanner.isBlockValid(class_7923.field_41175.method_10223(id("stone")), id("stone"), client));
        assertTrue(BlockScanner.isBlockValid(class_7923.field_41175.method_10223(id("glass")), id("stone"), client), "no world: opacity is not checked");
        client.field_1687 = new class_638(new class_3218());
        // With a world set, each of these five is expected to be rejected. Its name is the
        // assertion message, so a failure says which one.
        for (String rejected : new String[]{"air", "cave_air", "iron_ore", "chest", "water"}) {
            assertFalse(BlockScanner.isBlockValid(class_7923.field_41175.method_10223(id(rejected)), id(rejected), client), rejected);
        }
        assertTrue(BlockScanner.isBlockValid(class_7923.field_41175.method_10223(id("light_gray_wool")), id("light_gray_wool"), client));
        // The same arguments that passed without a world are now expected to fail.
        assertFalse(BlockScanner.isBlockValid(class_7923.field_41175.method_10223(id("glass")), id("stone"), client));
    }

    @Test
    void replaceCommandTakesIdsWithOrWithoutNamespaceAndRejectsInvalidOnes() throws Exception {
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        List<String> said = new ArrayList<>();
        FabricClientCommandSource source = new FabricClientCommandSource() {
            @Override public void sendFeedback(class_2561 message) { said.add(message.getString()); }

            @Override public void sendError(class_2561 message) { said.add("error " + message.getString()); }
        };
        // Register adds a listener to the static EVENT. The test then hands every registered
        // listener its own dispatcher, which builds the command tree there.
        LannoTixCommand.register();
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(l -> l.register(dispatcher, new class_7157()));
        // An uppercase id and an id with invalid characters both fail while parsing, so the
        // command body never runs: nothing is said and no replacement is stored.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("lannotix replace White_Wool black_wool", source));
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("lannotix replace white_wool bad:id!", source));
        assertTrue(said.isEmpty() && ColorMatcher.blockReplacements.isEmpty());
        // A bare path and a namespaced id are both accepted, leaving the single pair white to
        // black.
        dispatcher.execute("lannotix replace white_wool minecraft:black_wool", source);
        assertEquals(Map.of(WHITE, BLACK), ColorMatcher.blockReplacements);
    }

    @Test
    void aNewBuildKeepsTheUndoStillQueued() {
        // A client with a server, a client world over its overworld and a player, so placed blocks
        // can be read back from client.server.overworld.
        class_310 client = new class_310();
        client.server = new MinecraftServer();
        client.field_1687 = new class_638(client.server.overworld);
        client.field_1724 = new class_746(client.field_1687);
        PreviewRenderer.setPreview(new class_2680[][]{{state(WHITE)}}, new class_2338(0, 65, 0), false, false);
        // One tick carries out the confirmed build. The undo that follows is expected to be
        // queued, not yet carried out.
        PreviewRenderer.confirmPlacement();
        StructurePlacer.tick();
        assertTrue(PreviewRenderer.undoLastConfirmed());
        // Confirming a new build before another tick must keep that queued undo. The next tick is
        // expected to clear (0,65,0) and place black at (2,65,0).
        PreviewRenderer.setPreview(new class_2680[][]{{state(BLACK)}}, new class_2338(2, 65, 0), false, false);
        PreviewRenderer.confirmPlacement();
        StructurePlacer.tick();
        assertTrue(client.server.overworld.method_8320(new class_2338(0, 65, 0)).method_26215(), "the undone build is gone");
        assertSame(state(BLACK), client.server.overworld.method_8320(new class_2338(2, 65, 0)));
    }

    @Test
    void undoHistoryKeepsTheLastTen() {
        // No world or tick is set up. The test checks only the bookkeeping of confirm and undo.
        new class_310();
        for (int i = 0; i < 11; i++) {
            PreviewRenderer.setPreview(new class_2680[][]{{state(WHITE)}}, new class_2338(i, 0, 0), false, false);
            PreviewRenderer.confirmPlacement();
        }
        List<Integer> undone = new ArrayList<>();
        // peekLastConfirmed is expected to leave the entry in place, so each step reads the origin
        // x and only then undoes it.
        while (PreviewRenderer.peekLastConfirmed() != null) {
            undone.add(PreviewRenderer.peekLastConfirmed().origin.method_10263());
            assertTrue(PreviewRenderer.undoLastConfirmed());
        }
        // Eleven builds at x 0 to 10 leave ten undoable, newest first. The oldest, at x 0, has
        // been dropped, and undo on an empty history returns false.
        assertEquals(List.of(10, 9, 8, 7, 6, 5, 4, 3, 2, 1), undone);
        assertFalse(PreviewRenderer.undoLastConfirmed());
    }
}
