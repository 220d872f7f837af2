package com.lannotix.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lannotix.LannoTix;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

/**
 * The block colour palette, block id to {r, g, b}, kept on disk as JSON in the mod's config folder.
 */
public class PaletteCacheManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File CACHE_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "lannotix/palette_cache.json");
    // Concurrent, since a scan fills it on its own thread while the control panel may read it.
    private static final Map<class_2960, int[]> cache = new ConcurrentHashMap<>();

    public static Map<class_2960, int[]> getCache() {
        return cache;
    }

    public static void put(class_2960 id, int[] rgb) {
        cache.put(id, rgb);
    }

    public static void clear() {
        cache.clear();
    }

    /**
     * Replaces the palette in memory with the file's; with no file it stays empty.
     */
    public static void load() {
        cache.clear();
        if (!CACHE_FILE.exists()) return;
        try (FileReader reader = new FileReader(CACHE_FILE)) {
            Map<String, int[]> saved = GSON.fromJson(reader, new TypeToken<Map<String, int[]>>(){}.getType());
            if (saved != null) {
                // Ids that no longer parse are skipped.
                saved.forEach((id, rgb) -> {
                    class_2960 key = class_2960.method_12829(id);
                    if (key != null && rgb != null && rgb.length == 3) cache.put(key, rgb);
                });
            }
            LannoTix.LOGGER.info("Loaded {} palette colors from cache.", cache.size());
        } catch (Exception e) {
            LannoTix.LOGGER.error("Failed to load palette cache.", e);
        }
    }

    public static void save() {
        CACHE_FILE.getParentFile().mkdirs();
        Map<String, int[]> out = new LinkedHashMap<>();
        cache.forEach((id, rgb) -> out.put(id.toString(), rgb));
        try (FileWriter writer = new FileWriter(CACHE_FILE)) {
            GSON.toJson(out, writer);
        } catch (Exception e) {
            LannoTix.LOGGER.error("Failed to save palette cache.", e);
        }
    }
}
