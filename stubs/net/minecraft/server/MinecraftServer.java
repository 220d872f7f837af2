// Stand-in for Minecraft's server (see README): one world, its save folder and the /setblock command.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

public class MinecraftServer {
    public final class_3218 overworld = new class_3218();

    public class_3218 method_3847(class_5321<class_1937> key) { return key.equals(class_1937.OVERWORLD) ? overworld : null; }

    /** A place in the world's save folder, saves/world in the game folder. */
    public Path method_27050(class_5218 path) { return Path.of("saves", "world").resolve(path.relativePath).normalize(); }

    /** Runs a command sent without its slash; returns what the server answers. */
    public String runCommand(String command) {
        String[] words = command.trim().split(" +");
        if (!words[0].equals("setblock")) return "Unknown command: " + words[0];
        if (words.length != 5) return "Usage: setblock <x> <y> <z> <block>";
        try {
            class_2338 pos = new class_2338(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
            class_2960 id = class_2960.method_12829(words[4]);
            if (id == null || !class_7923.field_41175.method_10250(id)) return "Unknown block: " + words[4];
            return overworld.method_8652(pos, class_7923.field_41175.method_10223(id).method_9564(), 3) ? null : "Cannot place block outside of the world";
        } catch (NumberFormatException e) {
            return "Invalid position: " + command;
        }
    }
}
