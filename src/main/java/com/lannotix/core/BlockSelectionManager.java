/*
 * Keeps the ids of disabled blocks in one shared set; a block is enabled exactly when its id is
 * absent. isEnabled and setEnabled read and edit that set directly. save writes the set to a JSON
 * file under the config folder as a sorted string array, and load replaces the set with the file's
 * contents. Changes made in memory reach the file only when save is called.
 */
package com.lannotix.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lannotix.LannoTix;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

/**
 * The block whitelist: every block is enabled until disabled. Only the disabled ids are stored.
 */
public class BlockSelectionManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File SELECTION_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "lannotix/disabled_blocks.json");
    /**
     * A concurrent key set, so it can be read and edited from more than one thread without outside
     * locking.
     */
    private static final Set<class_2960> disabledBlocks = ConcurrentHashMap.newKeySet();

    public static boolean isEnabled(class_2960 id) {
        return !disabledBlocks.contains(id);
    }

    public static void setEnabled(class_2960 id, boolean enabled) {
        if (enabled) disabledBlocks.remove(id);
        else disabledBlocks.add(id);
    }

    /**
     * The live set, so clearing it enables every block.
     */
    public static Set<class_2960> getDisabledBlocks() {
        return disabledBlocks;
    }

    public static void save() {
        SELECTION_FILE.getParentFile().mkdirs();
        // The TreeSet sorts the ids as strings, so the same set always gives the same file,
        // whatever the hash order.
        Set<String> ids = new TreeSet<>();
        disabledBlocks.forEach(id -> ids.add(id.toString()));
        try (FileWriter writer = new FileWriter(SELECTION_FILE)) {
            GSON.toJson(ids, writer);
        } catch (Exception e) {
            LannoTix.LOGGER.error("Failed to save block selection.", e);
        }
    }

    public static void load() {
        // The set is cleared first, so a missing file, or one that fails before any id is read,
        // leaves every block enabled rather than keeping the old selection.
        disabledBlocks.clear();
        if (!SELECTION_FILE.exists()) return;
        try (FileReader reader = new FileReader(SELECTION_FILE)) {
            // A JSON null gives a null array, which is skipped; an id for which method_12829
            // returns null is dropped.
            String[] ids = GSON.fromJson(reader, String[].class);
            if (ids != null) {
                for (String id : ids) {
                    class_2960 key = class_2960.method_12829(id);
                    if (key != null) disabledBlocks.add(key);
                }
            }
        } catch (Exception e) {
            LannoTix.LOGGER.error("Failed to load block selection.", e);
        }
    }
}
