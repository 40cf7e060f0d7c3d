/*
 * Keeps player balances, AFK warps, AFK sessions and per-day earnings in in-memory maps, filled
 * from a SQLite file by load(), and answers every read from those maps. Each change updates its
 * map first and then queues a SQL task on one daemon writer thread, where it runs under dbLock on
 * the shared connection. load() must run before the other methods because it opens the connection
 * and fills the caches. Backup and restore go through the same writer, so they run after every
 * write queued before them. close() refuses new writes, waits up to 10 seconds for queued ones,
 * then closes the connection.
 */
package dev.synozo.donutshard.storage;

import dev.synozo.donutshard.DonutShard;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * SQLite storage.
 *
 * - A single <b>write-behind executor</b> keeps writes off the caller thread.
 * - Every write is wrapped in a try-with-resources statement
 *   to prevent statement leaks.
 * - WAL mode means reads don't block writes.
 * - <b>balances</b> cached in a ConcurrentHashMap.
 */
public class SQLiteStorage implements Storage {

    /**
     * Supplies the data folder that holds data.db and backups, and the logger for every message.
     */
    private final DonutShard plugin;
    /**
     * The only connection, opened by initializeDatabase and replaced during restoreBackup; queued
     * tasks and close() use it while holding dbLock.
     */
    private Connection connection;
    /**
     * Held by every queued write, by the backup and restore tasks and by close(), so no two of
     * them use the connection at once.
     */
    private final Object dbLock = new Object();
    /**
     * With a single thread, queued writes run in the order they were queued, so the last change
     * queued for a key is the one left in the table; as a daemon thread it does not keep the JVM
     * running.
     */
    private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DonutShard-SQLiteWriter");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Set once by close(); from then on enqueueWrite drops new writes, while the maps still
     * change.
     */
    private final AtomicBoolean closing = new AtomicBoolean(false);
    /**
     * Whole-day number last stamped into the settings table; -1 matches no real day, so the first
     * daily-earning write of each instance always stamps. It is read and written only on the
     * writer thread.
     */
    private long lastWrittenDayToDb = -1L;

    // ── Cache ─────────────────────────────────────────────────────────────────
    private final ConcurrentHashMap<UUID, Long> balanceCache = new ConcurrentHashMap<>();

    /**
     * Keys are always lowercased warp names. This is a plain LinkedHashMap, so it keeps insertion
     * order but is not a concurrent map.
     */
    private final LinkedHashMap<String, String> afkWarps    = new LinkedHashMap<>();
    private final ConcurrentHashMap<UUID, YamlStorage.AfkSessionData> afkSessions = new ConcurrentHashMap<>();
    /**
     * Earnings for the current UTC day only; loadDailyEarnings drops rows saved on an earlier day.
     */
    private final ConcurrentHashMap<UUID, Long> dailyEarnings = new ConcurrentHashMap<>();

    public SQLiteStorage(DonutShard plugin) { this.plugin = plugin; }

    @Override
    public void load() {
        // initializeDatabase must run first because the loaders use the connection it opens. A
        // SQLException at any step is logged and skips the remaining loaders, so their caches stay
        // empty.
        try {
            initializeDatabase();
            loadBalances();
            loadAfkWarps();
            loadAfkSessions();
            loadDailyEarnings();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Lỗi khi khởi tạo SQLite database!", e);
        }
    }

    // ── Init ──────────────────────────────────────────────────────────────────

    private void initializeDatabase() throws SQLException {
        File dataFolder = plugin.getDataFolder();
        // The driver creates data.db but not missing parent folders, so the folder is created
        // first.
        if (!dataFolder.exists()) dataFolder.mkdirs();

        connection = DriverManager.getConnection(
            "jdbc:sqlite:" + new File(dataFolder, "data.db").getAbsolutePath()
        );

        try (Statement stmt = connection.createStatement()) {
            stmt.execute("PRAGMA journal_mode=WAL");
            stmt.execute("PRAGMA synchronous=NORMAL");   // balance speed & safety
            // CREATE TABLE IF NOT EXISTS leaves existing tables and rows alone, which lets this
            // run on every start and again after a restore.
            stmt.execute("""
                CREATE TABLE IF NOT EXISTS balances (
                    uuid TEXT PRIMARY KEY,
                    amount BIGINT NOT NULL DEFAULT 0
                )""");
            stmt.execute("""
                CREATE TABLE IF NOT EXISTS afk_warps (
                    name TEXT PRIMARY KEY,
                    world TEXT NOT NULL
                )""");
            stmt.execute("""
                CREATE TABLE IF NOT EXISTS afk_sessions (
                    uuid TEXT PRIMARY KEY,
                    warp_name TEXT NOT NULL,
                    start_time BIGINT NOT NULL,
                    total_earned BIGINT NOT NULL DEFAULT 0,
                    minutes_elapsed INTEGER NOT NULL DEFAULT 0
                )""");
            stmt.execute("""
                CREATE TABLE IF NOT EXISTS daily_earnings (
                    uuid TEXT PRIMARY KEY,
                    amount BIGINT NOT NULL DEFAULT 0
                )""");
            // Generic key/value text table; the only key used here is lastDailyReset, which holds
            // a day number as text.
            stmt.execute("""
                CREATE TABLE IF NOT EXISTS settings (
                    key TEXT PRIMARY KEY,
                    value TEXT NOT NULL
                )""");
        }
        plugin.getLogger().info("SQLite database initialised (WAL mode).");
    }

    // ── Load into cache ───────────────────────────────────────────────────────

    private void loadBalances() throws SQLException {
        // Cleared first so a reload after a restore does not keep players missing from the
        // restored file.
        balanceCache.clear();
        try (Statement s = connection.createStatement();
             ResultSet rs = s.executeQuery("SELECT uuid, amount FROM balances")) {
            while (rs.next()) {
                try {
                    // A row whose uuid does not parse is logged and skipped, and the load
                    // continues.
                    balanceCache.put(UUID.fromString(rs.getString("uuid")), rs.getLong("amount"));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("UUID không hợp lệ trong balances: " + rs.getString("uuid"));
                }
            }
        }
        plugin.getLogger().info("Loaded " + balanceCache.size() + " balance(s) from SQLite.");
    }

    // ── Balances ──────────────────────────────────────────────────────────────

    @Override
    public long getBalance(UUID uuid) {
        // A player with no entry reads as 0, and reading creates no entry or row.
        return balanceCache.getOrDefault(uuid, 0L);
    }

    @Override
    public void setBalance(UUID uuid, long amount) {
        // Negative requests are clamped, so setBalance(id, -50) stores 0.
        amount = Math.max(0, amount);
        balanceCache.put(uuid, amount);
        asyncWriteBalance(uuid, amount);
    }

    @Override
    public void atomicAdd(UUID uuid, long delta) {
        // A zero delta changes nothing, so no write is queued.
        if (delta == 0) return;
        final long newVal;
        if (delta > 0) {
            // merge adds atomically and stores delta when the player has no entry, e.g. 100 plus
            // 25 gives 125.
            newVal = balanceCache.merge(uuid, delta, Long::sum);
        } else {
            // compute clamps at zero inside the atomic update: a balance of 30 with delta -50
            // becomes 0, not -20.
            newVal = balanceCache.compute(uuid, (k, v) -> {
                long current = v == null ? 0L : v;
                return Math.max(0L, current + delta);
            });
        }
        // Writes the value returned by the atomic update, so the row matches what this call
        // produced even if another thread changes the balance right after.
        asyncWriteBalance(uuid, newVal);
    }

    @Override
    public boolean atomicTakeIfEnough(UUID uuid, long amount) {
        // Zero or negative amounts never succeed and change nothing.
        if (amount <= 0) return false;
        // Single-element arrays let the compute lambda hand results back, since it cannot assign
        // local variables.
        boolean[] success = {false};
        long[] newValue   = {0L};
        balanceCache.compute(uuid, (k, v) -> {
            long current = v == null ? 0L : v;
            // Not enough funds keeps the value unchanged: 100 minus 150 fails and stays 100, while
            // 100 minus 40 succeeds and leaves 60. For a player with no entry this stores an
            // explicit 0 in the cache but queues no write.
            if (current < amount) {
                newValue[0] = current;
                return current; // no change
            }
            success[0] = true;
            newValue[0] = current - amount;
            return newValue[0];
        });
        // Only a successful take is written; a failed one leaves the row as it was.
        if (success[0]) asyncWriteBalance(uuid, newValue[0]);
        return success[0];
    }

    /**
     * INSERT OR REPLACE on the uuid primary key inserts or overwrites one row. The amount is fixed
     * at call time, so each queued task writes that snapshot.
     */
    private void asyncWriteBalance(UUID uuid, long amount) {
        enqueueWrite(() -> {
            try (PreparedStatement ps = prepareStatement("INSERT OR REPLACE INTO balances (uuid, amount) VALUES (?, ?)")) {
                ps.setString(1, uuid.toString());
                ps.setLong(2, amount);
                ps.executeUpdate();
            }
        });
    }

    @Override
    public Map<UUID, Long> getAllBalances() {
        // A read-only view of the live map, so it shows later changes rather than a copy.
        return Collections.unmodifiableMap(balanceCache);
    }

    /**
     * Every table write goes through here. Writes requested after close() has begun are dropped
     * without a log.
     */
    private void enqueueWrite(SqlRunnable runnable) {
        if (closing.get()) return;
        // Already-queued writes still run while close() waits for the executor to drain.
        writeExecutor.execute(() -> {
            synchronized (dbLock) {
                try {
                    runnable.run();
                } catch (SQLException e) {
                    // A failed write is logged and lost, and the writer thread goes on to the next
                    // task; the cache keeps the new value.
                    plugin.getLogger().log(Level.WARNING, "SQLite async write failed!", e);
                }
            }
        });
    }

    /**
     * Lets write lambdas throw SQLException so enqueueWrite can catch and log it in one place.
     */
    @FunctionalInterface
    private interface SqlRunnable {
        void run() throws SQLException;
    }

    // ── Statements ────────────────────────────────────────────────────────────

    private PreparedStatement prepareStatement(String sql) throws SQLException {
        // Reads the connection field when the task runs, so tasks queued before a restore and run
        // after it use the reopened connection.
        return connection.prepareStatement(sql);
    }

    private Statement createStatement() throws SQLException {
        return connection.createStatement();
    }

    // ── AFK Warps ─────────────────────────────────────────────────────────────

    private void loadAfkWarps() throws SQLException {
        afkWarps.clear();
        try (Statement s = connection.createStatement();
             ResultSet rs = s.executeQuery("SELECT name, world FROM afk_warps")) {
            while (rs.next()) {
                String n = rs.getString("name");
                String w = rs.getString("world");
                // Rows with a null name or world are skipped, and names are lowercased to match
                // the keys setAfkWarp uses.
                if (n != null && w != null) afkWarps.put(n.toLowerCase(), w);
            }
        }
        plugin.getLogger().info("Loaded " + afkWarps.size() + " AFK warp(s) from SQLite.");
    }

    @Override
    public void setAfkWarp(String name, String worldName) {
        // Both the cache key and the stored name are lowercased, so warp lookups ignore case while
        // the world name is kept as given.
        afkWarps.put(name.toLowerCase(), worldName);
        enqueueWrite(() -> {
            try (PreparedStatement ps = prepareStatement("INSERT OR REPLACE INTO afk_warps (name, world) VALUES (?, ?)")) {
                ps.setString(1, name.toLowerCase());
                ps.setString(2, worldName);
                ps.executeUpdate();
            }
        });
    }

    @Override
    public void removeAfkWarp(String name) {
        afkWarps.remove(name.toLowerCase());
        enqueueWrite(() -> {
            try (PreparedStatement ps = prepareStatement("DELETE FROM afk_warps WHERE name = ?")) {
                ps.setString(1, name.toLowerCase());
                ps.executeUpdate();
            }
        });
    }

    /**
     * Lowercases the lookup name to match the stored keys; an unknown warp returns null.
     */
    @Override
    public String getAfkWarpWorld(String name) { return afkWarps.get(name.toLowerCase()); }

    @Override
    public Map<String, String> getAllAfkWarps() { return Collections.unmodifiableMap(afkWarps); }

    @Override
    public boolean afkWarpExists(String name) { return afkWarps.containsKey(name.toLowerCase()); }

    // ── AFK sessions ──────────────────────────────────────────────────────────

    private void loadAfkSessions() throws SQLException {
        afkSessions.clear();
        try (Statement s = connection.createStatement();
             ResultSet rs = s.executeQuery(
                 "SELECT uuid, warp_name, start_time, total_earned, minutes_elapsed FROM afk_sessions")) {
            while (rs.next()) {
                try {
                    UUID uuid = UUID.fromString(rs.getString("uuid"));
                    String warp = rs.getString("warp_name");
                    // A session row with a null warp name is skipped; a bad uuid is logged and
                    // skipped below.
                    if (warp != null) {
                        afkSessions.put(uuid, new YamlStorage.AfkSessionData(
                            warp,
                            rs.getLong("start_time"),
                            rs.getLong("total_earned"),
                            rs.getInt("minutes_elapsed")
                        ));
                    }
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("UUID không hợp lệ trong afk_sessions: " + rs.getString("uuid"));
                }
            }
        }
        plugin.getLogger().info("Loaded " + afkSessions.size() + " AFK session(s) from SQLite.");
    }

    @Override
    public Map<UUID, YamlStorage.AfkSessionData> getAllAfkSessions() {
        return Collections.unmodifiableMap(afkSessions);
    }

    @Override
    public void saveAfkSession(UUID uuid, YamlStorage.AfkSessionData session) {
        // The task keeps a reference to the session object and reads its getters only when it
        // runs, so any change made to that object before then is what gets written.
        afkSessions.put(uuid, session);
        enqueueWrite(() -> {
            try (PreparedStatement ps = prepareStatement(
                "INSERT OR REPLACE INTO afk_sessions (uuid, warp_name, start_time, total_earned, minutes_elapsed) VALUES (?, ?, ?, ?, ?)")) {
                ps.setString(1, uuid.toString());
                ps.setString(2, session.getWarpName());
                ps.setLong(3, session.getStartTime());
                ps.setLong(4, session.getTotalEarned());
                ps.setInt(5, session.getMinutesElapsed());
                ps.executeUpdate();
            }
        });
    }

    @Override
    public void removeAfkSession(UUID uuid) {
        afkSessions.remove(uuid);
        enqueueWrite(() -> {
            try (PreparedStatement ps = prepareStatement("DELETE FROM afk_sessions WHERE uuid = ?")) {
                ps.setString(1, uuid.toString());
                ps.executeUpdate();
            }
        });
    }

    // ── Daily earnings ────────────────────────────────────────────────────────

    private void loadDailyEarnings() throws SQLException {
        dailyEarnings.clear();
        // Whole UTC days since the epoch: 1,700,000,000,000 ms divided by 86,400,000 gives day
        // 19675.
        long today = System.currentTimeMillis() / (24L * 60L * 60L * 1000L);
        // Stays 0 when there is no lastDailyReset row or it fails to parse, so the check below
        // treats the saved earnings as stale.
        long savedDay = 0;

        try (Statement s = connection.createStatement();
             ResultSet rs = s.executeQuery("SELECT value FROM settings WHERE key = 'lastDailyReset'")) {
            if (rs.next()) savedDay = Long.parseLong(rs.getString("value"));
        } catch (Exception ignored) {}

        // Earnings are only restored when they were saved on the same UTC day. Otherwise the cache
        // starts empty and the old rows are deleted, so a later write stamped today can't bring
        // them back on the next load.
        if (savedDay != today) {
            try (Statement s = connection.createStatement()) { s.execute("DELETE FROM daily_earnings"); }
        } else {
            try (Statement s = connection.createStatement();
                 ResultSet rs = s.executeQuery("SELECT uuid, amount FROM daily_earnings")) {
                while (rs.next()) {
                    try {
                        dailyEarnings.put(UUID.fromString(rs.getString("uuid")), rs.getLong("amount"));
                    } catch (IllegalArgumentException e) {
                        plugin.getLogger().warning("UUID không hợp lệ trong daily_earnings: " + rs.getString("uuid"));
                    }
                }
            }
        }
        plugin.getLogger().info("Loaded " + dailyEarnings.size() + " daily earning(s) from SQLite.");
    }

    @Override
    public Map<UUID, Long> getAllDailyEarnings() {
        return Collections.unmodifiableMap(dailyEarnings);
    }

    @Override
    public void setDailyEarning(UUID uuid, long amount) {
        dailyEarnings.put(uuid, amount);
        asyncWriteDailyEarning(uuid, amount);
    }

    @Override
    public void addDailyEarning(UUID uuid, long amount) {
        // merge adds to the current total, or starts at amount for a new player, and the new total
        // is what gets written.
        long newVal = dailyEarnings.merge(uuid, amount, Long::sum);
        asyncWriteDailyEarning(uuid, newVal);
    }
    
    private void asyncWriteDailyEarning(UUID uuid, long amount) {
        // The day is taken when the change is made, not when the queued task runs.
        long today = System.currentTimeMillis() / (24L * 60L * 60L * 1000L);
        enqueueWrite(() -> {
            try {
                // Stamps lastDailyReset at most once per day per instance, so later writes the
                // same day skip the settings update.
                if (today != lastWrittenDayToDb) {
                    try (PreparedStatement ps = prepareStatement(
                        "INSERT OR REPLACE INTO settings (key, value) VALUES ('lastDailyReset', ?)")) {
                        ps.setString(1, String.valueOf(today));
                        ps.executeUpdate();
                    }
                    lastWrittenDayToDb = today;
                }
                try (PreparedStatement ps = prepareStatement(
                    "INSERT OR REPLACE INTO daily_earnings (uuid, amount) VALUES (?, ?)")) {
                    ps.setString(1, uuid.toString());
                    ps.setLong(2, amount);
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.WARNING, "Async daily_earning write failed!", e);
            }
        });
    }

    @Override
    public void clearDailyEarnings() {
        // Clears the cache at once; the table delete is queued behind any earlier earnings writes,
        // so those cannot bring the rows back.
        dailyEarnings.clear();
        enqueueWrite(() -> {
            try (Statement s = createStatement()) { s.execute("DELETE FROM daily_earnings"); }
            catch (SQLException e) { plugin.getLogger().log(Level.WARNING, "Async daily_earnings clear failed!", e); }
        });
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void saveAll() {
        // All writes are flushed on close(); during gameplay they are queued.
    }

    @Override
    public void close() {
        try {
            // Set before shutdown so enqueueWrite stops queuing before the executor starts
            // rejecting tasks.
            closing.set(true);
            writeExecutor.shutdown();
            // Queued tasks get up to 10 seconds; after that shutdownNow interrupts the running
            // task and drops the ones still queued.
            if (!writeExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
                plugin.getLogger().warning("SQLite writer did not stop within 10 seconds; forcing shutdown.");
                writeExecutor.shutdownNow();
            }
            // Taking the lock waits for any task still running after a forced shutdown before
            // closing the connection.
            synchronized (dbLock) {
                if (connection != null && !connection.isClosed()) {
                    connection.close();
                    plugin.getLogger().info("SQLite connection closed.");
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error closing SQLite connection!", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that awaitTermination cleared; the connection is then
            // left open.
            Thread.currentThread().interrupt();
            plugin.getLogger().log(Level.WARNING, "Interrupted while closing SQLite writer.", e);
        }
    }

    // ── Backup / Restore ──────────────────────────────────────────────────────

    @Override
    public boolean createBackup() {
        File dbFile = new File(plugin.getDataFolder(), "data.db");
        if (!dbFile.exists()) {
            plugin.getLogger().warning("DB file not found, cannot backup!");
            return false;
        }
        File backupFolder = new File(plugin.getDataFolder(), "backups");
        if (!backupFolder.exists()) backupFolder.mkdirs();

        // A fixed-width, zero-padded timestamp makes name order match time order, which
        // listBackups relies on. Two backups in the same second get the same name, and Files.copy
        // without REPLACE_EXISTING then fails, so the method returns false.
        String ts = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        File dest = new File(backupFolder, "data_backup_" + ts + ".db");
        try {
            // Queued on the writer, so it runs after every write already queued; the checkpoint moves
            // the WAL into data.db, which is the only file copied.
            writeExecutor.submit(() -> {
                synchronized (dbLock) {
                    try (Statement s = connection.createStatement()) { s.execute("PRAGMA wal_checkpoint(TRUNCATE)"); }
                }
                return null;
            }).get();
            Files.copy(dbFile.toPath(), dest.toPath());
            plugin.getLogger().info("Backup created: " + dest.getName());
            return true;
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Backup failed!", e);
            return false;
        }
    }

    @Override
    public boolean restoreBackup(String backupFileName) {
        // Resolves the name against the backups folder; the check below refuses anything that is
        // not a bare file name.
        File backupFile = new File(new File(plugin.getDataFolder(), "backups"), backupFileName);
        File dbFile     = new File(plugin.getDataFolder(), "data.db");

        // Only plain file names inside the backups folder are accepted
        if (!backupFile.exists() || !new File(backupFileName).getName().equals(backupFileName)) {
            plugin.getLogger().warning("Backup not found: " + backupFileName);
            return false;
        }
        try {
            // Queued on the writer like createBackup, so every write already queued runs first and
            // none runs on the closed connection or after the restore.
            writeExecutor.submit(() -> {
                synchronized (dbLock) {
                    if (connection != null && !connection.isClosed()) connection.close();
                    try {
                        Files.copy(backupFile.toPath(), dbFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } finally {
                        // This reopens the connection, on the old file too if the copy failed, and
                        // recreates any missing tables; the caches are reloaded from the restored file.
                        initializeDatabase();
                    }
                    // Reloads every cache in the same order as load(), each clearing its map
                    // first, on the writer thread while still holding the lock, so no queued write
                    // runs between the file swap and the reload.
                    loadBalances();
                    loadAfkWarps();
                    loadAfkSessions();
                    loadDailyEarnings();
                }
                return null;
            }).get();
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
        // With no backups folder the result is an empty list instead of an error.
        if (!backupFolder.exists()) return new ArrayList<>();
        // Only names that createBackup could produce are listed, so other files in the folder are
        // ignored.
        File[] files = backupFolder.listFiles((d, n) -> n.startsWith("data_backup_") && n.endsWith(".db"));
        List<String> list = new ArrayList<>();
        if (files != null) for (File f : files) list.add(f.getName());
        // Reverse name order puts the newest backup first, because of the timestamp format used in
        // createBackup.
        list.sort(Collections.reverseOrder());
        return list;
    }
}
