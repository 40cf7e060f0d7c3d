/*
 * Keeps player balances, named AFK warps, active AFK sessions and per-day earnings in memory, each
 * backed by its own YAML file under the plugin's data folder. load reads all four files into the
 * maps and replaces whatever they held; after that, reads and writes go to the maps. Warps are
 * written to disk on every change. Sessions and daily earnings are written only when their dirty
 * flag is set, and balances are written from the cache when saveAll, savePlayer or close runs.
 * Backups copy the data folder's .yml files into a timestamped folder, and restore copies them
 * back and reloads.
 */
package dev.synozo.donutshard.storage;

import dev.synozo.donutshard.DonutShard;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class YamlStorage implements Storage {

    private final DonutShard plugin;
    /**
     * Each file and config pair stays null until load runs, so the save methods return early
     * before then.
     */
    private File    balanceFile;
    private FileConfiguration balanceConfig;
    private File    afkWarpFile;
    private FileConfiguration afkWarpConfig;
    private File    afkSessionFile;
    private FileConfiguration afkSessionConfig;
    private File    dailyEarningsFile;
    private FileConfiguration dailyEarningsConfig;
    /**
     * A concurrent map, so the compute and merge calls in the balance methods update one player's
     * entry as a single atomic step.
     */
    private final ConcurrentHashMap<UUID, Long>       balanceCache   = new ConcurrentHashMap<>();
    /**
     * Keys are always stored lower-cased, and insertion order is kept, so getAllAfkWarps lists
     * warps in the order they were first added.
     */
    private final LinkedHashMap<String, String>        afkWarps       = new LinkedHashMap<>();
    private final ConcurrentHashMap<UUID, AfkSessionData> afkSessions = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Long>        dailyEarnings  = new ConcurrentHashMap<>();
    /**
     * Set by every session change and cleared only after a successful write, so saveAfkSessions
     * skips the disk when nothing changed.
     */
    private volatile boolean sessionsDirty      = false;
    private volatile boolean dailyEarningsDirty = false;
    /** The UTC day the earnings in memory were last changed on; the file is stamped with it. */
    private volatile long dailyEarningsDay = System.currentTimeMillis() / 86_400_000L;

    public YamlStorage(DonutShard plugin) {
        this.plugin = plugin;
    }

    @Override
    public void load() {
        loadBalances();
        loadAfkWarps();
        loadAfkSessions();
        loadDailyEarnings();
    }
    private void loadBalances() {
        File dir = ensureDataDir();
        balanceFile   = new File(dir, "balances.yml");
        ensureFile(balanceFile);
        balanceConfig = YamlConfiguration.loadConfiguration(balanceFile);
        balanceCache.clear();
        // Keys that are not valid UUIDs are logged and skipped, and a missing value reads as 0.
        if (balanceConfig.contains("balances")) {
            for (String uuidStr : balanceConfig.getConfigurationSection("balances").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    long amt  = balanceConfig.getLong("balances." + uuidStr, 0L);
                    balanceCache.put(uuid, amt);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("UUID không hợp lệ trong balances.yml: " + uuidStr);
                }
            }
        }
        plugin.getLogger().info("Loaded " + balanceCache.size() + " balance(s) from YAML.");
    }

    /**
     * Only keys present in the cache are set. The section is not cleared first, unlike the warps,
     * so any key already in the file but not in the cache keeps its old value.
     */
    private void saveBalances() {
        if (balanceConfig == null) return;
        balanceCache.forEach((uuid, amt) -> balanceConfig.set("balances." + uuid, amt));
        saveFile(balanceConfig, balanceFile);
    }

    @Override
    public long getBalance(UUID uuid) {
        return balanceCache.getOrDefault(uuid, 0L);
    }

    @Override
    public void setBalance(UUID uuid, long amount) {
        // Negative amounts are clamped, so setting -50 stores 0.
        balanceCache.put(uuid, Math.max(0L, amount));
    }

    @Override
    public void atomicAdd(UUID uuid, long delta) {
        if (delta == 0L) return;
        if (delta > 0L) {
            balanceCache.merge(uuid, delta, Long::sum);
        } else {
            balanceCache.compute(uuid, (k, v) -> {
                long current = v == null ? 0L : v;
                return Math.max(0L, current + delta);
            });
        }
    }

    @Override
    public boolean atomicTakeIfEnough(UUID uuid, long amount) {
        if (amount <= 0L) return false;
        final boolean[] success = {false};
        balanceCache.compute(uuid, (k, v) -> {
            long cur = v == null ? 0L : v;
            if (cur >= amount) {
                success[0] = true;
                return cur - amount;
            }
            return cur;
        });
        return success[0];
    }

    @Override
    public Map<UUID, Long> getAllBalances() {
        // A read-only view over the live cache, so it reflects later changes rather than a
        // snapshot.
        return Collections.unmodifiableMap(balanceCache);
    }

    private void loadAfkWarps() {
        File dir = ensureDataDir();
        afkWarpFile   = new File(dir, "afk_warps.yml");
        ensureFile(afkWarpFile);
        afkWarpConfig = YamlConfiguration.loadConfiguration(afkWarpFile);
        afkWarps.clear();
        if (afkWarpConfig.contains("warps")) {
            // Names are lower-cased, which makes lookups case-insensitive. If two entries differ
            // only in case, the later one wins, and entries without a world are skipped.
            for (String name : afkWarpConfig.getConfigurationSection("warps").getKeys(false)) {
                String world = afkWarpConfig.getString("warps." + name + ".world");
                if (world != null) afkWarps.put(name.toLowerCase(), world);
            }
        }
        plugin.getLogger().info("Loaded " + afkWarps.size() + " AFK warp(s) from YAML.");
    }

    private void saveAfkWarps() {
        if (afkWarpConfig == null) return;
        // Clearing the whole section first makes removed warps disappear from the file.
        afkWarpConfig.set("warps", null);
        afkWarps.forEach((name, world) -> afkWarpConfig.set("warps." + name + ".world", world));
        saveFile(afkWarpConfig, afkWarpFile);
    }

    /**
     * Each warp change rewrites afk_warps.yml at once, unlike sessions and earnings, which wait
     * for saveAll.
     */
    @Override public void setAfkWarp(String name, String worldName) { afkWarps.put(name.toLowerCase(), worldName); saveAfkWarps(); }
    @Override public void removeAfkWarp(String name) { afkWarps.remove(name.toLowerCase()); saveAfkWarps(); }
    @Override public String getAfkWarpWorld(String name) { return afkWarps.get(name.toLowerCase()); }
    @Override public Map<String, String> getAllAfkWarps() { return Collections.unmodifiableMap(afkWarps); }
    @Override public boolean afkWarpExists(String name) { return afkWarps.containsKey(name.toLowerCase()); }
    private void loadAfkSessions() {
        File dir = ensureDataDir();
        afkSessionFile   = new File(dir, "afk_sessions.yml");
        ensureFile(afkSessionFile);
        afkSessionConfig = YamlConfiguration.loadConfiguration(afkSessionFile);
        afkSessions.clear();
        if (afkSessionConfig.contains("sessions")) {
            for (String uuidStr : afkSessionConfig.getConfigurationSection("sessions").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    String warp   = afkSessionConfig.getString("sessions." + uuidStr + ".warpName");
                    long start    = afkSessionConfig.getLong("sessions." + uuidStr + ".startTime");
                    long earned   = afkSessionConfig.getLong("sessions." + uuidStr + ".totalEarned");
                    int  mins     = afkSessionConfig.getInt("sessions." + uuidStr + ".minutesElapsed");
                    // Entries without a warp name are dropped, and missing numbers read as 0.
                    if (warp != null) afkSessions.put(uuid, new AfkSessionData(warp, start, earned, mins));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("UUID không hợp lệ trong afk_sessions.yml: " + uuidStr);
                }
            }
        }
        plugin.getLogger().info("Loaded " + afkSessions.size() + " AFK session(s) from YAML.");
    }

    private void saveAfkSessions() {
        if (afkSessionConfig == null || !sessionsDirty) return;
        // The section is rebuilt from the map, so removed sessions vanish from the file.
        afkSessionConfig.set("sessions", null);
        afkSessions.forEach((uuid, s) -> {
            String base = "sessions." + uuid;
            afkSessionConfig.set(base + ".warpName",      s.getWarpName());
            afkSessionConfig.set(base + ".startTime",     s.getStartTime());
            afkSessionConfig.set(base + ".totalEarned",   s.getTotalEarned());
            afkSessionConfig.set(base + ".minutesElapsed", s.getMinutesElapsed());
        });
        // The flag stays set when the write fails, so the next save tries again.
        if (saveFile(afkSessionConfig, afkSessionFile)) sessionsDirty = false;
    }

    @Override public Map<UUID, AfkSessionData> getAllAfkSessions() { return Collections.unmodifiableMap(afkSessions); }
    /**
     * The session object is stored as given. Changing it later through addEarned or
     * incrementMinutes does not set the dirty flag, so the change reaches disk only after another
     * call here or a removal marks the sessions dirty.
     */
    @Override public void saveAfkSession(UUID uuid, AfkSessionData session) { afkSessions.put(uuid, session); sessionsDirty = true; }
    @Override public void removeAfkSession(UUID uuid) { afkSessions.remove(uuid); sessionsDirty = true; }
    private void loadDailyEarnings() {
        File dir = ensureDataDir();
        dailyEarningsFile   = new File(dir, "daily_earnings.yml");
        ensureFile(dailyEarningsFile);
        dailyEarningsConfig = YamlConfiguration.loadConfiguration(dailyEarningsFile);
        dailyEarnings.clear();
        // Day index counted from the epoch; earnings from an earlier day are discarded
        long today    = System.currentTimeMillis() / 86_400_000L;
        // A file without a lastReset key reads as day 0, so its earnings are not loaded.
        long savedDay = dailyEarningsConfig.getLong("lastReset", 0L);
        // For example, a file stamped 19675 loaded on day 19676 leaves the map empty. The stale
        // file is only overwritten once earnings change and are saved.
        if (savedDay == today && dailyEarningsConfig.contains("earnings")) {
            for (String uuidStr : dailyEarningsConfig.getConfigurationSection("earnings").getKeys(false)) {
                try {
                    dailyEarnings.put(UUID.fromString(uuidStr),
                            dailyEarningsConfig.getLong("earnings." + uuidStr, 0L));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("UUID không hợp lệ trong daily_earnings.yml: " + uuidStr);
                }
            }
        }
        plugin.getLogger().info("Loaded " + dailyEarnings.size() + " daily earning(s) from YAML.");
    }

    private void saveDailyEarnings() {
        if (dailyEarningsConfig == null || !dailyEarningsDirty) return;
        // The file is stamped with the day the earnings were last changed on, not the day of the
        // save, so earnings saved after midnight still count as the earlier day's on the next load.
        dailyEarningsConfig.set("lastReset", dailyEarningsDay);
        // Cleared first so players removed from the map, for example by clearDailyEarnings, are
        // not left in the file.
        dailyEarningsConfig.set("earnings", null);
        dailyEarnings.forEach((uuid, amt) ->
                dailyEarningsConfig.set("earnings." + uuid, amt));
        if (saveFile(dailyEarningsConfig, dailyEarningsFile)) dailyEarningsDirty = false;
    }

    @Override public Map<UUID, Long> getAllDailyEarnings() { return Collections.unmodifiableMap(dailyEarnings); }
    @Override public void setDailyEarning(UUID uuid, long amount) { dailyEarnings.put(uuid, amount); dailyEarningsChanged(); }
    /**
     * Adds to any existing amount for the day and restamps the day.
     */
    @Override public void addDailyEarning(UUID uuid, long amount) { dailyEarnings.merge(uuid, amount, Long::sum); dailyEarningsChanged(); }
    /**
     * Integer division gives whole UTC days since the epoch; for example, 1,700,000,000,000 ms
     * divided by 86,400,000 gives day 19675.
     */
    private void dailyEarningsChanged() { dailyEarningsDay = System.currentTimeMillis() / 86_400_000L; dailyEarningsDirty = true; }
    /**
     * Does not restamp the day, so the file keeps the day of the last add or set.
     */
    @Override public void clearDailyEarnings() { dailyEarnings.clear(); dailyEarningsDirty = true; }
    @Override public void saveAll()         { saveBalances(); saveAfkWarps(); saveAfkSessions(); saveDailyEarnings(); }
    /**
     * Ignores the given UUID and writes every cached balance.
     */
    @Override public void savePlayer(UUID uuid) { saveBalances(); }
    @Override public void close()           { saveAll(); }
    @Override
    public boolean createBackup() {
        File dataFolder   = ensureDataDir();
        File backupFolder = new File(plugin.getDataFolder(), "backups");
        if (!backupFolder.exists()) backupFolder.mkdirs();
        String ts  = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        // Folder names are precise to the second. Because the copy does not replace existing
        // files, a second backup within the same second fails and returns false.
        File dest  = new File(backupFolder, ts);
        dest.mkdirs();
        try {
            File[] files = dataFolder.listFiles((d, n) -> n.endsWith(".yml"));
            if (files != null) for (File f : files)
                Files.copy(f.toPath(), new File(dest, f.getName()).toPath());
            plugin.getLogger().info("Backup created: " + ts);
            return true;
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Backup failed!", e);
            return false;
        }
    }

    @Override
    public boolean restoreBackup(String backupFileName) {
        File backupDir = new File(new File(plugin.getDataFolder(), "backups"), backupFileName);
        File dataDir   = ensureDataDir();
        if (!backupDir.exists()) { plugin.getLogger().warning("Backup folder not found: " + backupFileName); return false; }
        try {
            // listFiles returns null when the folder cannot be read, in which case nothing is
            // copied but load still runs.
            File[] files = backupDir.listFiles((d, n) -> n.endsWith(".yml"));
            if (files != null) for (File f : files)
                Files.copy(f.toPath(), new File(dataDir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            load();
            plugin.getLogger().info("Backup restored: " + backupFileName);
            return true;
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Restore failed!", e);
            return false;
        }
    }

    @Override
    public List<String> listBackups() {
        File backupFolder = new File(plugin.getDataFolder(), "backups");
        List<String> list = new ArrayList<>();
        if (!backupFolder.exists()) return list;
        File[] folders = backupFolder.listFiles(File::isDirectory);
        if (folders != null) for (File f : folders) list.add(f.getName());
        list.sort(Collections.reverseOrder());
        return list;
    }
    /**
     * Resolves the data subfolder of the plugin's data folder and creates it if absent.
     */
    private File ensureDataDir() {
        File dir = new File(plugin.getDataFolder(), "data");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * A failure to create the file is only logged, and the caller goes on to load from the same
     * path.
     */
    private void ensureFile(File file) {
        if (!file.exists()) {
            try { file.createNewFile(); }
            catch (IOException e) { plugin.getLogger().log(Level.SEVERE, "Cannot create " + file.getName(), e); }
        }
    }

    /**
     * Returns false on an IOException, which the session and earnings savers use to keep their
     * dirty flags set for the next attempt.
     */
    private boolean saveFile(FileConfiguration cfg, File file) {
        try { cfg.save(file); return true; }
        catch (IOException e) { plugin.getLogger().log(Level.SEVERE, "Cannot save " + file.getName(), e); return false; }
    }
    /**
     * The warp and start time are fixed, while earnings and minutes grow in place through
     * addEarned and incrementMinutes.
     */
    public static class AfkSessionData {
        private final String warpName;
        private final long   startTime;
        private long         totalEarned;
        private int          minutesElapsed;

        public AfkSessionData(String warpName, long startTime, long totalEarned, int minutesElapsed) {
            this.warpName        = warpName;
            this.startTime       = startTime;
            this.totalEarned     = totalEarned;
            this.minutesElapsed  = minutesElapsed;
        }

        public String getWarpName()      { return warpName; }
        public long   getStartTime()     { return startTime; }
        public long   getTotalEarned()   { return totalEarned; }
        public int    getMinutesElapsed(){ return minutesElapsed; }

        public void addEarned(long amt)    { this.totalEarned += amt; }
        public void incrementMinutes()     { this.minutesElapsed++; }
    }
}
