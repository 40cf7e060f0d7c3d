// Stand-in for the Paper API (not the real one): the item and block types the plug-in and its shop files use.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Material {
    AIR, ACACIA_BUTTON, ACACIA_DOOR, ACACIA_TRAPDOOR, AMETHYST_SHARD, ANVIL, ARMOR_STAND, ARROW, BARREL,
    BARRIER, BEACON, BEDROCK, BEEHIVE, BEETROOT, BEE_NEST, BIRCH_BUTTON, BIRCH_DOOR, BIRCH_TRAPDOOR,
    BLACK_STAINED_GLASS_PANE, BLAST_FURNACE, BONE_MEAL, BOW, BREAD, BREWING_STAND, BUCKET, CACTUS, CARROT,
    CARTOGRAPHY_TABLE, CAULDRON, CHARCOAL, CHEST, CHIPPED_ANVIL, COAL, COAL_ORE, COBBLESTONE, COMPOSTER,
    COOKED_BEEF, COPPER_INGOT, CRAFTING_TABLE, CRIMSON_BUTTON, CRIMSON_DOOR, CRIMSON_TRAPDOOR, DAMAGED_ANVIL,
    DARK_OAK_BUTTON, DARK_OAK_DOOR, DARK_OAK_TRAPDOOR, DIAMOND, DIAMOND_AXE, DIAMOND_ORE, DIAMOND_PICKAXE,
    DIAMOND_SHOVEL, DIAMOND_SWORD, DIRT, DISPENSER, DROPPER, EMERALD, EMERALD_ORE, ENCHANTED_GOLDEN_APPLE,
    ENCHANTING_TABLE, ENDER_CHEST, ENDER_PEARL, EXPERIENCE_BOTTLE, FARMLAND, FIRE, FISHING_ROD,
    FLINT_AND_STEEL, FURNACE, GLASS, GOLDEN_APPLE, GOLD_INGOT, GOLD_ORE, GRASS_BLOCK, GRAVEL,
    GRAY_STAINED_GLASS_PANE, GRINDSTONE, HAY_BLOCK, HOPPER, IRON_DOOR, IRON_INGOT, IRON_ORE, IRON_PICKAXE,
    IRON_TRAPDOOR, ITEM_FRAME, JUKEBOX, JUNGLE_BUTTON, JUNGLE_DOOR, JUNGLE_TRAPDOOR, LAPIS_LAZULI, LAVA,
    LAVA_BUCKET, LECTERN, LEVER, LIGHT_GRAY_STAINED_GLASS_PANE, LOOM, MELON, MELON_SLICE, MINECART,
    NETHERITE_INGOT, NETHERITE_PICKAXE, NETHERITE_SWORD, NETHER_STAR, NOTE_BLOCK, OAK_BOAT, OAK_BUTTON,
    OAK_DOOR, OAK_LEAVES, OAK_LOG, OAK_PLANKS, OAK_SAPLING, OAK_TRAPDOOR, OBSIDIAN, PAINTING, PAPER, PISTON,
    POLISHED_BLACKSTONE_BUTTON, POTATO, PUMPKIN, QUARTZ, REDSTONE, SAND, SHULKER_BOX, SMOKER, SPAWNER,
    SPRUCE_BUTTON, SPRUCE_DOOR, SPRUCE_TRAPDOOR, STICKY_PISTON, STONE, STONECUTTER, STONE_BUTTON,
    STONE_PRESSURE_PLATE, SUGAR_CANE, TNT, TOTEM_OF_UNDYING, TRAPPED_CHEST, TRIPWIRE_HOOK, WARPED_BUTTON,
    WARPED_DOOR, WARPED_TRAPDOOR, WATER, WATER_BUCKET, WHEAT, WHEAT_SEEDS, ZOMBIE_HEAD;

    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material m : values()) BY_NAME.put(m.name(), m);
    }

    /** Tools, weapons and filled buckets do not stack; everything else stacks to 64. */
    public int getMaxStackSize() {
        String n = name();
        boolean single = n.endsWith("_PICKAXE") || n.endsWith("_SWORD") || n.endsWith("_AXE") || n.endsWith("_SHOVEL")
                || this == BOW || this == FISHING_ROD || this == WATER_BUCKET || this == LAVA_BUCKET;
        return single ? 1 : 64;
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
