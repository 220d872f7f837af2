// Stand-in for Minecraft's Blocks (see README): a modest list of vanilla blocks with their flags.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10124 = register("air", true, false, false, false);
    public static final class_2248 field_10543 = register("cave_air", true, false, false, false);
    public static final class_2248 field_10243 = register("void_air", true, false, false, false);

    private static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};
    private static final String[] FULL = {"stone", "granite", "diorite", "andesite", "cobblestone", "bricks", "obsidian",
            "terracotta", "iron_block", "gold_block", "diamond_block", "emerald_block", "lapis_block", "netherite_block",
            "coal_block", "redstone_block", "quartz_block", "moss_block", "iron_ore", "oak_planks", "spruce_planks",
            "birch_planks", "jungle_planks", "acacia_planks", "dark_oak_planks"};

    static {
        for (String name : FULL) register(name, false, true, false, true);
        for (String kind : new String[]{"wool", "concrete", "terracotta"}) {
            for (String color : COLORS) register(color + "_" + kind, false, true, false, true);
        }
        register("glass", false, false, false, true);
        register("water", false, false, false, false);
        register("chest", false, false, true, true);
    }

    /**
     * The flags are fixed arguments here; in Minecraft, air, opacity and block entities follow
     * from each block's class and settings.
     */
    private static class_2248 register(String name, boolean air, boolean opaque, boolean blockEntity, boolean hasItem) {
        return class_7923.field_41175.register(name, new class_2248(name, air, opaque, blockEntity, hasItem));
    }
}
