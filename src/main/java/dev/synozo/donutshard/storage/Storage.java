package dev.synozo.donutshard.storage;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Abstraction over the storage back-ends.
 */
public interface Storage {

    // ── Lifecycle ──────────────────────────────────────────────────────────────

    void load();

    /**
     * Persist everything currently in memory to the back-end.
     */
    void saveAll();

    /**
     * Persist data for a single player. No-op by default.
     */
    default void savePlayer(UUID uuid) { /* no-op for default back-ends */ }

    /**
     * Release all resources held by the storage back-end.
     */
    void close();

    // ── Balances ───────────────────────────────────────────────────────────────

    long getBalance(UUID uuid);

    /**
     * Force a balance. Prefer {@link #atomicAdd} or {@link #atomicTakeIfEnough}
     * for operations where a read-then-write would race.
     */
    void setBalance(UUID uuid, long amount);

    Map<UUID, Long> getAllBalances();

    /**
     * Add (positive) or subtract (negative) a delta to a player's balance,
     * never going below zero.
     */
    default void atomicAdd(UUID uuid, long delta) {
        // A zero delta is a no-op, so no write happens.
        if (delta == 0L) return;
        // Default: fall back to read-then-write. Back-ends that care about
        // concurrency (e.g. SQLite) override this.
        long current = getBalance(uuid);
        // The result is floored at zero. For example, 30 plus -50 stores 0.
        setBalance(uuid, Math.max(0L, current + delta));
    }

    /**
     * Try to deduct {@code amount} from the balance only if enough
     * is available. Returns true on success, false otherwise.
     */
    default boolean atomicTakeIfEnough(UUID uuid, long amount) {
        // A non-positive amount is refused and the balance is left alone.
        if (amount <= 0L) return false;
        long current = getBalance(uuid);
        // An exact match succeeds. For example, taking 50 from 50 leaves 0.
        if (current < amount) return false;
        setBalance(uuid, current - amount);
        return true;
    }

    // ── AFK ───────────────────────────────────────────────────────────────────

    void setAfkWarp(String name, String worldName);
    void removeAfkWarp(String name);
    String getAfkWarpWorld(String name);
    Map<String, String> getAllAfkWarps();
    boolean afkWarpExists(String name);

    Map<UUID, YamlStorage.AfkSessionData> getAllAfkSessions();
    void saveAfkSession(UUID uuid, YamlStorage.AfkSessionData session);
    void removeAfkSession(UUID uuid);

    // ── Daily earnings ────────────────────────────────────────────────────────

    Map<UUID, Long> getAllDailyEarnings();
    void setDailyEarning(UUID uuid, long amount);
    void addDailyEarning(UUID uuid, long amount);
    void clearDailyEarnings();

    // ── Backup ────────────────────────────────────────────────────────────────

    /**
     * Create a backup of current data.
     * @return true if backup was successful
     */
    default boolean createBackup() { return false; }

    /**
     * Restore from a backup file.
     * @param backupFileName the file name (not full path) of the backup
     * @return true if restore was successful
     */
    default boolean restoreBackup(String backupFileName) { return false; }

    /**
     * List available backups.
     * @return list of backup file names
     */
    default List<String> listBackups() { return List.of(); }
}
