/*
 * Plays each user-facing job of the mod in its own game process, driven by GameRun from a
 * temporary game folder. It checks the printed messages, the screen and HUD dumps, the render
 * buffers, the block dumps and the JSON files the mod writes under config/lannotix. Helpers write
 * input images and config files before a run and read the palette file after it. Scripts are built
 * by joining shared line arrays with lines of the test's own. SELECT opens the control panel and
 * picks art.png, and PICK_UP also generates the build and picks it up by sneak-scroll with a chain
 * held.
 */
package com.lannotix;

import static com.lannotix.GameRun.png;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job of the mod, played in the stand-in game as its users play it. */
class JobsTest {
    static final int WHITE = 0xE9ECEC, BLACK = 0x141519, RED = 0xA02722;
    /**
     * wait 20 comes first so the game has ticked, and filled its palette, before the panel opens.
     */
    static final String[] SELECT = {"wait 20", "key O", "click Select Image", "click art.png"};
    static final String HOLOGRAM = "click [OFF] Build GPU Hologram";
    /**
     * Built from SELECT when the class loads, so the same four lines run first.
     */
    static final String[] PICK_UP = lines(SELECT, "click Generate Structure", "wait 20", "hold chain", "sneak on", "scroll 1");

    @TempDir
    Path dir;

    /**
     * Each test writes its image to the same name, art.png, which SELECT clicks.
     */
    Path art(int[]... rows) throws Exception {
        return png(dir.resolve("PixelImages/art.png"), rows);
    }

    /**
     * The mod keeps its files in the game folder's config/lannotix, the paths
     * BlockSelectionManager and PaletteCacheManager build from the config directory.
     */
    Path config(String name) {
        return dir.resolve("config/lannotix/" + name);
    }

    void write(String name, String content) throws Exception {
        Files.createDirectories(config(name).getParent());
        Files.writeString(config(name), content);
    }

    JsonObject palette() throws Exception {
        return JsonParser.parseString(Files.readString(config("palette_cache.json"))).getAsJsonObject();
    }

    /**
     * Joins the arrays in order, first and then more; calls can nest to join three parts, as the
     * replace tests do.
     */
    static String[] lines(String[] first, String... more) {
        return Stream.concat(Stream.of(first), Stream.of(more)).toArray(String[]::new);
    }

    @Test
    void modStartDeletesTheLegacyGifFile() throws Exception {
        // An empty JSON array is enough, since the test only checks that the file is gone after
        // start.
        write("active_gifs.json", "[]");
        String out = GameRun.play(dir);
        assertTrue(out.contains("LannoTix Initialized!"), out);
        assertFalse(Files.exists(config("active_gifs.json")));
    }

    @Test
    void clientStartLoadsPaletteAndSelectionAndBindsO() throws Exception {
        // black_wool is given white's colour and stone is disabled, so the log count and the panel
        // row show that both files were read at start.
        write("palette_cache.json", "{\"minecraft:black_wool\": [233, 236, 236]}");
        write("disabled_blocks.json", "[\"minecraft:stone\"]");
        String out = GameRun.play(dir, "key O", "screen");
        assertTrue(out.contains("Client Initialized!") && out.contains("Loaded 1 palette colors"), out);
        assertTrue(out.contains("[screen] Voxelmatica Control Panel"), out);
        // The exact positions tie the stone label, its item icon and the red Disabled button to
        // one row of the panel.
        assertTrue(out.contains("text \"stone\" at 487,115\n  item \"\" at 462,111 16x16\n  button \"§cDisabled\""), out);
    }

    @Test
    void firstTickFillsThePaletteFromTheTableAndTextures() throws Exception {
        // No image is needed; twenty ticks fill the palette and save it, and palette() then reads
        // the file.
        String out = GameRun.play(dir, "wait 20");
        assertTrue(out.contains("Added 71 new blocks to color palette cache."), out);
        JsonObject palette = palette();
        assertEquals("[233,236,236]", palette.get("minecraft:white_wool").toString());
        assertEquals("[89,109,45]", palette.get("minecraft:moss_block").toString());
        assertEquals("[142,142,134]", palette.get("minecraft:light_gray_wool").toString());
        // Glass and air must stay out of the palette.
        assertFalse(palette.has("minecraft:glass") || palette.has("minecraft:air"));
    }

    @Test
    void reloadPaletteReadsTheFileAgain() throws Exception {
        art(new int[]{WHITE});
        try (GameRun game = new GameRun(dir)) {
            // The game fills its palette first. The file is then overwritten while the game runs,
            // so only the reload command can bring in black_wool's new colour.
            game.run("wait 20");
            write("palette_cache.json", "{\"minecraft:black_wool\": [233, 236, 236]}");
            assertTrue(game.run("/lannotix reloadpalette").contains("[feedback] §a[LannoTix] Palette reloaded from disk."));
            String out = game.run(lines(SELECT, "click Generate Structure", "wait 20", "blocks 0 65 0 0 65 0"));
            // After the reload the file's single entry, black_wool, is the whole palette, so the
            // white pixel must build it.
            assertTrue(out.contains("0 65 0 minecraft:black_wool"), out);
            game.quit();
        }
    }

    @Test
    void regeneratePaletteClearsAndRescans() throws Exception {
        write("palette_cache.json", "{\"minecraft:white_wool\": [1, 2, 3]}");
        // The wrong colour in the file for white_wool must be replaced by the rescanned
        // [233,236,236] after the command and twenty more ticks.
        String out = GameRun.play(dir, "wait 20", "/lannotix regeneratepalette", "wait 20");
        assertTrue(out.contains("[feedback] §6[LannoTix] Forcing palette regeneration..."), out);
        assertEquals("[233,236,236]", palette().get("minecraft:white_wool").toString());
    }

    @Test
    void replaceBuildsTheOtherBlock() throws Exception {
        art(new int[]{WHITE, WHITE});
        // The replace command runs before the panel opens; the target id here carries the
        // minecraft: prefix, while the next test passes both ids bare.
        String out = GameRun.play(dir, lines(new String[]{"/lannotix replace white_wool minecraft:black_wool"},
                lines(SELECT, "click Generate Structure", "wait 20", "blocks 0 65 0 1 65 0")));
        assertTrue(out.contains("[feedback] §a[LannoTix] Future structures will generate black_wool instead of white_wool."), out);
        // Both pixels must come out as black_wool, so the replacement applies to every pixel, not
        // only the first.
        assertTrue(out.contains("0 65 0 minecraft:black_wool\n  1 65 0 minecraft:black_wool"), out);
    }

    @Test
    void replaceClearEndsTheReplacements() throws Exception {
        art(new int[]{WHITE});
        // After replace clear, the white pixel must be built as white_wool again.
        String out = GameRun.play(dir, lines(new String[]{"/lannotix replace white_wool black_wool", "/lannotix replace clear"},
                lines(SELECT, "click Generate Structure", "wait 20", "blocks 0 65 0 0 65 0")));
        assertTrue(out.contains("[feedback] §a[LannoTix] Cleared all block replacements."), out);
        assertTrue(out.contains("0 65 0 minecraft:white_wool"), out);
    }

    @Test
    void controlPanelPicksFilesAndSizes() throws Exception {
        // A single 4x2 frame, so the panel's size fields should fill with 4 and 2 when the GIF is
        // picked.
        GameRun.gif(dir.resolve("PixelGifs/anim.gif"), new GameRun.Frame(new int[][]{{WHITE, RED, WHITE, RED}, {RED, RED, RED, RED}}, 0, 0, 10, "none"));
        try (GameRun game = new GameRun(dir)) {
            // The mode button shows the current mode, and clicking Mode: Image switches to GIF,
            // which shows Select GIF.
            String out = game.run("key O", "click Mode: Image", "click Select GIF", "screen");
            assertTrue(out.contains("[screen] Select a GIF from PixelGifs Folder") && out.contains("button \"anim.gif\""), out);
            out = game.run("click anim.gif", "screen");
            assertTrue(out.contains("field \"4\" at 257,60") && out.contains("field \"2\" at 322,60") && out.contains("\"Select GIF\""), out);
            // Clicks inside the width field at 257,60, erases the 4 and types 9.
            out = game.run("click 260 65", "key BACKSPACE", "type 9", "screen");
            assertTrue(out.contains("field \"9\" at 257,60"), out);
            // Original restores the width to the file's 4, and the advanced panel must show the
            // defaults: no dither, Manhattan matching, vertical wall and hologram off.
            out = game.run("click Original", "click Advanced Settings", "screen");
            assertTrue(out.contains("field \"4\" at 257,60") && out.contains("Dither: None") && out.contains("Color: Manhattan")
                    && out.contains("Plane: Vertical Wall") && out.contains("§c[OFF] Build GPU Hologram"), out);
            // Switching back to image mode with PixelImages not yet created must show the
            // empty-folder message, and Cancel returns to the panel.
            out = game.run("click Mode: GIF", "click Select Image", "screen");
            assertTrue(out.contains("No images found in .minecraft/PixelImages/"), out);
            out = game.run("click Cancel", "screen");
            assertTrue(out.contains("[screen] Voxelmatica Control Panel"), out);
            art(new int[]{WHITE});
            // A Generate Structure click before any image is picked, followed by a normal pick and
            // build, must still place white_wool.
            out = game.run("wait 20", "click Generate Structure", "click Select Image", "click art.png", "click Generate Structure",
                    "wait 20", "blocks 0 65 0 0 65 0");
            assertTrue(out.contains("0 65 0 minecraft:white_wool"), out);
            game.quit();
        }
    }

    @Test
    void disabledBlockIsNeverBuilt() throws Exception {
        art(new int[]{WHITE});
        // Clicks at 500,40, types white_wool and clicks its Enabled button; the screen dump must
        // then show the button as Disabled.
        String out = GameRun.play(dir, lines(SELECT, "click 500 40", "type white_wool", "click Enabled", "screen",
                "click Generate Structure", "wait 20", "blocks 0 65 0 0 65 0"));
        assertTrue(out.contains("button \"§cDisabled\"") && !out.contains("button \"§aEnabled\""), out);
        // With white_wool disabled, the white pixel is built as quartz_block, and by the time the
        // game ends the id is in disabled_blocks.json.
        assertTrue(out.contains("0 65 0 minecraft:quartz_block"), out);
        assertTrue(Files.readString(config("disabled_blocks.json")).contains("minecraft:white_wool"));
    }

    @Test
    void imageBuildsAWallFromThePlayerUp() throws Exception {
        // The expected dump puts the top row at y 65 and the lower row at y 64, with x following
        // the columns from 0 and z fixed at 0.
        art(new int[]{WHITE, BLACK, RED}, new int[]{BLACK, RED, WHITE});
        String out = GameRun.play(dir, lines(SELECT, "click Generate Structure", "wait 20", "blocks -5 60 -5 5 70 5"));
        assertTrue(out.contains("[message] §aStructure Placed!"), out);
        assertTrue(out.contains("[blocks]\n  0 64 0 minecraft:black_wool\n  0 65 0 minecraft:white_wool\n  1 64 0 minecraft:red_wool\n"
                + "  1 65 0 minecraft:black_wool\n  2 64 0 minecraft:white_wool\n  2 65 0 minecraft:red_wool\n>"), out);
    }

    @Test
    void imageHologramIsDrawnAndPlacesNoBlocks() throws Exception {
        art(new int[]{WHITE, BLACK, RED}, new int[]{BLACK, RED, WHITE});
        String out = GameRun.play(dir, lines(SELECT, "click Advanced Settings", HOLOGRAM, "click Generate Structure", "wait 20",
                "render", "blocks -5 60 -5 5 70 5"));
        assertTrue(out.contains("[message] §aGPU Hologram Built!"), out);
        // The ghost spans 0 64 0 to 3 66 1, the same box the plain build fills, and shows all
        // three colours.
        assertTrue(out.contains("buffer: 22 quads from 0.0 64.0 0.0 to 3.0 66.0 1.0 showing black_wool red_wool white_wool"), out);
        // The dump is empty: a hologram places no blocks.
        assertTrue(out.contains("[blocks]\n>"), out);
    }

    @Test
    void gifBuildsItsFirstFrameOrAnimatesAsHologram() throws Exception {
        GameRun.gif(dir.resolve("PixelGifs/anim.gif"), new GameRun.Frame(new int[][]{{WHITE, WHITE}}, 0, 0, 10, "none"),
                new GameRun.Frame(new int[][]{{RED, RED}}, 0, 0, 10, "none"));
        // The plain build uses only the first frame, so both blocks are white. The hologram run
        // renders four times, three ticks apart, and both frames' colours must appear across those
        // renders.
        String out = GameRun.play(dir, "wait 20", "key O", "click Mode: Image", "click Select GIF", "click anim.gif",
                "click Generate Structure", "wait 20", "blocks 0 65 0 1 65 0", "key O", "click Mode: Image", "click Select GIF",
                "click anim.gif", "click Advanced Settings", HOLOGRAM, "click Generate Structure", "wait 20",
                "render", "wait 3", "render", "wait 3", "render", "wait 3", "render");
        assertTrue(out.contains("0 65 0 minecraft:white_wool\n  1 65 0 minecraft:white_wool"), out);
        assertTrue(out.contains("showing white_wool") && out.contains("showing red_wool"), out);
    }

    @Test
    void undoRestoresTerrainAndStopsHolograms() throws Exception {
        art(new int[]{WHITE});
        // Stone is set first so undo has terrain to bring back. The script then builds, undoes,
        // undoes again with nothing left, builds a hologram and undoes that.
        String out = GameRun.play(dir, lines(new String[]{"/setblock 0 65 0 stone"}, lines(SELECT, "click Generate Structure",
                "wait 20", "blocks 0 65 0 0 65 0", "key O", "click Undo Last Placement", "wait 5", "blocks 0 65 0 0 65 0",
                "click Undo Last Placement", "click Select Image", "click art.png", "click Advanced Settings", HOLOGRAM,
                "click Generate Structure", "wait 20", "key O", "click Undo Last Placement", "render")));
        assertTrue(out.contains("0 65 0 minecraft:white_wool\n> key O"), out);
        // After the first undo the spot holds stone again.
        assertTrue(out.contains("0 65 0 minecraft:stone\n> click Undo"), out);
        assertTrue(out.contains("[message] §cNothing to undo!"), out);
        // '> #' straight after '[render]' means the render printed no buffer, so undo removed the
        // hologram as well.
        assertTrue(out.contains("> render\n[render]\n> #"), out);
    }

    @Test
    void sneakScrollPicksUpAndMovesTheLastBuild() throws Exception {
        art(new int[]{WHITE, BLACK});
        // After the pick-up the block dump is empty, so the build has left the world, and render
        // shows it as a ghost at z 1. Looking up with look 0 -80 and scrolling then raises it one
        // block, to y 66.
        String out = GameRun.play(dir, lines(PICK_UP, "wait 5", "blocks -5 60 -5 5 70 5", "render", "look 0 -80", "scroll 1", "render"));
        assertTrue(out.contains("[message] §ePicked up static structure!"), out);
        assertTrue(out.contains("[blocks]\n> render\n[render]\n  buffer: 10 quads from 0.0 65.0 1.0 to 2.0 66.0 2.0"), out);
        assertTrue(out.contains("buffer: 10 quads from 0.0 66.0 1.0 to 2.0 67.0 2.0"), out);
        // The mod must consume the scroll, so the game never reports the hotbar scrolling.
        assertFalse(out.contains("the hotbar scrolls"), out);
    }

    @Test
    void arrowKeysTurnAndFlipTheGhost() throws Exception {
        art(new int[]{WHITE, BLACK, RED});
        // Standing at 0.5 64 -2 facing the ghost, the HUD names the block looked at before and
        // after UP. RIGHT then turns the three-wide row so it runs along z from 0 to 3.
        String out = GameRun.play(dir, lines(PICK_UP, "tp 0.5 64 -2", "hud", "key UP", "hud", "key RIGHT", "render"));
        assertTrue(out.contains("Looking at: §eWhite Wool"), out);
        assertTrue(out.contains("Looking at: §eRed Wool"), out);
        assertTrue(out.contains("buffer: 14 quads from 1.0 65.0 0.0 to 2.0 66.0 3.0"), out);
    }

    @Test
    void rightClickPlacesTheTurnedGhostAndUndoRestoresThatSpot() throws Exception {
        art(new int[]{WHITE, BLACK, RED});
        // Stone at 2 65 1 lies where the turned ghost puts white_wool; after placing, undo must
        // restore that stone and remove the other two blocks.
        String out = GameRun.play(dir, lines(SELECT, "/setblock 2 65 1 stone", "click Generate Structure", "wait 20",
                "hold chain", "sneak on", "scroll 1", "key UP", "use", "wait 5", "blocks -5 60 -5 5 70 5",
                "key O", "click Undo Last Placement", "wait 5", "blocks -5 60 -5 5 70 5"));
        assertTrue(out.contains("[blocks]\n  0 65 1 minecraft:red_wool\n  1 65 1 minecraft:black_wool\n  2 65 1 minecraft:white_wool\n>"), out);
        assertTrue(out.contains("[blocks]\n  2 65 1 minecraft:stone\n>"), out);
    }

    @Test
    void hudShowsHintsAndTheHologramBlockOfALowerRow() throws Exception {
        art(new int[]{WHITE, BLACK, RED}, new int[]{BLACK, RED, WHITE});
        try (GameRun game = new GameRun(dir)) {
            // From below, looking up at -60 with no chain held, the HUD prints nothing. With a
            // chain held and looking down at 30, it shows the pick-up hint and black wool, the
            // first block of the lower row.
            game.run(lines(SELECT, "click Advanced Settings", HOLOGRAM, "click Generate Structure", "wait 20", "tp 0.5 64 -2", "look 0 -60"));
            assertTrue(game.run("hud").endsWith("[hud]\n"));
            String out = game.run("hold chain", "look 0 30", "hud");
            assertTrue(out.contains("text \"§eSneak + Scroll §7to Pick Up & Move.\" at 5,450"), out);
            assertTrue(out.contains("text \"Looking at: §eBlack Wool\""), out);
            game.quit();
        }
    }

    @Test
    void hologramIsDrawnWithItsSavedTurnAndFlips() throws Exception {
        // A saved hologram entry written before start: three one-block rows on a flat floor at 0
        // 65 0, turned 90 degrees and flipped on both axes.
        write("active_vbos.json", "[{\"batchId\": \"tpa_1\", \"filePath\": \"ghost\", \"origin\": {\"x\": 0, \"y\": 65, \"z\": 0},"
                + " \"flatFloor\": true, \"undoFrame\": [[\"minecraft:white_wool\"], [\"minecraft:black_wool\"], [\"minecraft:red_wool\"]],"
                + " \"yawRotation\": 90.0, \"flipX\": true, \"flipZ\": true}]");
        String out = GameRun.play(dir, "wait 3", "render");
        // The turn and flips put the ghost from 1 65 -1 to 2 66 2, and the file written back must
        // keep the same yaw and both flips.
        assertTrue(out.contains("buffer: 14 quads from 1.0 65.0 -1.0 to 2.0 66.0 2.0 showing black_wool red_wool white_wool"), out);
        JsonObject saved = JsonParser.parseString(Files.readString(config("active_vbos.json"))).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(90.0f, saved.get("yawRotation").getAsFloat());
        assertTrue(saved.get("flipX").getAsBoolean() && saved.get("flipZ").getAsBoolean());
    }

    @Test
    void gifHologramComesBackAfterLeavingAndJoining() throws Exception {
        GameRun.gif(dir.resolve("PixelGifs/anim.gif"), new GameRun.Frame(new int[][]{{WHITE, WHITE}, {WHITE, WHITE}}, 0, 0, 10, "none"),
                new GameRun.Frame(new int[][]{{RED, RED}, {RED, RED}}, 0, 0, 10, "none"));
        // The first game builds a GIF hologram and quits; the entry saved in active_vbos.json must
        // point at the GIF file.
        GameRun.play(dir, "wait 20", "key O", "click Mode: Image", "click Select GIF", "click anim.gif", "click Advanced Settings",
                HOLOGRAM, "click Generate Structure", "wait 20");
        JsonArray saved = JsonParser.parseString(Files.readString(config("active_vbos.json"))).getAsJsonArray();
        assertTrue(saved.get(0).getAsJsonObject().get("filePath").getAsString().endsWith("anim.gif"), saved.toString());
        // A second game in the same folder must draw the 2x2 hologram again from the saved entry,
        // with no clicks.
        String out = GameRun.play(dir, "wait 20", "render");
        assertTrue(out.contains("buffer: 16 quads from 0.0 64.0 0.0 to 2.0 66.0 1.0"), out);
    }
}
