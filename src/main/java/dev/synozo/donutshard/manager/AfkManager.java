package dev.synozo.donutshard.manager;

import dev.synozo.donutshard.DonutShard;
import dev.synozo.donutshard.storage.YamlStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages AFK sessions — tick-based rewards with action-bar, daily limits,
 * XP-bar countdown, auto-detection, and session persistence.
 */
public class AfkManager {

    private final DonutShard plugin;
    private final ShardManager shardManager;

    private final Map<UUID, AfkSession> activeSessions = new ConcurrentHashMap<>();
    /** Daily earnings per player — reset at the start of each new day */
    private final Map<UUID, Long> dailyEarned = new ConcurrentHashMap<>();
    private long lastDailyReset = 0L;
    private BukkitTask tickerTask;
    private BukkitTask pendingTask;
    private BukkitTask xpBarTask;
    private BukkitTask autoDetectTask;
    private final Map<UUID, Long> teleportCooldowns = new ConcurrentHashMap<>();

    private static final MiniMessage MM = MiniMessage.miniMessage();

    public AfkManager(DonutShard plugin, ShardManager shardManager) {
        this.plugin = plugin;
        this.shardManager = shardManager;
    }

    // ─── Lifecycle ────────────────────────────────────────────────────────────

    public void startAfkTicker() {
        // Sessions are restored before any timer starts, so the first XP-bar or reward tick
        // already sees them.
        restoreSessionsFromStorage();
        lastDailyReset = System.currentTimeMillis();

        // XP bar: update every second (every 20 ticks) — independent of reward tick
        xpBarTask = Bukkit.getScheduler().runTaskTimer(plugin, this::updateXpBars, 20L, 20L);

        // ── Auto-detect: check every 5 seconds ──
        autoDetectTask = Bukkit.getScheduler().runTaskTimer(plugin, this::autoDetectAfkPlayers, 100L, 100L);

        // ── Sync reward tick to next :00 second ───────────────────────────────
        long now = System.currentTimeMillis();
        // Rounds up to the next whole wall-clock minute. For example, now = 125_300 ms gives
        // nextMinute = 180_000, which is 54_700 ms or 1094 ticks away.
        long nextMinute = ((now / 60_000L) + 1) * 60_000L;
        // Dividing by 50 assumes 20 ticks per second. It rounds up, so the run lands on or just after
        // the boundary: one landing just before it would find the same boundary again and pay twice.
        long delayTicks = Math.max(1L, (nextMinute - now + 49L) / 50L);
        plugin.getLogger().info("[DonutShard] AFK ticker syncing in ~"
                + (nextMinute - now) / 1000L + "s.");

        // This first one-shot run is kept in pendingTask. Later runs are kept in tickerTask, so
        // disableAll has to cancel both.
        pendingTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            tickAllSessions();
            scheduleNextTick();  // reward ticker ticks every minute boundary from here
            plugin.getLogger().info("[DonutShard] ✓ AFK ticker synced to wall-clock.");
        }, delayTicks);
    }

    private void scheduleNextTick() {
        // The delay is recomputed from the wall clock on every run instead of using a fixed
        // 1200-tick timer, so server lag does not push later rewards away from the :00 second.
        long nextMinute = ((System.currentTimeMillis() / 60_000L) + 1) * 60_000L;
        long delayTicks = Math.max(1L, (nextMinute - System.currentTimeMillis() + 49L) / 50L);
        tickerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            tickAllSessions();
            scheduleNextTick();
        }, delayTicks);
    }

    public void disableAll() {
        if (pendingTask != null && !pendingTask.isCancelled()) pendingTask.cancel();
        if (xpBarTask != null && !xpBarTask.isCancelled()) xpBarTask.cancel();
        if (tickerTask != null && !tickerTask.isCancelled()) tickerTask.cancel();
        if (autoDetectTask != null && !autoDetectTask.isCancelled()) autoDetectTask.cancel();
        // XP bars are restored, but the stored sessions are kept so that the next start can resume
        // them (restoreSessionsFromStorage). No message is sent here.
        for (Map.Entry<UUID, AfkSession> entry : activeSessions.entrySet()) {
            Player p = Bukkit.getPlayer(entry.getKey());
            if (p != null) entry.getValue().restoreXp(p);
        }
        activeSessions.clear();
        dailyEarned.clear();
    }

    // ─── Tick logic ───────────────────────────────────────────────────────────

    private void tickAllSessions() {
        // When nobody is AFK, the daily-reset check is skipped as well. It waits until a later
        // tick or query.
        if (activeSessions.isEmpty()) return;
        checkDailyReset();
        final long shardsPerMinute = plugin.getAfkConfigManager().getShardsPerMinute();
        final long dailyLimit = plugin.getAfkConfigManager().getDailyLimit();
        final boolean doParticles = plugin.getAfkConfigManager().isParticles();
        final int notifyInterval = plugin.getAfkConfigManager().getNotifyInterval();
        final boolean doActionBar = plugin.getAfkConfigManager().isActionBarEnabled();

        List<UUID> toRemove = new ArrayList<>();
        // Track if we need to invalidate leaderboard cache after rewards
        boolean anyRewarded = false;

        for (Map.Entry<UUID, AfkSession> entry : activeSessions.entrySet()) {
            UUID uuid = entry.getKey();
            AfkSession session = entry.getValue();
            Player player = Bukkit.getPlayer(uuid);

            // Offline players are collected and removed after the loop. Their XP is not restored
            // and their stored session is left untouched.
            if (player == null || !player.isOnline()) { toRemove.add(uuid); continue; }

            String warpWorld = plugin.getStorage().getAfkWarpWorld(session.getWarpName());
            // A player who has left the warp's world, or whose warp no longer has a world, loses
            // the session with the leave message.
            if (warpWorld == null || !player.getWorld().getName().equals(warpWorld)) {
                endSession(player, true);
                continue;
            }

            // ── Check daily limit ──────────────────────────────────────────────
            long canEarn = shardsPerMinute;
            // A limit of 0 or below means there is no daily cap.
            if (dailyLimit > 0) {
                long already = dailyEarned.getOrDefault(uuid, 0L);
                if (already >= dailyLimit) {
                    player.sendMessage(MM.deserialize(
                            plugin.getLanguageManager().getAfkDailyLimitReached(
                                    String.valueOf(dailyLimit))));
                    endSession(player, true);
                    continue;
                }
                // The last reward is cut to what is left of the cap. With limit 100, 97 already
                // earned and 5 per minute, this tick pays 3. The next tick finds 100 >= 100 and
                // ends the session.
                canEarn = Math.min(shardsPerMinute, dailyLimit - already);
            }

            // ── Reward ─────────────────────────────────────────────────────────
            shardManager.give(uuid, canEarn);
            session.addEarned(canEarn);
            // Both the in-memory total and the stored total are raised, so a restart keeps today's
            // earnings.
            dailyEarned.merge(uuid, canEarn, Long::sum);
            plugin.getStorage().addDailyEarning(uuid, canEarn);
            plugin.getApiProvider().fireEarned(uuid, canEarn, "AFK Warp: " + session.getWarpName());
            anyRewarded = true;

            if (doActionBar) {
                final long earned = canEarn;
                // Sent through a separate scheduled task, so the player is checked for being
                // online again when it runs.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (player.isOnline()) {
                        player.sendActionBar(MM.deserialize(
                                plugin.getLanguageManager().getMessage(
                                        "afk_received_shard",
                                        "amount", String.valueOf(earned))));
                    }
                });
            }

            if (doParticles) {
                // ── Skip particles if no other players within 16 blocks (world-aware) ──
                boolean hasNearby = player.getWorld().getPlayers().stream()
                        .anyMatch(n -> !n.equals(player)
                                && n.getLocation().distanceSquared(player.getLocation()) <= 256.0);
                if (hasNearby) {
                    player.getWorld().spawnParticle(
                            Particle.TOTEM_OF_UNDYING,
                            player.getLocation().add(0, 1, 0), 5, 0.3, 0.5, 0.3, 0.02);
                }
            }

            // Counted after the reward, so the notify and save checks below see 1, 2, 3 and so on.
            // Minute 5 is the first save.
            session.incrementMinutes();

            // The interval > 0 guard avoids a modulo by zero and turns notifications off.
            if (notifyInterval > 0 && session.getMinutesElapsed() % notifyInterval == 0) {
                player.sendMessage(MM.deserialize(
                        plugin.getLanguageManager().getAfkNotifyMessage(
                                String.valueOf(session.getTotalEarned()),
                                session.getFormattedTime())));
            }

            // Progress is saved every 5 minutes, so totals restored after a restart can lag by up
            // to 4 minutes.
            if (session.getMinutesElapsed() % 5 == 0) {
                plugin.getStorage().saveAfkSession(uuid,
                        new YamlStorage.AfkSessionData(
                                session.getWarpName(),
                                session.getStartTime(),
                                session.getTotalEarned(),
                                session.getMinutesElapsed()));
            }
        }

        // Removal happens after the loop finishes. endSession calls inside the loop already
        // removed their own entries.
        toRemove.forEach(activeSessions::remove);
        // Invalidate leaderboard cache once per tick (not per player)
        if (anyRewarded) shardManager.invalidateLeaderboardCache();
    }

    // ─── Auto-detect ──────────────────────────────────────────────────────────

    /**
     * Every 5 seconds, check if any online player is inside an AFK warp zone.
     * If yes → silently start their session and save their XP.
     */
    private void autoDetectAfkPlayers() {
        if (!plugin.getAfkConfigManager().isAutoDetectAfk()) return; // disabled in config
        for (Player player : Bukkit.getOnlinePlayers()) {
            UUID uuid = player.getUniqueId();
            if (activeSessions.containsKey(uuid)) continue; // already in AFK

            // Check each registered AFK warp
            for (String warpName : plugin.getStorage().getAllAfkWarps().keySet()) {
                String worldName = plugin.getStorage().getAfkWarpWorld(warpName);
                if (worldName == null) continue;
                if (!player.getWorld().getName().equals(worldName)) continue;

                // Must also be inside a configured AFK zone
                if (!plugin.getAfkConfigManager().isInAnyZone(player.getLocation())) continue;

                // Player is in world + zone → start session silently
                beginSessionInPlace(player, warpName);
                break;
            }
        }
    }

    /**
     * Begin an AFK session for a player who is already in the world (no teleport).
     * Used by auto-detect — the player just walked in, no relocation needed.
     */
    private void beginSessionInPlace(Player player, String warpName) {
        AfkSession session = new AfkSession(warpName, System.currentTimeMillis());
        // The snapshot must be taken before updateXpBars overwrites level and exp with the
        // countdown.
        session.saveXp(player);   // XP bar will be taken over by updateXpBars()
        activeSessions.put(player.getUniqueId(), session);

        plugin.getStorage().saveAfkSession(
                player.getUniqueId(),
                new YamlStorage.AfkSessionData(
                        warpName, session.getStartTime(), 0, 0));

        plugin.getAfkProtectionListener().applyOnEnter(player);

        // Log only; no chat message to the player
        plugin.getLogger().info("[DonutShard] Auto-AFK: " + player.getName() + " @ " + warpName);
    }

    /**
     * Update XP bar for ALL active AFK players — runs every second.
     * Shows the seconds until the next reward as level and bar fill.
     */
    private void updateXpBars() {
        if (!plugin.getAfkConfigManager().isXpBarEnabled()) return;
        if (activeSessions.isEmpty()) return;
        long now = System.currentTimeMillis();
        long nextMinute = ((now / 60_000L) + 1) * 60_000L;
        // Clamped to 0..60. At 54_700 ms before the boundary this gives 54 and a progress of 0.9.
        // Exactly on a boundary it gives 60 and a full bar.
        int secsLeft = (int) Math.min(60, Math.max(0, (nextMinute - now) / 1000L));
        float progress = secsLeft / 60f;   // 0.0 → 1.0

        for (Map.Entry<UUID, AfkSession> entry : activeSessions.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player == null || !player.isOnline()) continue;
            // Snapshot XP if not saved yet
            entry.getValue().saveXp(player);
            // Draw countdown
            player.setLevel(secsLeft);
            player.setExp(Math.max(0f, Math.min(1f, progress)));
        }
    }

    // ─── Session management ───────────────────────────────────────────────────

    public boolean startSession(Player player, String warpName) {
        if (!plugin.getAfkConfigManager().isEnabled()) return false;

        // ── AFK teleport cooldown check ────────────────────────────────────────
        int cooldownSeconds = plugin.getAfkConfigManager().getTeleportCooldown();
        if (cooldownSeconds > 0) {
            Long last = teleportCooldowns.get(player.getUniqueId());
            if (last != null) {
                // Whole seconds, rounded down. With a 10 s cooldown and 3.9 s gone, elapsed is 3
                // and the player is told 7 remain.
                long elapsed = (System.currentTimeMillis() - last) / 1000L;
                if (elapsed < cooldownSeconds) {
                    long remaining = cooldownSeconds - elapsed;
                    player.sendMessage(MM.deserialize(
                            plugin.getLanguageManager().getMessage(
                                    "afk_cooldown",
                                    "seconds", String.valueOf(remaining))));
                    return false;
                }
            }
        }

        String worldName = plugin.getStorage().getAfkWarpWorld(warpName);
        if (worldName == null) return false;

        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            plugin.getLogger().warning("[AfkManager] World '" + worldName + "' không tồn tại!");
            return false;
        }

        // The old session is ended first so its XP is restored before saveXp below snapshots it again.
        // Otherwise the countdown values would be saved as real XP.
        if (activeSessions.containsKey(player.getUniqueId())) {
            endSession(player, false);
        }

        // Record teleport time for cooldown
        teleportCooldowns.put(player.getUniqueId(), System.currentTimeMillis());

        // ── TP to world spawn ─────────────────────────────────────────────────
        player.teleport(world.getSpawnLocation());

        AfkSession session = new AfkSession(warpName, System.currentTimeMillis());
        session.saveXp(player);
        activeSessions.put(player.getUniqueId(), session);

        plugin.getStorage().saveAfkSession(player.getUniqueId(),
                new YamlStorage.AfkSessionData(warpName, session.getStartTime(), 0, 0));

        // ── Apply protection ───────────────────────────────────────────────
        plugin.getAfkProtectionListener().applyOnEnter(player);

        player.sendMessage(MM.deserialize(
                plugin.getLanguageManager().getAfkEnterMessage(
                        warpName,
                        String.valueOf(plugin.getAfkConfigManager().getShardsPerMinute()))));
        return true;
    }

    public void endSession(Player player, boolean sendMessage) {
        // Removing first makes this a no-op for players who are not AFK, and it makes a second
        // call harmless.
        AfkSession session = activeSessions.remove(player.getUniqueId());
        if (session == null) return;

        // ── Restore XP from snapshot ───────────────────────────────────────
        session.restoreXp(player);

        if (sendMessage) {
            player.sendMessage(MM.deserialize(
                    plugin.getLanguageManager().getAfkLeaveMessage(
                            String.valueOf(session.getTotalEarned()))));
        }
        plugin.getStorage().removeAfkSession(player.getUniqueId());
    }

    // ─── Restore on startup ───────────────────────────────────────────────────

    private void restoreSessionsFromStorage() {
        Map<UUID, YamlStorage.AfkSessionData> saved = plugin.getStorage().getAllAfkSessions();
        // Daily totals are loaded together with the sessions, so the daily cap carries across a
        // restart.
        dailyEarned.putAll(plugin.getStorage().getAllDailyEarnings());
        int restored = 0;
        for (Map.Entry<UUID, YamlStorage.AfkSessionData> entry : saved.entrySet()) {
            UUID uuid = entry.getKey();
            YamlStorage.AfkSessionData data = entry.getValue();
            Player player = Bukkit.getPlayer(uuid);
            // A stored session is resumed only for an online player who is still in the warp's
            // world. Every other stored session is deleted.
            if (player != null && player.isOnline()) {
                String warpWorld = plugin.getStorage().getAfkWarpWorld(data.getWarpName());
                if (warpWorld != null && player.getWorld().getName().equals(warpWorld)) {
                    AfkSession session = new AfkSession(data.getWarpName(), data.getStartTime());
                    session.setTotalEarned(data.getTotalEarned());
                    session.setMinutesElapsed(data.getMinutesElapsed());
                    session.saveXp(player);   // snapshot XP, bar takes over
                    activeSessions.put(uuid, session);
                    restored++;
                    player.sendMessage(MM.deserialize(
                            plugin.getLanguageManager().getMessage(
                                    "afk_session_restored",
                                    "earned", String.valueOf(data.getTotalEarned()),
                                    "time", session.getFormattedTime())));
                } else {
                    plugin.getStorage().removeAfkSession(uuid);
                }
            } else {
                plugin.getStorage().removeAfkSession(uuid);
            }
        }
        plugin.getLogger().info("[DonutShard] Restored " + restored + " AFK session(s).");
    }

    private void checkDailyReset() {
        long now = System.currentTimeMillis();
        // Reset if it's a new (UTC) day since the last reset
        if ((now / 86_400_000L) > (lastDailyReset / 86_400_000L)) {
            dailyEarned.clear();
            plugin.getStorage().clearDailyEarnings();
            lastDailyReset = now;
            plugin.getLogger().info("[DonutShard] Daily AFK earnings reset.");
        }
    }

    // ─── Queries ──────────────────────────────────────────────────────────────

    public boolean isAfk(UUID uuid) { return activeSessions.containsKey(uuid); }
    public AfkSession getSession(UUID uuid) { return activeSessions.get(uuid); }

    /** Get how much the player has earned today via AFK */
    public long getDailyEarned(UUID uuid) {
        checkDailyReset();
        return dailyEarned.getOrDefault(uuid, 0L);
    }

    /** Get remaining daily AFK earnings (-1 = unlimited) */
    public long getDailyRemaining(UUID uuid) {
        long limit = plugin.getAfkConfigManager().getDailyLimit();
        // -1 means unlimited, matching the way the reward tick treats a limit of 0 or below.
        if (limit <= 0) return -1;
        checkDailyReset();
        // Never negative, even when the limit is lowered below what a player already earned today.
        return Math.max(0, limit - dailyEarned.getOrDefault(uuid, 0L));
    }

    // ─── Inner class ──────────────────────────────────────────────────────────

    public static class AfkSession {
        private final String warpName;
        private final long startTime;
        private long totalEarned;
        private int minutesElapsed;

        // XP snapshot saved when player first enters AFK
        private int savedLevel = 0;
        private float savedExp = 0f;
        private boolean xpSaved = false;

        public AfkSession(String warpName, long startTime) {
            this.warpName = warpName;
            this.startTime = startTime;
        }

        /** Save the player's current XP — no-op if a snapshot already exists. */
        public void saveXp(Player player) {
            // The first snapshot wins, so calling this on every XP-bar update is safe.
            if (xpSaved) return;
            savedLevel = player.getLevel();
            savedExp   = player.getExp();
            xpSaved    = true;
        }

        /** Restore the player's XP to snapshot — call on session end. */
        public void restoreXp(Player player) {
            if (!xpSaved) return;
            player.setLevel(savedLevel);
            player.setExp(savedExp);
            // Clearing the flag lets a later saveXp take a fresh snapshot.
            xpSaved = false;
        }

        public void addEarned(long amt) { totalEarned += amt; }
        public void incrementMinutes() { minutesElapsed++; }
        public void setTotalEarned(long v) { totalEarned = v; }
        public void setMinutesElapsed(int v) { minutesElapsed = v; }

        public String getWarpName() { return warpName; }
        public long getStartTime() { return startTime; }
        public long getTotalEarned() { return totalEarned; }
        public int getMinutesElapsed() { return minutesElapsed; }

        public String getFormattedTime() {
            // Measured from startTime, so a restored session also counts server downtime. 3_725 s
            // shows as "1h 2m" and 300 s as "5 min".
            long secs = (System.currentTimeMillis() - startTime) / 1000;
            long hours = secs / 3600;
            long mins = (secs % 3600) / 60;
            return hours > 0 ? hours + "h " + mins + "m" : mins + " min";
        }
    }
}
