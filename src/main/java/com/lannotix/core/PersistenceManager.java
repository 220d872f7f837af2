/*
 * Saves and restores the active holograms held by ClientGifRenderer in
 * config/lannotix/active_vbos.json across server connections. register loads the file on join and,
 * on disconnect, saves before clearAll so the list is still populated when written. Each entry
 * stores an id, a source path, an origin, flags, an optional undo frame as nested arrays of id
 * strings, and orientation. On load, entries whose file exists are reprocessed through
 * GifProcessor and baked, "ghost" entries are baked from their undo frame alone, and each result
 * is started on the client thread.
 */
package com.lannotix.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannotix.placement.ClientGifRenderer;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_291;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

public class PersistenceManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Relative path, resolved against the process working directory.
     */
    private static final File CONFIG_DIR = new File("config/lannotix");
    private static final File ACTIVE_VBOS_FILE = new File(CONFIG_DIR, "active_vbos.json");

    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            loadActiveGifs();
        });

        // Saving must come before clearAll, or an empty list would be written over the file.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            saveActiveGifs();
            ClientGifRenderer.clearAll();
        });
    }

    public static void saveActiveGifs() {
        if (!CONFIG_DIR.exists()) {
            CONFIG_DIR.mkdirs();
        }

        JsonArray array = new JsonArray();
        // One JSON object per hologram; the origin is split into x, y and z through method_10263,
        // method_10264 and method_10260.
        for (ClientGifRenderer.BakedGif gif : ClientGifRenderer.getAllHolograms()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("batchId", gif.batchId);
            obj.addProperty("filePath", gif.filePath);

            JsonObject origin = new JsonObject();
            origin.addProperty("x", gif.origin.method_10263());
            origin.addProperty("y", gif.origin.method_10264());
            origin.addProperty("z", gif.origin.method_10260());
            obj.add("origin", origin);

            obj.addProperty("flatFloor", gif.flatFloor);

            // The key is omitted when there is no undo frame, and the loader treats a missing key
            // as null.
            if (gif.undoFrame != null) {
                obj.add("undoFrame", serializeBlockArray(gif.undoFrame));
            }

            obj.addProperty("yawRotation", gif.yawRotation);
            obj.addProperty("flipX", gif.flipX);
            obj.addProperty("flipZ", gif.flipZ);
            array.add(obj);
        }

        // The whole file is rewritten each time; on an IOException the stack trace is printed and
        // the holograms are not persisted.
        try (FileWriter writer = new FileWriter(ACTIVE_VBOS_FILE)) {
            GSON.toJson(array, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadActiveGifs() {
        if (!ACTIVE_VBOS_FILE.exists())
            return;

        try (FileReader reader = new FileReader(ACTIVE_VBOS_FILE)) {
            // Gson returns null for an empty file, which ends loading quietly.
            JsonArray array = GSON.fromJson(reader, JsonArray.class);
            if (array == null)
                return;

            for (JsonElement elem : array) {
                JsonObject obj = elem.getAsJsonObject();

                // These keys are required; if one is missing an exception reaches the outer catch
                // and the remaining entries are skipped.
                String batchId = obj.get("batchId").getAsString();
                String filePath = obj.get("filePath").getAsString();

                JsonObject originObj = obj.getAsJsonObject("origin");
                class_2338 origin = new class_2338(
                        originObj.get("x").getAsInt(),
                        originObj.get("y").getAsInt(),
                        originObj.get("z").getAsInt());

                boolean flatFloor = obj.get("flatFloor").getAsBoolean();

                class_2680[][] undoFrame = null;
                if (obj.has("undoFrame")) {
                    undoFrame = deserializeBlockArray(obj.getAsJsonArray("undoFrame"));
                }

                File imageFile = new File(filePath);
                // A path that still exists is reprocessed from the file rather than from stored
                // blocks.
                if (imageFile.exists()) {
                    // Re-process GIF to get the VBOs, at the size the saved undo frame holds
                    class_2680[][] finalUndo = undoFrame;
                    // The undo frame's dimensions (undoFrame.length by undoFrame[0].length) set
                    // the target size, with fixed options: DitherMode.NONE, MatchMode.FAST and an
                    // empty progress callback.
                    GifProcessor.processGifAsync(imageFile, undoFrame.length, undoFrame[0].length, true, DitherMode.NONE, ColorMatcher.MatchMode.FAST,
                            true,
                            p -> {
                            }).thenAccept(frames -> {
                                // Baked with a third argument of 1.0f; the ghost branch below
                                // passes 0.5f.
                                List<class_291> vbos = GifProcessor.bakeFramesToVBOs(frames, flatFloor, 1.0f);
                                ClientGifRenderer.BakedGif hologif = new ClientGifRenderer.BakedGif(batchId, filePath,
                                        origin, flatFloor, finalUndo);
                                // Frame i is paired with vbos.get(i) and its own delay, so the
                                // baked list is read in the same order as the frames.
                                for (int i = 0; i < frames.size(); i++) {
                                    hologif.frameVbos.add(vbos.get(i));
                                    hologif.frameDelays.add((long) frames.get(i).delayMs);
                                }
                                // Optional keys; when absent, the BakedGif keeps its own default
                                // orientation.
                                if (obj.has("yawRotation"))
                                    hologif.yawRotation = obj.get("yawRotation").getAsFloat();
                                if (obj.has("flipX"))
                                    hologif.flipX = obj.get("flipX").getAsBoolean();
                                if (obj.has("flipZ"))
                                    hologif.flipZ = obj.get("flipZ").getAsBoolean();
                                // thenAccept runs on a worker thread, so the hologram is started
                                // through the class_310.method_1551() executor instead.
                                class_310.method_1551()
                                        .execute(() -> ClientGifRenderer.startHologram(hologif));
                            });
                } else if (filePath.equals("ghost") && undoFrame != null) {
                    List<class_291> vbos = GifProcessor.bakeFramesToVBOs(
                            List.of(new GifProcessor.GifFrame(undoFrame, 100)), flatFloor, 0.5f);
                    ClientGifRenderer.BakedGif hologif = new ClientGifRenderer.BakedGif(batchId, filePath, origin,
                            flatFloor, undoFrame);
                    hologif.frameVbos.addAll(vbos);
                    hologif.frameDelays.add(100L);
                    if (obj.has("yawRotation"))
                        hologif.yawRotation = obj.get("yawRotation").getAsFloat();
                    if (obj.has("flipX"))
                        hologif.flipX = obj.get("flipX").getAsBoolean();
                    if (obj.has("flipZ"))
                        hologif.flipZ = obj.get("flipZ").getAsBoolean();
                    class_310.method_1551()
                            .execute(() -> ClientGifRenderer.startHologram(hologif));
                }
            }
        } catch (Exception e) {
            // Any parse failure stops the loop; holograms already scheduled before it still start.
            e.printStackTrace();
        }
    }

    /**
     * The outer array follows the grid's first index and the inner arrays its second; null states
     * and states for which method_26215 is true are written as "air", and others as the
     * method_10221 id of their method_26204 block.
     */
    private static JsonArray serializeBlockArray(class_2680[][] blocks) {
        JsonArray outer = new JsonArray();
        for (class_2680[] col : blocks) {
            JsonArray inner = new JsonArray();
            for (class_2680 state : col) {
                if (state == null || state.method_26215()) {
                    inner.add("air");
                } else {
                    inner.add(class_7923.field_41175.method_10221(state.method_26204()).toString());
                }
            }
            outer.add(inner);
        }
        return outer;
    }

    private static class_2680[][] deserializeBlockArray(JsonArray outer) {
        int width = outer.size();
        // An empty outer array yields a 0x0 grid.
        if (width == 0)
            return new class_2680[0][0];
        // Height is taken from the first inner array; e.g. three inner arrays of two strings each
        // give a 3x2 grid.
        int height = outer.get(0).getAsJsonArray().size();
        class_2680[][] blocks = new class_2680[width][height];

        for (int x = 0; x < width; x++) {
            JsonArray inner = outer.get(x).getAsJsonArray();
            for (int y = 0; y < height; y++) {
                String id = inner.get(y).getAsString();
                if (id.equals("air")) {
                    // "air" maps to the default state of class_2246.field_10124.
                    blocks[x][y] = class_2246.field_10124.method_9564();
                } else {
                    class_2248 block = class_7923.field_41175.method_10223(class_2960.method_12829(id));
                    // An id that resolves to null falls back to the same class_2246.field_10124
                    // state.
                    blocks[x][y] = block != null ? block.method_9564() : class_2246.field_10124.method_9564();
                }
            }
        }
        return blocks;
    }
}
