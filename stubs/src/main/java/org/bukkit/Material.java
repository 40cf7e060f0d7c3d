// Stand-in for the Paper API (not the real one): the item and block types the plug-in and its shop files use.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Material {
    AIR, ACACIA_BUTTON, ACACIA_DOOR, ACACIA_TRAPDOOR, ANVIL, ARMOR_STAND, ARROW, BARREL, BARRIER, BEEHIVE, BEE_NEST,
    BIRCH_BUTTON, BIRCH_DOOR, BIRCH_TRAPDOOR, BLACK_STAINED_GLASS_PANE, BLAST_FURNACE, BONE_MEAL, BREWING_STAND,
    CARROT, CARTOGRAPHY_TABLE, CAULDRON, CHEST, CHIPPED_ANVIL, COBBLESTONE, COMPOSTER, CRAFTING_TABLE,
    CRIMSON_BUTTON, CRIMSON_DOOR, CRIMSON_TRAPDOOR, DAMAGED_ANVIL, DARK_OAK_BUTTON, DARK_OAK_DOOR, DARK_OAK_TRAPDOOR,
    DIAMOND, DIAMOND_PICKAXE, DIRT, DISPENSER, DROPPER, ENCHANTING_TABLE, ENDER_CHEST, FIRE, FURNACE, GOLDEN_APPLE,
    GOLD_INGOT, GRASS_BLOCK, GRINDSTONE, HOPPER, IRON_DOOR, IRON_INGOT, IRON_TRAPDOOR, ITEM_FRAME, JUKEBOX,
    JUNGLE_BUTTON, JUNGLE_DOOR, JUNGLE_TRAPDOOR, LAVA, LECTERN, LEVER, LIGHT_GRAY_STAINED_GLASS_PANE, LOOM, MINECART,
    NOTE_BLOCK, OAK_BOAT, OAK_BUTTON, OAK_DOOR, OAK_LEAVES, OAK_TRAPDOOR, PAINTING, PAPER, POLISHED_BLACKSTONE_BUTTON,
    SHULKER_BOX, SMOKER, SPAWNER, SPRUCE_BUTTON, SPRUCE_DOOR, SPRUCE_TRAPDOOR, STONE, STONECUTTER, STONE_BUTTON,
    STONE_PRESSURE_PLATE, TNT, TOTEM_OF_UNDYING, TRAPPED_CHEST, TRIPWIRE_HOOK, WARPED_BUTTON, WARPED_DOOR,
    WARPED_TRAPDOOR, WHEAT, WHEAT_SEEDS,
    WHITE_SHULKER_BOX, ORANGE_SHULKER_BOX, MAGENTA_SHULKER_BOX, LIGHT_BLUE_SHULKER_BOX, YELLOW_SHULKER_BOX,
    LIME_SHULKER_BOX, PINK_SHULKER_BOX, GRAY_SHULKER_BOX, LIGHT_GRAY_SHULKER_BOX, CYAN_SHULKER_BOX,
    PURPLE_SHULKER_BOX, BLUE_SHULKER_BOX, BROWN_SHULKER_BOX, GREEN_SHULKER_BOX, RED_SHULKER_BOX,
    BLACK_SHULKER_BOX;

    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material m : values()) BY_NAME.put(m.name(), m);
    }

    /** Tools and weapons do not stack; everything else stacks to 64. */
    public int getMaxStackSize() {
        String n = name();
        return n.endsWith("_PICKAXE") || n.endsWith("_SWORD") || n.endsWith("_AXE") || n.endsWith("_SHOVEL") ? 1 : 64;
    }

    /**
     * Looks a material up by name: any case, an optional "minecraft:" prefix, spaces and dashes
     * read as underscores. Unknown names give null.
     */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String s = name.trim();
        if (s.regionMatches(true, 0, "minecraft:", 0, 10)) s = s.substring(10);
        s = s.toUpperCase(Locale.ROOT).replaceAll("[\\s-]+", "_");
        return BY_NAME.get(s);
    }
}
