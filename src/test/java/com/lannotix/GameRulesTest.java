/*
 * Plays short console scripts in a game process started through GameRun and checks the printed
 * block dumps, render buffers and messages. The rules checked are these: placement in multiplayer,
 * undo keeping a block changed after the build, where a flipped ghost lands, the whitelist
 * buttons, and moving a hologram by sneak-scroll. Each test writes a PNG into a temporary game
 * folder, runs lines and asserts on substrings of the output, passing the whole output as the
 * failure message.
 */
package com.lannotix;

import static com.lannotix.GameRun.png;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules that the jobs rest on, seen in the stand-in game. */
class GameRulesTest {
    /**
     * Colours as 0xRRGGBB; WHITE is the [233,236,236] that JobsTest expects the palette to hold
     * for white_wool.
     */
    static final int WHITE = 0xE9ECEC, BLACK = 0x141519, RED = 0xA02722;

    /**
     * JUnit gives each test a new temporary folder to use as the game folder, so no file from one
     * test reaches another.
     */
    @TempDir
    Path dir;

    @Test
    void floorInMultiplayerGoesToTheServerAsSetblock() throws Exception {
        // Rows run from the top of the image, so this 2x2 image reads white, black over red,
        // white.
        png(dir.resolve("PixelImages/art.png"), new int[][]{{WHITE, BLACK}, {RED, WHITE}});
        String out;
        try (GameRun game = new GameRun(dir, "--multiplayer")) {
            // The plane button starts on Vertical Wall, and clicking it turns the build into a
            // floor. The expected blocks all sit at y 65, with the column giving x and the row
            // giving z.
            game.run("wait 20", "key O", "click Select Image", "click art.png", "click Advanced Settings", "click Plane: Vertical Wall",
                    "click Generate Structure", "wait 20", "blocks -5 60 -5 5 70 5");
            out = game.quit();
        }
        assertTrue(out.contains("[game] joined a multiplayer world"), out);
        // A '>' straight after the last block is the echo of the next input line, so no other
        // block exists in the scanned box.
        assertTrue(out.contains("[blocks]\n  0 65 0 minecraft:white_wool\n  0 65 1 minecraft:red_wool\n  1 65 0 minecraft:black_wool\n"
                + "  1 65 1 minecraft:white_wool\n>"), out);
    }

    @Test
    void undoKeepsABlockChangedSincePlacement() throws Exception {
        png(dir.resolve("PixelImages/art.png"), new int[][]{{WHITE, WHITE}});
        // Stone is set at both spots first and the build covers them with white wool. x 1 is then
        // changed to gold before the undo, which must bring stone back at x 0 but leave gold_block
        // at x 1.
        String out = GameRun.play(dir, "/setblock 0 65 0 stone", "/setblock 1 65 0 stone", "wait 20", "key O", "click Select Image",
                "click art.png", "click Generate Structure", "wait 20", "/setblock 1 65 0 gold_block", "key O",
                "click Undo Last Placement", "wait 5", "blocks 0 65 0 1 65 0");
        assertTrue(out.contains("[blocks]\n  0 65 0 minecraft:stone\n  1 65 0 minecraft:gold_block\n"), out);
    }

    @Test
    void flippedWallGhostIsDrawnWhereConfirmingPlacesIt() throws Exception {
        png(dir.resolve("PixelImages/art.png"), new int[][]{{WHITE}, {BLACK}, {RED}});
        // The three-row image gives a one-wide wall. Sneak-scroll picks it up, DOWN flips it,
        // render prints the ghost's buffer and use places it, so the drawn box can be compared
        // with the placed blocks.
        String out = GameRun.play(dir, "wait 20", "key O", "click Select Image", "click art.png", "click Generate Structure",
                "wait 20", "hold chain", "sneak on", "scroll 1", "key DOWN", "render", "use", "wait 5", "blocks -5 60 -5 5 70 5");
        // The ghost's bounds, 0 63 1 to 1 66 2, cover exactly the three placed spots 0 63..65 1,
        // and after the flip white sits lowest and red highest.
        assertTrue(out.contains("buffer: 14 quads from 0.0 63.0 1.0 to 1.0 66.0 2.0 showing black_wool red_wool white_wool\n"), out);
        assertTrue(out.contains("[blocks]\n  0 63 1 minecraft:white_wool\n  0 64 1 minecraft:black_wool\n  0 65 1 minecraft:red_wool\n>"), out);
    }

    @Test
    void whitelistButtonsDisableEverythingOrKeepPresetsOut() throws Exception {
        png(dir.resolve("PixelImages/art.png"), new int[][]{{0xF6D03D}});
        // Disable All leaves no block enabled, so the first build places nothing. Enable All and
        // then Survival must still yield a block whose id starts with minecraft:yellow_.
        String out = GameRun.play(dir, "wait 20", "key O", "click Select Image", "click art.png", "click Disable All",
                "click Generate Structure", "wait 20", "blocks 0 65 0 0 65 0", "key O", "click Select Image", "click art.png",
                "click Enable All", "click Survival", "click Generate Structure", "wait 20", "blocks 0 65 0 0 65 0");
        // '[blocks]' followed straight by the next echoed line means an empty dump.
        assertTrue(out.contains("[blocks]\n> key O"), out);
        assertTrue(out.contains("[blocks]\n  0 65 0 minecraft:yellow_"), out);
    }

    @Test
    void sneakScrollMovesAHologramDirectly() throws Exception {
        png(dir.resolve("PixelImages/art.png"), new int[][]{{WHITE, BLACK}});
        // look 90 0 turns the player before the scroll, and the message and buffer must both show
        // the two-wide hologram moved one block toward -x, starting at x -1.
        String out = GameRun.play(dir, "wait 20", "key O", "click Select Image", "click art.png", "click Advanced Settings",
                "click [OFF] Build GPU Hologram", "click Generate Structure", "wait 20", "hold chain", "sneak on", "look 90 0",
                "scroll 1", "render");
        assertTrue(out.contains("[message] §aMoved Structure to: -1, 65, 0"), out);
        assertTrue(out.contains("buffer: 10 quads from -1.0 65.0 0.0 to 1.0 66.0 1.0"), out);
    }
}
