/*
 * Pays a shard reward to a player who kills another player, after filtering out self-kills,
 * victims with the bypass permission, AFK victims when configured, and repeat kills of the same
 * victim within a cooldown. Per-pair timestamps live in killCooldowns, written by onPlayerDeath
 * and pruned by onPlayerQuit. The amount may be scaled when the victim's balance reaches a
 * threshold, then credited through the shard manager, announced through the API provider and
 * optionally messaged to the killer.
 */
package dev.synozo.donutshard.listener;

import dev.synozo.donutshard.DonutShard;
import dev.synozo.donutshard.manager.ConfigManager;

import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class EntityDeathListener implements Listener {

    private final DonutShard plugin;

    // Key = "killerUUID-victimUUID", value = System.currentTimeMillis() of last kill
    private final ConcurrentHashMap<String, Long> killCooldowns = new ConcurrentHashMap<>();

    public EntityDeathListener(DonutShard plugin) {
        this.plugin = plugin;
    }

    /** Dọn killCooldowns map khi player disconnect — tránh memory leak lâu dài. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        String uuid = event.getPlayer().getUniqueId().toString();
        // Drops every pair in which the leaving player is killer or victim, since the uuid text
        // appears on one side of the key.
        killCooldowns.keySet().removeIf(key -> key.contains(uuid));
    }

    /**
     * MONITOR with ignoreCancelled runs after other listeners and only reacts; it never changes
     * the death itself.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDeath(PlayerDeathEvent event) {
        ConfigManager cfg = plugin.getConfigManager();
        if (!cfg.isKillRewardEnabled()) return;

        Player victim = event.getEntity();
        Player killer = victim.getKiller();

        // getKiller is null when no player is credited with the death, so mob and fall deaths pay
        // nothing.
        if (killer == null || killer.equals(victim)) return;

        // Bypass permission for victim
        if (victim.hasPermission("donutshard.kill.bypass")) return;

        // Ignore AFK victims
        if (cfg.isIgnoreAfkVictims() && plugin.getAfkManager().isAfk(victim.getUniqueId())) return;

        // Kill cooldown check
        int cooldown = cfg.getKillCooldown();
        // A cooldown of 0 or less turns the check off and records no timestamps.
        if (cooldown > 0) {
            long now = System.currentTimeMillis();
            String cooldownKey = killer.getUniqueId() + "-" + victim.getUniqueId();
            Long lastKill = killCooldowns.get(cooldownKey);

            // cooldown is in seconds and timestamps in ms; 1000L makes the product long. Example:
            // cooldown 30, last kill 12,500 ms ago: 12500 < 30000 blocks it, and the message shows
            // 30 - 12 = 18 seconds after integer division of the elapsed time.
            if (lastKill != null && (now - lastKill) < cooldown * 1000L) {
                killer.sendMessage(MiniMessage.miniMessage().deserialize(
                        plugin.getLanguageManager().getMessage("kill_on_cooldown",
                                "player", victim.getName(),
                                "seconds", String.valueOf(cooldown - (now - lastKill) / 1000))));
                return;
            }
            // A blocked kill returned above without writing, so the window always runs from the
            // last rewarded kill of this pair.
            killCooldowns.put(cooldownKey, now);
        }

        long shardsToGive = cfg.getShardsPerKill();

        // Kill bonus multiplier: if victim has >= threshold shards, multiply
        if (cfg.isKillBonusEnabled()) {
            long victimBalance = plugin.getShardManager().getBalance(victim.getUniqueId());
            if (victimBalance >= cfg.getKillBonusThreshold()) {
                // The cast truncates: 7 shards × 1.5 = 10.5 becomes 10.
                shardsToGive = (long) (shardsToGive * cfg.getKillBonusMultiplier());
            }
        }

        // Credit killer
        plugin.getShardManager().give(killer.getUniqueId(), shardsToGive);
        // Announced only after the balance was credited, with a reason naming the victim.
        plugin.getApiProvider().fireEarned(killer.getUniqueId(), shardsToGive, "Kill: " + victim.getName());

        // Notify killer
        if (cfg.isNotifyKiller()) {
            String msg = cfg.getKillMessage()
                    .replace("%amount%", cfg.formatAmount(shardsToGive))
                    .replace("%victim%", victim.getName());
            killer.sendMessage(MiniMessage.miniMessage().deserialize(msg));
        }
    }
}
