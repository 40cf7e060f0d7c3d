// Stand-in for the Paper API (not the real one): the kinds of potion effect.
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType SLOWNESS = new PotionEffectType();
    public static final PotionEffectType MINING_FATIGUE = new PotionEffectType();
    public static final PotionEffectType BLINDNESS = new PotionEffectType();
    public static final PotionEffectType HUNGER = new PotionEffectType();
    public static final PotionEffectType WEAKNESS = new PotionEffectType();
    public static final PotionEffectType POISON = new PotionEffectType();
    public static final PotionEffectType WITHER = new PotionEffectType();

    private PotionEffectType() {}
}
