/*
 * Animates GIFs as tagged entities of type class_8113.class_8115, using frame data made of
 * per-frame lists of cell changes. A server-tick hook moves each GIF to its next frame when the
 * delay passes and writes only that frame's changed cells into the world the GIF was started in.
 * Each change pass finds the GIF's entities again by a tag carrying its batch id, within a box
 * around the image. The list of active GIFs is saved as JSON in the running world's save folder on
 * removal and on server stop. It is read back when a server starts, and the frame data is
 * recomputed from each source file in the background.
 */
package com.lannotix.placement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lannotix.LannoTix;
import com.lannotix.core.ColorMatcher;
import com.lannotix.core.DitherMode;
import com.lannotix.core.GifProcessor;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

public class GifAnimator {

    /**
     * One entry of the saved JSON list. Gson leaves out transient fields, so after loading, deltas
     * stays null until the background rebuild finishes, and loadGifs resets lastFrameTime.
     * currentFrameIndex is saved, so a GIF resumes at the frame it was on.
     */
    public static class ActiveGif {
        public String filePath;
        public int targetWidth;
        public int targetHeight;
        public transient List<GifProcessor.GifDelta> deltas; // Not persisted; rebuilt from the source file on load
        public class_2338 origin;
        public boolean flatFloor;
        public String batchId;
        public int currentFrameIndex = 0;
        public transient long lastFrameTime = 0;
        /**
         * The id of the world the GIF was started in; its frames go there wherever the player is.
         */
        public String dimension;

        public ActiveGif(String filePath, int targetWidth, int targetHeight, List<GifProcessor.GifDelta> deltas, class_2338 origin, boolean flatFloor, String batchId) {
            this.filePath = filePath;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.deltas = deltas;
            this.origin = origin;
            this.flatFloor = flatFloor;
            this.batchId = batchId;
            this.lastFrameTime = System.currentTimeMillis();
            // Reads the client player's world id, so constructing an ActiveGif needs a client
            // player. Gson's load path does not call this constructor, because the class has no
            // no-argument constructor.
            this.dimension = class_310.method_1551().field_1724.method_37908().method_27983().method_29177().toString();
        }

        public class_5321<class_1937> worldKey() {
            // Rebuilds the world key from the stored id string on each call, so a restored GIF
            // finds its world without holding a live world reference.
            return class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(dimension));
        }
    }

    /**
     * Shared by the tick hook, removal, save and load; it lives across worlds and is emptied at
     * the start of each load.
     */
    private static final List<ActiveGif> activeGifs = new ArrayList<>();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The running world's GIF file, in its save folder, so each world restores only its own GIFs.
     */
    private static File gifsFile;

    /**
     * Adds a GIF to the tick list, ignoring one with no frame data. Nothing is written to disk
     * here; the file is updated on removal or server stop.
     */
    public static void startGif(String filePath, int targetWidth, int targetHeight, List<GifProcessor.GifDelta> deltas, class_2338 origin, boolean flatFloor, String batchId) {
        if (deltas == null || deltas.isEmpty()) return;

        activeGifs.add(new ActiveGif(filePath, targetWidth, targetHeight, deltas, origin, flatFloor, batchId));
    }

    /**
     * Empties the tick list only: entities already in the world stay, and the next save writes an
     * empty list.
     */
    public static void stopAll() {
        activeGifs.clear();
    }

    public static void removeGif(String batchId) {
        // 1. Find the GIF to know its exact origin and size before we delete it
        ActiveGif gifToRemove = null;
        for (ActiveGif gif : activeGifs) {
            if (gif.batchId.equals(batchId)) {
                gifToRemove = gif;
                break;
            }
        }

        // 2. Remove it from the ticker and save state
        activeGifs.removeIf(gif -> gif.batchId.equals(batchId));
        // Saved before the world cleanup, so the file drops the GIF even when no world is
        // available to clean.
        saveGifs();

        // 3. Delete the entities in the world
        if (gifToRemove != null) {
            class_310 client = class_310.method_1551();
            // Entity cleanup needs both client.method_1576() and the client player; without them,
            // only the list and the file change.
            if (client.method_1576() != null && client.field_1724 != null) {
                class_3218 serverWorld = client.method_1576().method_3847(gifToRemove.worldKey());
                if (serverWorld != null) {
                    // Calculate bounding box the gif occupy
                    class_2338 minPos = gifToRemove.flatFloor ? gifToRemove.origin : gifToRemove.origin.method_10069(0, -gifToRemove.targetHeight + 1, 0);
                    class_2338 maxPos = gifToRemove.flatFloor ? gifToRemove.origin.method_10069(gifToRemove.targetWidth - 1, 0, gifToRemove.targetHeight - 1) : gifToRemove.origin.method_10069(gifToRemove.targetWidth - 1, 0, 0);

                    class_238 searchBox = new class_238(
                            minPos.method_10263() - 1, minPos.method_10264() - 1, minPos.method_10260() - 1,
                            maxPos.method_10263() + 1, maxPos.method_10264() + 1, maxPos.method_10260() + 1
                    );

                    // Find entities matching this GIF's unique batch tag and delete them
                    List<class_8113.class_8115> entitiesToRemove = serverWorld.method_8390(
                            class_8113.class_8115.class,
                            searchBox,
                            e -> e.method_5752().contains("lannotix_" + batchId)
                    );

                    // Only tagged entities inside the box are found and passed to method_31472;
                    // any outside it stay.
                    for (class_8113.class_8115 entity : entitiesToRemove) {
                        entity.method_31472();
                    }
                }
            }
        }
    }

    /**
     * SERVER_STARTED must set gifsFile before loadGifs runs, because loadGifs reads it without a
     * null check. saveGifs skips any save made before a server has started.
     */
    public static void register() {
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> saveGifs());
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // One file per world, at lannotix/active_gifs.json under the path from method_27050.
            gifsFile = server.method_27050(class_5218.field_24188).resolve("lannotix/active_gifs.json").toFile();
            loadGifs();
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (activeGifs.isEmpty()) return;

            long now = System.currentTimeMillis();

            // Loop through every active GIF on the server
            for (ActiveGif gif : activeGifs) {
                // GIFs restored from disk keep null deltas until their background rebuild
                // completes and are skipped until then.
                if (gif.deltas == null || gif.deltas.isEmpty()) continue;
                // A restored index past the end of a shorter animation wraps into range.
                gif.currentFrameIndex %= gif.deltas.size();

                GifProcessor.GifDelta currentDelta = gif.deltas.get(gif.currentFrameIndex);

                // Did enough time pass for this specific delta?
                if (now - gif.lastFrameTime >= currentDelta.delayMs) {
                    gif.currentFrameIndex = (gif.currentFrameIndex + 1) % gif.deltas.size();
                    // lastFrameTime is set to now rather than advanced by the delay, so lateness
                    // carries forward. With a 100 ms delay, lastFrameTime 1000 and a tick at 1130,
                    // the next change is due at 1230. At most one frame advances per GIF per tick.
                    gif.lastFrameTime = now;

                    // Get the NEW delta and apply ONLY the changed blocks
                    GifProcessor.GifDelta nextDelta = gif.deltas.get(gif.currentFrameIndex);
                    // The delay just waited on belongs to the frame being left. The updates
                    // applied are those stored with the frame that is now current, which wraps
                    // from the last frame back to index 0.
                    applyDelta(server, gif, nextDelta);
                }
            }
        });
    }

    /**
     * Writes the whole list as pretty-printed JSON, replacing the file. Failures are logged and
     * not rethrown.
     */
    private static void saveGifs() {
        // Nothing to save to before a world's server has started.
        if (gifsFile == null) return;
        try {
            // Creates the world's lannotix folder on first save.
            gifsFile.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(gifsFile)) {
                GSON.toJson(activeGifs, writer);
            }
            LannoTix.LOGGER.info("Saved " + activeGifs.size() + " active GIFs to disk.");
        } catch (Exception e) {
            LannoTix.LOGGER.error("Failed to save active GIFs.", e);
        }
    }

    private static void loadGifs() {
        // Emptied first, so GIFs from a previously opened world do not carry over. A missing file
        // leaves the list empty, and a read error logs and keeps any entries added before it.
        activeGifs.clear();
        if (!gifsFile.exists()) return;

        try (FileReader reader = new FileReader(gifsFile)) {
            Type listType = new TypeToken<ArrayList<ActiveGif>>(){}.getType();
            List<ActiveGif> loaded = GSON.fromJson(reader, listType);
            if (loaded != null) {
                for (ActiveGif gif : loaded) {
                    gif.lastFrameTime = System.currentTimeMillis(); // Reset local clock
                    activeGifs.add(gif);

                    // Re-process the file in the background to repopulate the Deltas
                    File gifFile = new File(gif.filePath);
                    // A GIF whose source file is missing stays in the list with null deltas, so it
                    // never animates but is written back on the next save.
                    if (gifFile.exists()) {
                        LannoTix.LOGGER.info("Restoring persistent GIF: " + gifFile.getName());
                        // The callback fills in deltas once the frames are ready. If the rebuild
                        // fails, the error is logged and the GIF keeps null deltas.
                        GifProcessor.processGifAsync(gifFile, gif.targetWidth, gif.targetHeight, true, DitherMode.NONE, ColorMatcher.MatchMode.FAST, true, prog -> {})
                                .thenAccept(frames -> gif.deltas = GifProcessor.computeDeltas(frames))
                                .exceptionally(ex -> { LannoTix.LOGGER.error("Failed to restore persistent GIF: " + gifFile.getName(), ex); return null; });
                    } else {
                        LannoTix.LOGGER.warn("Persistent GIF missing source file: " + gif.filePath);
                    }
                }
            }
        } catch (Exception e) {
            LannoTix.LOGGER.error("Failed to load active GIFs.", e);
        }
    }

    // Only places and swaps blocks that actually changed
    private static void applyDelta(MinecraftServer server, ActiveGif gif, GifProcessor.GifDelta delta) {
        if (delta.updates.isEmpty()) return; // Completely static frame - save CPU!

        class_310 client = class_310.method_1551();
        // Entities change only when client.method_1576() and the client player are present;
        // otherwise this call does nothing.
        boolean isSingleplayer = client.method_1576() != null && client.field_1724 != null;

        // The world comes from the GIF's stored id, not the player's current world, so frames land
        // where the GIF was started.
        class_3218 serverWorld = isSingleplayer ?
                client.method_1576().method_3847(gif.worldKey()) : null;

        if (isSingleplayer && serverWorld != null) {
            // 1. Scan the world ONCE before the loop starts!
            // Calculate the bounding box of the entire GIF
            class_2338 minPos = gif.flatFloor ? gif.origin : gif.origin.method_10069(0, -gif.targetHeight + 1, 0);
            class_2338 maxPos = gif.flatFloor ? gif.origin.method_10069(gif.targetWidth - 1, 0, gif.targetHeight - 1) : gif.origin.method_10069(gif.targetWidth - 1, 0, 0);
            // Uses the same one-block margin as removeGif, so both find the same tagged entities.
            class_238 searchBox = new class_238(
                    minPos.method_10263() - 1, minPos.method_10264() - 1, minPos.method_10260() - 1,
                    maxPos.method_10263() + 1, maxPos.method_10264() + 1, maxPos.method_10260() + 1
            );

            // Find every single block display entity belonging to this specific GIF
            List<class_8113.class_8115> allEntities = serverWorld.method_8390(
                    class_8113.class_8115.class,
                    searchBox,
                    e -> e.method_5752().contains("lannotix_" + gif.batchId)
            );

            // 2. Map them by position for instant lookup
            Map<class_2338, class_8113.class_8115> entityMap = new HashMap<>();
            // Keyed by each entity's method_24515 position. If two tagged entities share a
            // position, only the last one iterated is kept and updated.
            for (class_8113.class_8115 entity : allEntities) {
                entityMap.put(entity.method_24515(), entity);
            }

            // 3. Apply the delta
            for (GifProcessor.GifDelta.BlockUpdate update : delta.updates) {
                // Cell (x, y) maps to origin + (x, 0, y) on a floor and origin + (x, -y, 0) on a
                // wall, so wall row 0 sits at the origin's height and later rows go down. Cell (3,
                // 2) on a wall at (0,64,0) lands at (3,62,0).
                class_2338 targetPos = gif.flatFloor ? gif.origin.method_10069(update.x, 0, update.y) : gif.origin.method_10069(update.x, -update.y, 0);
                // Positions for which method_22340 is false are skipped, leaving those cells
                // unchanged.
                if (!serverWorld.method_22340(targetPos)) continue;

                class_8113.class_8115 existingEntity = entityMap.get(targetPos);

                // A state reporting method_26215 clears the cell: the existing entity is removed
                // and nothing is spawned.
                if (update.state.method_26215()) {
                    if (existingEntity != null) {
                        existingEntity.method_31472();
                        entityMap.remove(targetPos); // Clean up map
                    }
                } else {
                    if (existingEntity != null) {
                        // Raw NBT Swap (No discarding!)
                        class_2487 nbt = new class_2487();
                        // Writes the entity's current data out, replaces block_state and the
                        // zeroed timing and shadow keys, then reads it back. The entity keeps its
                        // tags and position while showing the new state.
                        existingEntity.method_5647(nbt);
                        nbt.method_10566("block_state", class_2512.method_10686(update.state));
                        nbt.method_10569("teleport_duration", 0);
                        nbt.method_10569("interpolation_duration", 0);
                        nbt.method_10548("shadow_radius", 0f);
                        nbt.method_10548("shadow_strength", 0f);
                        existingEntity.method_5651(nbt);
                    } else {
                        // It's a completely new block that didn't exist in the previous frame
                        class_8113.class_8115 newEntity = class_1299.field_42460.method_5883(serverWorld);
                        if (newEntity != null) {
                            // Placed at targetPos's integer coordinates, the same position it is
                            // keyed under in entityMap.
                            newEntity.method_5814(targetPos.method_10263(), targetPos.method_10264(), targetPos.method_10260());
                            class_2487 nbt = new class_2487();
                            newEntity.method_5647(nbt);
                            nbt.method_10566("block_state", class_2512.method_10686(update.state));
                            nbt.method_10569("teleport_duration", 0);
                            nbt.method_10569("interpolation_duration", 0);
                            nbt.method_10548("shadow_radius", 0f);
                            nbt.method_10548("shadow_strength", 0f);
                            newEntity.method_5651(nbt);
                            // Both tags are added before spawning. The batch tag is what later
                            // applyDelta scans and removeGif match to find this entity.
                            newEntity.method_5780("lannotix");
                            newEntity.method_5780("lannotix_" + gif.batchId);
                            serverWorld.method_8649(newEntity);
                            entityMap.put(targetPos, newEntity); // Add to map for later frames
                        }
                    }
                }
            }
        }
    }
}
