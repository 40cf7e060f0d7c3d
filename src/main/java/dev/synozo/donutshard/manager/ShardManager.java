package dev.synozo.donutshard.manager;

import dev.synozo.donutshard.storage.Storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Manages shard balances by delegating all storage reads and writes to the
 * active {@link Storage} backend.  Additions and conditional deductions are
 * performed atomically via the storage layer.
 */
public class ShardManager {

    private final Storage storage;

    // ── Leaderboard cache ──────────────────────────────────────────────────
    /** Cached top-N leaderboard; refreshed at most once per {@link #CACHE_TTL_MS}. */
    private volatile Map<UUID, Long> cachedLeaderboard = new LinkedHashMap<>();
    /** Epoch-millis when {@link #cachedLeaderboard} was last refreshed. */
    private volatile long leaderboardRefreshedAt = 0;

    // ── Rank cache ─────────────────────────────────────────────────────────
    /** uuid → rank (1-based) map rebuilt when it is stale. */
    private volatile Map<UUID, Integer> cachedRanks = new HashMap<>();
    /** Epoch-millis when {@link #cachedRanks} was last rebuilt. */
    private volatile long rankCacheRefreshedAt = 0;

    private static final long CACHE_TTL_MS = 60_000L; // 60 seconds

    public ShardManager(Storage storage) {
        this.storage = storage;
    }

    // ── Balance accessors ──────────────────────────────────────────────────────

    /**
     * Gets a player's shard balance.
     *
     * @param uuid player UUID
     * @return balance
     */
    public long getBalance(@NotNull UUID uuid) {
        return storage.getBalance(uuid);
    }

    /**
     * Gives shards atomically to a player.
     *
     * @param uuid   player UUID
     * @param amount positive amount to add
     */
    public void give(@NotNull UUID uuid, long amount) {
        // Zero and negative amounts are ignored, so give can never remove shards and take can
        // never add them.
        if (amount <= 0) return;
        storage.atomicAdd(uuid, amount);
    }

    /**
     * Takes shards atomically from a player.
     * Use {@link #safeTake(UUID, long)} when you need an all-or-nothing check.
     *
     * @param uuid   player UUID
     * @param amount positive amount to remove
     */
    public void take(@NotNull UUID uuid, long amount) {
        // Unlike safeTake, this does no balance check before deducting.
        if (amount <= 0) return;
        storage.atomicAdd(uuid, -amount);
    }

    /**
     * Sets a player's balance directly; negative amounts are clamped to zero.
     *
     * @param uuid   player UUID
     * @param amount new balance
     */
    public void set(@NotNull UUID uuid, long amount) {
        // Example: set(uuid, -50) stores 0.
        storage.setBalance(uuid, Math.max(0, amount));
    }

    /**
     * Returns true if the player has at least {@code amount} shards.
     *
     * @param uuid   player UUID
     * @param amount required balance
     */
    public boolean has(@NotNull UUID uuid, long amount) {
        return getBalance(uuid) >= amount;
    }

    /**
     * Atomically takes {@code amount} shards from a player, but only when the
     * balance is sufficient.
     *
     * @param uuid   player UUID
     * @param amount amount to deduct
     * @return true if the deduction succeeded; false if balance was insufficient
     */
    public boolean safeTake(@NotNull UUID uuid, long amount) {
        return storage.atomicTakeIfEnough(uuid, amount);
    }

    /**
     * Returns the top {@code limit} player balances sorted descending.
     * Results are cached for {@value #CACHE_TTL_MS}ms to avoid
     * re-scanning all players on every leaderboard request.
     *
     * @param limit maximum number of entries
     * @return ordered map of UUID → balance (highest first); never {@code null}
     */
    @NotNull
    public Map<UUID, Long> getTopBalances(int limit) {
        refreshLeaderboardIfStale(limit);
        // A cache built for a larger limit is cut back to the first limit entries.
        if (cachedLeaderboard.size() <= limit) return cachedLeaderboard;
        return cachedLeaderboard.entrySet().stream().limit(limit).collect(Collectors.toMap(
                Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
    }

    /**
     * Invalidates the leaderboard and rank caches so the next call to
     * {@link #getTopBalances} or {@link #getRank} will re-query the storage.
     */
    public void invalidateLeaderboardCache() {
        // Zero makes the elapsed time exceed the TTL, which forces a rebuild on the next read.
        leaderboardRefreshedAt = 0;
        rankCacheRefreshedAt = 0;
    }

    private void refreshLeaderboardIfStale(int limit) {
        // The cache is reused only while it is fresh and holds at least limit entries. It may
        // therefore hold more than limit entries when an earlier call asked for more.
        if (System.currentTimeMillis() - leaderboardRefreshedAt < CACHE_TTL_MS
                && cachedLeaderboard.size() >= limit) {
            return;
        }
        // LinkedHashMap keeps the descending order. The merge function never runs because the
        // source keys are unique.
        cachedLeaderboard = storage.getAllBalances()
                .entrySet().stream()
                .sorted(Map.Entry.<UUID, Long>comparingByValue().reversed())
                .limit(limit)
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (e1, e2) -> e1,
                        LinkedHashMap::new
                ));
        leaderboardRefreshedAt = System.currentTimeMillis();
    }

    /**
     * Returns a player's ranking position (1-based) among all players.
     * Rankings are derived from a cached sorted list that is rebuilt at most
     * once per {@value #CACHE_TTL_MS}ms.
     * Returns -1 if the player is not found.
     *
     * @param uuid player UUID
     */
    public int getRank(@NotNull UUID uuid) {
        // This cache runs on its own timer, independent of the leaderboard cache.
        if (System.currentTimeMillis() - rankCacheRefreshedAt >= CACHE_TTL_MS) {
            rebuildRankCache();
        }
        return cachedRanks.getOrDefault(uuid, -1);
    }

    private void rebuildRankCache() {
        List<Map.Entry<UUID, Long>> sorted = storage.getAllBalances()
                .entrySet().stream()
                .sorted(Map.Entry.<UUID, Long>comparingByValue().reversed())
                .collect(Collectors.toList());

        Map<UUID, Integer> ranks = new HashMap<>(sorted.size());
        // Equal balances get distinct consecutive ranks by their position in the sort. Players
        // with no stored balance are absent from the map and read as -1.
        for (int i = 0; i < sorted.size(); i++) {
            ranks.put(sorted.get(i).getKey(), i + 1);
        }
        cachedRanks = ranks;
        rankCacheRefreshedAt = System.currentTimeMillis();
    }

    /**
     * Returns the total number of shards in circulation.
     */
    public long getTotalSupply() {
        // Scans every stored balance on each call; the result is not cached.
        return storage.getAllBalances().values().stream().mapToLong(Long::longValue).sum();
    }

    /**
     * Returns the total number of players with a stored balance.
     */
    public int getTotalPlayers() { return storage.getAllBalances().size(); }
}
