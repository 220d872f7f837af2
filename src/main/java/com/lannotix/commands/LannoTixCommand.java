/*
 * Registers the client-side /lannotix command tree through Fabric's client command callback. Its
 * branches reach into PaletteCacheManager, BlockScanner, and the blockReplacements map shared
 * through ColorMatcher.
 */
package com.lannotix.commands;

import com.lannotix.core.BlockScanner;
import com.lannotix.core.ColorMatcher;
import com.lannotix.core.PaletteCacheManager;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

/**
 * Client-side /lannotix command with reloadpalette, regeneratepalette, replace clear and
 * replace <from> <to>.
 */
public class LannoTixCommand {

    /**
     * Each executes lambda returns 1, which Brigadier counts as one success.
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommandManager.literal("lannotix")
                .then(ClientCommandManager.literal("reloadpalette")
                    .executes(context -> {
                        // Only reloads what is on disk; no texture scan runs here.
                        PaletteCacheManager.load();
                        context.getSource().sendFeedback(class_2561.method_43470("§a[LannoTix] Palette reloaded from disk."));
                        return 1;
                    })
                )
                .then(ClientCommandManager.literal("regeneratepalette")
                    .executes(context -> {
                        context.getSource().sendFeedback(class_2561.method_43470("§6[LannoTix] Forcing palette regeneration..."));
                        // The forced scan clears the cache and rebuilds it on a new thread. So the
                        // feedback above is sent before any work is done, and completion shows
                        // only in the log.
                        new Thread(() -> BlockScanner.scanBlocks(true)).start();
                        return 1;
                    })
                )
                .then(ClientCommandManager.literal("replace")
                    .then(ClientCommandManager.literal("clear")
                        .executes(context -> {
                            // Empties the same map that replace <from> <to> fills, dropping every
                            // substitution at once.
                            ColorMatcher.blockReplacements.clear();
                            context.getSource().sendFeedback(class_2561.method_43470("§a[LannoTix] Cleared all block replacements."));
                            return 1;
                        })
                    )
                    .then(ClientCommandManager.argument("from", class_2232.method_9441())
                        .then(ClientCommandManager.argument("to", class_2232.method_9441())
                            .executes(context -> {
                                // Both are read as ids, namespace and colon included. An id without a
                                // namespace gets "minecraft:", so "white_wool" and
                                // "minecraft:white_wool" give the same id; an id the argument can't
                                // read fails as a red command error before this runs.
                                class_2960 fromId = context.getArgument("from", class_2960.class);
                                class_2960 toId = context.getArgument("to", class_2960.class);
                                // put replaces any earlier target for the same from id, so the
                                // last command for a block wins.
                                ColorMatcher.blockReplacements.put(fromId, toId);
                                // The message shows only the id paths, so "minecraft:stone" to
                                // "example:stone" reads as stone instead of stone.
                                context.getSource().sendFeedback(class_2561.method_43470("§a[LannoTix] Future structures will generate " + toId.method_12832() + " instead of " + fromId.method_12832() + ". (Regenerate structure to apply)"));
                                return 1;
                            })
                        )
                    )
                )
            );
        });
    }
}
