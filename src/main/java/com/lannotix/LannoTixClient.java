/*
 * Sets up the client side. It loads the palette cache and the block selection, registers five key
 * bindings, and then calls the init and register methods for rendering, commands and persistence.
 * The use-block hook, the use-item hook and the HUD overlay all check two things: whether the main
 * hand holds class_1802.field_23983, and whether HologramMover has an active ghost. So confirming,
 * the hints and the rotate and flip keys all act on that same ghost. At the end of every client
 * tick it starts the one-time palette scan on a background thread once a world exists, advances
 * StructurePlacer, and drains the key presses.
 */
package com.lannotix;

import com.lannotix.commands.LannoTixCommand;
import com.lannotix.core.BlockScanner;
import com.lannotix.core.BlockSelectionManager;
import com.lannotix.core.PaletteCacheManager;
import com.lannotix.core.PersistenceManager;
import com.lannotix.gui.PixelArtScreen;
import com.lannotix.placement.ClientGifRenderer;
import com.lannotix.placement.HologramMover;
import com.lannotix.placement.PreviewRenderer;
import com.lannotix.placement.StructurePlacer;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1802;
import net.minecraft.class_2680;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

public class LannoTixClient implements ClientModInitializer {

    public static class_304 openScreenKeybind;
    public static class_304 rotateLeftKeybind;
    public static class_304 rotateRightKeybind;
    public static class_304 flipXKeybind;
    public static class_304 flipZKeybind;
    private static final Map<Integer, Long> lastKeyTime = new HashMap<>();
    private static boolean hasScanned = false;

    @Override
    public void onInitializeClient() {
        LannoTix.LOGGER.info("Voxelmatica Client Initialized!");

        // Loaded at startup, before any world exists. The first-tick scan loads the cache again
        // (not forced) and only adds blocks that are missing from it.
        PaletteCacheManager.load(); // Load fast cache
        BlockSelectionManager.load();

        // Register Keybinding
        openScreenKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.lannotix.open_gui",
                GLFW.GLFW_KEY_O,
                "category.lannotix.main"
        ));

        rotateLeftKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.lannotix.rotate_left",
                GLFW.GLFW_KEY_LEFT,
                "category.lannotix.main"
        ));
        rotateRightKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.lannotix.rotate_right",
                GLFW.GLFW_KEY_RIGHT,
                "category.lannotix.main"
        ));
        flipXKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.lannotix.flip_x",
                GLFW.GLFW_KEY_UP,
                "category.lannotix.main"
        ));
        flipZKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.lannotix.flip_z",
                GLFW.GLFW_KEY_DOWN,
                "category.lannotix.main"
        ));

        PreviewRenderer.init();
        ClientGifRenderer.register();
        LannoTixCommand.register();
        PersistenceManager.register();

        // This hook acts only when method_8608() holds on the world, the main hand is used, and
        // that hand holds class_1802.field_23983. With an active ghost the click confirms it and
        // returns field_5812. In every other case it returns field_5811.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (world.method_8608() && hand == class_1268.field_5808 && player.method_5998(hand).method_31574(class_1802.field_23983)) {
                if (HologramMover.hasActiveGhost()) {
                    HologramMover.confirmGhost();
                    return class_1269.field_5812;
                }
            }
            return class_1269.field_5811;
        });
        // Uses the same test as the block hook, so a confirm can come through either callback. It
        // returns method_22427 after a confirm and method_22430 otherwise, both with the held
        // stack.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (world.method_8608() && hand == class_1268.field_5808 && player.method_5998(hand).method_31574(class_1802.field_23983)) {
                if (HologramMover.hasActiveGhost()) {
                    HologramMover.confirmGhost();
                    return class_1271.method_22427(player.method_5998(hand));
                }
            }
            return class_1271.method_22430(player.method_5998(hand));
        });

        // Drawn every frame. With the item in the main hand, four hint lines show while a ghost is
        // active and two otherwise. The lines are 15 pixels apart, counting up from method_4502()
        // - 15.
        HudRenderCallback.EVENT.register((drawContext, tickDelta) -> {
            class_310 client = class_310.method_1551();
            if (client.field_1724 != null && client.field_1724.method_6047().method_31574(class_1802.field_23983)) {
                if (HologramMover.hasActiveGhost()) {
                    drawContext.method_25303(client.field_1772, "§eRight-Click §7to Confirm", 5, client.method_22683().method_4502() - 60, 0xFFFFFF);
                    drawContext.method_25303(client.field_1772, "§eSneak + Scroll §7to Push/Pull", 5, client.method_22683().method_4502() - 45, 0xFFFFFF);
                    drawContext.method_25303(client.field_1772, "§eLeft/Right Keys §7to Rotate", 5, client.method_22683().method_4502() - 30, 0xFFFFFF);
                    drawContext.method_25303(client.field_1772, "§eUp/Down Keys §7to Flip", 5, client.method_22683().method_4502() - 15, 0xFFFFFF);
                } else {
                    drawContext.method_25303(client.field_1772, "§eSneak + Scroll §7to Pick Up & Move.", 5, client.method_22683().method_4502() - 30, 0xFFFFFF);
                    drawContext.method_25303(client.field_1772, "§eRight-Click §7to Confirm Placement.", 5, client.method_22683().method_4502() - 15, 0xFFFFFF);
                }
            }

            // Show the name of the hologram block under the crosshair
            class_2680 targetedHoloBlock = ClientGifRenderer.getHologramBlockAtCrosshair(client);
            // Nothing shows when no hologram block is targeted, or when method_26215() is true for
            // the targeted state.
            if (targetedHoloBlock != null && !targetedHoloBlock.method_26215()) {
                // Only the path of the registry id is used, so the namespace never appears in the
                // label.
                String blockNameRaw = class_7923.field_41175.method_10221(targetedHoloBlock.method_26204()).method_12832();
                // Builds a title from the path. For example, "light_gray_wool" splits into light,
                // gray and wool; each first letter is raised and a space appended, giving "Light
                // Gray Wool" after trim. Empty pieces from a leading, trailing or doubled
                // underscore are skipped.
                String[] words = blockNameRaw.split("_");
                StringBuilder formattedName = new StringBuilder();
                for (String w : words) {
                    if (w.length() > 0) formattedName.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(" ");
                }
                String blockName = formattedName.toString().trim();
                String text = "Looking at: §e" + blockName;
                int textWidth = client.field_1772.method_1727(text);
                // Centred horizontally at y 10. With method_4486() of 854 and a text 200 pixels
                // wide, x is (854 - 200) / 2 = 327.
                drawContext.method_25303(client.field_1772, text, (client.method_22683().method_4486() - textWidth) / 2, 10, 0xFFFFFF);
            }
        });

        // Per tick: initial palette scan, structure placement and keybind handling
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // hasScanned flips on the first tick with a non-null field_1687 and is never reset, so
            // the non-forced scan runs once per game session, even across worlds. It runs on its
            // own thread so the tick does not wait for it.
            if (!hasScanned && client.field_1687 != null) {
                hasScanned = true;
                new Thread(() -> BlockScanner.scanBlocks(false)).start();
            }

            // Runs every tick, before key handling, whether or not field_1724 is set.
            StructurePlacer.tick();

            // Open Custom GUI
            while (openScreenKeybind.method_1436()) {
                // The loop drains method_1436() until it is false, so presses made while
                // field_1724 is null are used up here and not kept for later.
                if (client.field_1724 != null) {
                    client.method_1507(new PixelArtScreen(client.field_1755));
                }
            }

            // Left turns by -90 degrees and right by +90 degrees, so four presses of one key add
            // up to 360. Like the flips below, a press acts only when method_6047() holds
            // class_1802.field_23983; otherwise it is drained and lost.
            while (rotateLeftKeybind.method_1436()) {
                if (client.field_1724 != null && client.field_1724.method_6047().method_31574(class_1802.field_23983)) {
                    HologramMover.rotateActive(-90.0f);
                }
            }
            while (rotateRightKeybind.method_1436()) {
                if (client.field_1724 != null && client.field_1724.method_6047().method_31574(class_1802.field_23983)) {
                    HologramMover.rotateActive(90.0f);
                }
            }
            while (flipXKeybind.method_1436()) {
                if (client.field_1724 != null && client.field_1724.method_6047().method_31574(class_1802.field_23983)) {
                    HologramMover.flipActiveX();
                }
            }
            while (flipZKeybind.method_1436()) {
                if (client.field_1724 != null && client.field_1724.method_6047().method_31574(class_1802.field_23983)) {
                    HologramMover.flipActiveZ();
                }
            }
        });
    }
}
