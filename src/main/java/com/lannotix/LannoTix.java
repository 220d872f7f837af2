/*
 * Runs at common mod startup: logs one line, then deletes lannotix/active_gifs.json under Fabric's
 * config directory if that file still exists.
 */
package com.lannotix;

import java.io.File;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LannoTix implements ModInitializer {
    public static final String MOD_ID = "lannotix";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("LannoTix Initialized!");
        // Remove the legacy GIF tracker file if it is still present
        try {
            // Any exception while locating or deleting the file is caught and ignored, so
            // initialization still finishes.
            File oldConfig = new File(FabricLoader.getInstance().getConfigDir().toFile(), "lannotix/active_gifs.json");
            if (oldConfig.exists()) {
                oldConfig.delete();
                LOGGER.info("Deleted legacy active_gifs.json physical entity trackers.");
            }
        } catch (Exception ignored) {}
    }
}
