// Stand-in for the Paper API (not the real one): an enchantment kind with its key and highest normal level.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class Enchantment implements Keyed {
    public static final Enchantment PROTECTION = new Enchantment("protection", 4);
    public static final Enchantment FIRE_PROTECTION = new Enchantment("fire_protection", 4);
    public static final Enchantment FEATHER_FALLING = new Enchantment("feather_falling", 4);
    public static final Enchantment BLAST_PROTECTION = new Enchantment("blast_protection", 4);
    public static final Enchantment PROJECTILE_PROTECTION = new Enchantment("projectile_protection", 4);
    public static final Enchantment RESPIRATION = new Enchantment("respiration", 3);
    public static final Enchantment AQUA_AFFINITY = new Enchantment("aqua_affinity", 1);
    public static final Enchantment THORNS = new Enchantment("thorns", 3);
    public static final Enchantment DEPTH_STRIDER = new Enchantment("depth_strider", 3);
    public static final Enchantment SHARPNESS = new Enchantment("sharpness", 5);
    public static final Enchantment SMITE = new Enchantment("smite", 5);
    public static final Enchantment BANE_OF_ARTHROPODS = new Enchantment("bane_of_arthropods", 5);
    public static final Enchantment KNOCKBACK = new Enchantment("knockback", 2);
    public static final Enchantment FIRE_ASPECT = new Enchantment("fire_aspect", 2);
    public static final Enchantment LOOTING = new Enchantment("looting", 3);
    public static final Enchantment SWEEPING_EDGE = new Enchantment("sweeping_edge", 3);
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency", 5);
    public static final Enchantment SILK_TOUCH = new Enchantment("silk_touch", 1);
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3);
    public static final Enchantment FORTUNE = new Enchantment("fortune", 3);
    public static final Enchantment POWER = new Enchantment("power", 5);
    public static final Enchantment PUNCH = new Enchantment("punch", 2);
    public static final Enchantment FLAME = new Enchantment("flame", 1);
    public static final Enchantment INFINITY = new Enchantment("infinity", 1);
    public static final Enchantment LUCK_OF_THE_SEA = new Enchantment("luck_of_the_sea", 3);
    public static final Enchantment LURE = new Enchantment("lure", 3);
    public static final Enchantment MENDING = new Enchantment("mending", 1);

    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(String key, int maxLevel) {
        this.key = NamespacedKey.minecraft(key);
        this.maxLevel = maxLevel;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
