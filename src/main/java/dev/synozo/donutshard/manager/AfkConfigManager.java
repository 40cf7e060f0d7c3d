/*
 * Loads afk.yml from the plugin data folder into typed general settings, player protection rules
 * (one default plus per-warp overrides), zone protection defaults and a map of named cuboid zones.
 * reload re-reads the file and rebuilds both maps from scratch. saveZoneCorner and setValue write
 * into the in-memory configuration, save it to disk and then reload so the fields match the file,
 * while deleteZone saves and drops only that one map entry. getZoneAt scans the zones for one
 * containing a location, and the protection getters fall back to the defaults when no override
 * exists.
 */
package dev.synozo.donutshard.manager;

import dev.synozo.donutshard.DonutShard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class AfkConfigManager {

    private final DonutShard plugin;
    /**
     * Kept between reloads because every write goes through this object before it is saved to
     * cfgFile.
     */
    private FileConfiguration cfg;
    private File cfgFile;

    // ── General ───────────────────────────────────────────────────────
    private boolean enabled;
    /**
     * Clamped in reload, so a negative value in the file reads as 0.
     */
    private long shardsPerMinute;
    private long dailyLimit;
    private boolean particles;
    private int notifyInterval;
    private String guiTitle;
    private int teleportCooldown;
    private boolean autoDetectAfk;
    private boolean xpBarEnabled;
    private boolean actionBarEnabled;

    // ── Protection ────────────────────────────────────────────────────
    private AfkProtectionConfig defaultProtection;
    /**
     * Keyed by the section names under protection.warps exactly as written, so lookups are case
     * sensitive.
     */
    private final Map<String, AfkProtectionConfig> warpProtections = new HashMap<>();
    private ZoneProtectionConfig zoneDefaults;

    // ── Zones ─────────────────────────────────────────────────────────
    private final Map<String, WarpZone> warpZones = new HashMap<>();

    public AfkConfigManager(DonutShard plugin) {
        this.plugin = plugin;
        this.cfgFile = new File(plugin.getDataFolder(), "afk.yml");
        // Runs once here so every getter has a value before first use.
        reload();
    }

    public void reload() {
        // Copies the bundled afk.yml only when none exists; the false flag keeps an existing file
        // from being overwritten.
        if (!cfgFile.exists()) plugin.saveResource("afk.yml", false);
        cfg = YamlConfiguration.loadConfiguration(cfgFile);

        // ── General ───────────────────────────────────────────────────
        enabled = cfg.getBoolean("enabled", true);
        // Each Math.max clamps a negative setting to zero, for example shards-per-minute: -3
        // becomes 0.
        shardsPerMinute = Math.max(0, cfg.getLong("shards-per-minute", 1));
        dailyLimit = Math.max(0, cfg.getLong("daily-limit", 0));
        particles = cfg.getBoolean("particles", true);
        notifyInterval = Math.max(0, cfg.getInt("notify-interval", 5));
        guiTitle = cfg.getString("gui-title", "<dark_gray>🌙 Chọn Vùng AFK");
        teleportCooldown = Math.max(0, cfg.getInt("teleport-cooldown", 5));
        autoDetectAfk = cfg.getBoolean("auto-detect-afk", true);
        xpBarEnabled = cfg.getBoolean("xp-bar-countdown.enabled", true);
        actionBarEnabled = cfg.getBoolean("action-bar.enabled", true);

        // ── Protection — default ──────────────────────────────────────
        defaultProtection = loadPlayerProtection(cfg.getConfigurationSection("protection.default"), true);

        // ── Protection — per-warp overrides ──────────────────────────
        warpProtections.clear();
        ConfigurationSection warpsSec = cfg.getConfigurationSection("protection.warps");
        if (warpsSec != null) {
            for (String w : warpsSec.getKeys(false)) {
                // Overrides load with def false, so a key missing from an override is off rather
                // than inherited from the default. A non-section value here yields an override
                // with every flag off.
                warpProtections.put(w, loadPlayerProtection(warpsSec.getConfigurationSection(w), false));
            }
        }

        // ── Zone defaults ────────────────────────────────────────────
        zoneDefaults = loadZoneProtection(cfg.getConfigurationSection("zone-defaults"), true);

        // ── Warp zones ───────────────────────────────────────────────
        warpZones.clear();
        ConfigurationSection zonesSec = cfg.getConfigurationSection("warp-zones");
        if (zonesSec != null) {
            for (String zoneName : zonesSec.getKeys(false)) {
                ConfigurationSection zSec = zonesSec.getConfigurationSection(zoneName);
                // Values that are not sections are skipped silently; zones that fail parsing are
                // skipped after parseZone logs a warning.
                if (zSec == null) continue;
                WarpZone zone = parseZone(zoneName, zSec);
                if (zone != null) warpZones.put(zoneName, zone);
            }
        }

        plugin.getLogger().info("[DonutShard] afk.yml loaded: " +
                warpZones.size() + " zone(s), " +
                warpProtections.size() + " warp protection override(s).");
    }

    // ── Zone parsing ──────────────────────────────────────────────────

    private WarpZone parseZone(String name, ConfigurationSection sec) {
        String worldName = sec.getString("world");
        if (worldName == null || worldName.isBlank()) {
            plugin.getLogger().warning("[AfkZone] Zone '" + name + "' thiếu trường 'world'!");
            return null;
        }
        ConfigurationSection minSec = sec.getConfigurationSection("min");
        ConfigurationSection maxSec = sec.getConfigurationSection("max");
        if (minSec == null || maxSec == null) {
            plugin.getLogger().warning("[AfkZone] Zone '" + name + "' thiếu tọa độ min/max!");
            return null;
        }
        // A missing x, y or z reads as 0.0.
        double x1 = minSec.getDouble("x"), y1 = minSec.getDouble("y"), z1 = minSec.getDouble("z");
        double x2 = maxSec.getDouble("x"), y2 = maxSec.getDouble("y"), z2 = maxSec.getDouble("z");

        // If protection exists but is not a section, this loads with a null section and def false,
        // giving every flag off and an empty blacklist.
        ZoneProtectionConfig prot = sec.contains("protection")
                ? loadZoneProtection(sec.getConfigurationSection("protection"), false)
                : null;

        // Min and max are sorted per axis so corners can be set in either order: min x 10 with max
        // x 2 becomes 2 to 10.
        return new WarpZone(name, worldName,
                Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2),
                prot);
    }

    // ── Zone save / delete ────────────────────────────────────────────

    public void saveZoneCorner(String zoneName, Location loc, int corner) {
        String base = "warp-zones." + zoneName + ".";
        // Any corner number other than 1 writes the max corner.
        String key = (corner == 1) ? "min" : "max";
        // The world is overwritten by whichever corner was set last.
        cfg.set(base + "world", loc.getWorld().getName());
        // Block coordinates floor the position: x 10.7 stores 10 and x -0.5 stores -1.
        cfg.set(base + key + ".x", loc.getBlockX());
        cfg.set(base + key + ".y", loc.getBlockY());
        cfg.set(base + key + ".z", loc.getBlockZ());
        saveCfg();
        // Re-parsing makes the zone usable once both corners exist; with one corner, parseZone
        // logs the missing min/max warning and skips it.
        reload();
    }

    public boolean deleteZone(String zoneName) {
        // Returns false without saving when the zone is not in the file.
        if (!cfg.contains("warp-zones." + zoneName)) return false;
        cfg.set("warp-zones." + zoneName, null);
        saveCfg();
        // No reload here, so only this entry changes in memory.
        warpZones.remove(zoneName);
        return true;
    }

    /**
     * A failed save is only logged; the in-memory cfg keeps the change, and callers that reload
     * afterwards run on values the file does not hold.
     */
    private void saveCfg() {
        try {
            cfg.save(cfgFile);
        } catch (IOException e) {
            plugin.getLogger().severe("[AfkZone] Không thể lưu afk.yml: " + e.getMessage());
        }
    }

    // ── Zone detection ────────────────────────────────────────────────

    public WarpZone getZoneAt(Location loc) {
        // Null locations or worldless locations match no zone.
        if (loc == null || loc.getWorld() == null) return null;
        for (WarpZone zone : warpZones.values()) {
            if (zone.contains(loc)) return zone;
        }
        return null;
    }

    /**
     * Any path can be written; per Bukkit, a null value removes the key. The reload afterwards
     * applies the change to every field.
     */
    public void setValue(String path, Object value) {
        cfg.set(path, value);
        saveCfg();
        reload(); // Tự động đọc lại file để áp dụng thay đổi ngay lập tức
    }

    public boolean isInAnyZone(Location loc) {
        return getZoneAt(loc) != null;
    }

    public ZoneProtectionConfig getZoneProtection(WarpZone zone) {
        // A zone's own protection replaces the defaults as a whole; flags are not merged one by
        // one.
        return zone.customProtection != null ? zone.customProtection : zoneDefaults;
    }

    public AfkProtectionConfig getPlayerProtection(String warpName) {
        // An override replaces the default as a whole; a warp without one gets the shared default
        // object.
        return warpProtections.getOrDefault(warpName, defaultProtection);
    }

    // ── Loaders ───────────────────────────────────────────────────────

    private AfkProtectionConfig loadPlayerProtection(ConfigurationSection sec, boolean def) {
        // With def true and no section, every flag except noItemPickup, noMove and noChat is
        // switched on.
        AfkProtectionConfig c = new AfkProtectionConfig();
        if (sec == null) {
            if (def) {
                c.noDamage = c.noHunger = c.noPvp = c.noMobSpawn = c.noFallDamage =
                        c.clearEffectsOnEnter = c.restoreHealthOnEnter =
                                c.noItemDrop = c.noDrowning = c.noFire = true;
            }
            return c;
        }
        // Keys missing from a present section take def, except the three at the next block, which
        // stay false unless set.
        c.noDamage = sec.getBoolean("no-damage", def);
        c.noHunger = sec.getBoolean("no-hunger", def);
        c.noPvp = sec.getBoolean("no-pvp", def);
        c.noMobSpawn = sec.getBoolean("no-mob-spawn", def);
        c.noFallDamage = sec.getBoolean("no-fall-damage", def);
        c.noFire = sec.getBoolean("no-fire", def);
        c.noDrowning = sec.getBoolean("no-drowning", def);
        c.noItemDrop = sec.getBoolean("no-item-drop", def);
        c.noItemPickup = sec.getBoolean("no-item-pickup", false);
        c.noMove = sec.getBoolean("no-move", false);
        c.noChat = sec.getBoolean("no-chat", false);
        c.clearEffectsOnEnter = sec.getBoolean("clear-effects-on-enter", def);
        c.restoreHealthOnEnter = sec.getBoolean("restore-health-on-enter", def);
        return c;
    }

    private ZoneProtectionConfig loadZoneProtection(ConfigurationSection sec, boolean def) {
        // With def true and no section, every flag except blockInteract is on and a fixed starter
        // blacklist is used.
        ZoneProtectionConfig c = new ZoneProtectionConfig();
        if (sec == null) {
            if (def) {
                c.blockBreak = c.blockPlace = c.entityDamage = c.bucketUse =
                        c.fireSpread = c.explosionDamage = c.vehicleDestroy =
                                c.hangingBreak = c.armorStandModify = c.leafDecay = true;
                // blockInteract mặc định false
                c.commandBlacklist = Arrays.asList("op", "deop", "stop", "ban", "unban");
            }
            return c;
        }
        c.blockBreak = sec.getBoolean("block-break", def);
        c.blockPlace = sec.getBoolean("block-place", def);
        // blockInteract ignores def and is off unless the file sets it.
        c.blockInteract = sec.getBoolean("block-interact", false);
        c.entityDamage = sec.getBoolean("entity-damage", def);
        c.bucketUse = sec.getBoolean("bucket-use", def);
        c.fireSpread = sec.getBoolean("fire-spread", def);
        c.explosionDamage = sec.getBoolean("explosion-damage", def);
        c.vehicleDestroy = sec.getBoolean("vehicle-destroy", def);
        c.hangingBreak = sec.getBoolean("hanging-break", def);
        c.armorStandModify = sec.getBoolean("armor-stand-modify", def);
        c.leafDecay = sec.getBoolean("leaf-decay", def);
        // getStringList returns an empty list when the key is absent, so a present section without
        // command-blacklist blocks no commands.
        c.commandBlacklist = sec.getStringList("command-blacklist");
        return c;
    }

    // ── Getters ───────────────────────────────────────────────────────

    public boolean isEnabled() {
        return enabled;
    }

    public long getShardsPerMinute() {
        return shardsPerMinute;
    }

    public long getDailyLimit() {
        return dailyLimit;
    }

    public boolean isParticles() {
        return particles;
    }

    public int getNotifyInterval() {
        return notifyInterval;
    }

    public String getGuiTitle() {
        return guiTitle;
    }

    public int getTeleportCooldown() {
        return teleportCooldown;
    }

    public boolean isAutoDetectAfk() {
        return autoDetectAfk;
    }

    public boolean isXpBarEnabled() {
        return xpBarEnabled;
    }

    public boolean isActionBarEnabled() {
        return actionBarEnabled;
    }

    public AfkProtectionConfig getDefaultProtection() {
        return defaultProtection;
    }

    public ZoneProtectionConfig getZoneDefaults() {
        return zoneDefaults;
    }

    public Map<String, WarpZone> getWarpZones() {
        // A read-only view over the live map, so later reloads show through it.
        return Collections.unmodifiableMap(warpZones);
    }

    // ─────────────────────────────────────────────────────────────────
    //  Inner classes
    // ─────────────────────────────────────────────────────────────────
    public static class AfkProtectionConfig {

        /**
         * Each flag starts false; the loaders set them from the file.
         */
        public boolean noDamage = false;
        public boolean noHunger = false;
        public boolean noPvp = false;
        public boolean noMobSpawn = false;
        public boolean noFallDamage = false;
        public boolean noFire = false;
        public boolean noDrowning = false;
        public boolean noItemDrop = false;
        public boolean noItemPickup = false;
        public boolean noMove = false;
        public boolean noChat = false;
        public boolean clearEffectsOnEnter = false;
        public boolean restoreHealthOnEnter = false;
    }

    public static class ZoneProtectionConfig {

        public boolean blockBreak = false;
        public boolean blockPlace = false;
        public boolean blockInteract = false;
        public boolean entityDamage = false;
        public boolean bucketUse = false;
        public boolean fireSpread = false;
        public boolean explosionDamage = false;
        public boolean vehicleDestroy = false;
        public boolean hangingBreak = false;
        public boolean armorStandModify = false;
        public boolean leafDecay = false;
        public List<String> commandBlacklist = new ArrayList<>();

        /**
         * One leading slash is removed and case is ignored, then each entry is matched as the
         * whole command name. "/OP Steve" becomes "op steve", which matches the entry "op";
         * "/opx" does not.
         */
        public boolean isCommandBlacklisted(String cmd) {
            String lower = cmd.toLowerCase().replaceAll("^/", "");
            return commandBlacklist.stream().anyMatch(b -> lower.equals(b.toLowerCase())
                    || lower.startsWith(b.toLowerCase() + " "));
        }
    }

    public static class WarpZone {

        public final String name;
        public final String worldName;
        public final double minX, minY, minZ;
        public final double maxX, maxY, maxZ;
        /**
         * Null when the zone has no protection section; getZoneProtection then uses zoneDefaults.
         */
        public final ZoneProtectionConfig customProtection;

        public WarpZone(String name, String worldName,
                double minX, double minY, double minZ,
                double maxX, double maxY, double maxZ,
                ZoneProtectionConfig customProtection) {
            this.name = name;
            this.worldName = worldName;
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
            this.customProtection = customProtection;
        }

        /**
         * Covers whole blocks from the min block to the max block, both included: with max x = 10,
         * a player at x = 10.0 or x = 10.9 is inside, one at x = 11.0 is not.
         */
        public boolean contains(Location loc) {
            // World names are compared case sensitively.
            if (loc.getWorld() == null || !loc.getWorld().getName().equals(worldName)) return false;
            double x = loc.getX(), y = loc.getY(), z = loc.getZ();
            return x >= minX && x < maxX + 1
                    && y >= minY && y < maxY + 1
                    && z >= minZ && z < maxZ + 1;
        }

        public String getFormattedBounds() {
            // The int casts drop decimals toward zero; stored corners are whole blocks, but a
            // hand-edited -2.5 would print as -2.
            return String.format("(%d,%d,%d) → (%d,%d,%d) [%s]",
                    (int) minX, (int) minY, (int) minZ,
                    (int) maxX, (int) maxY, (int) maxZ,
                    worldName);
        }
    }
}
