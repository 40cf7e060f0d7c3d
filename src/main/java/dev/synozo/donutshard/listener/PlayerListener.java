/*
 * Ends AFK sessions when a player quits or arrives in a world other than the one stored for their
 * session's warp. Both handlers run at MONITOR and first ask the AfkManager whether the player is
 * AFK, so players without a session are skipped.
 */
package dev.synozo.donutshard.listener;

import dev.synozo.donutshard.DonutShard;
import dev.synozo.donutshard.manager.AfkManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final DonutShard plugin;

    public PlayerListener(DonutShard plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (plugin.getAfkManager().isAfk(event.getPlayer().getUniqueId())) {
            // Quitting ends the session with false, while leaving the warp world passes true.
            plugin.getAfkManager().endSession(event.getPlayer(), false);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        if (!plugin.getAfkManager().isAfk(event.getPlayer().getUniqueId())) return;

        // Auto-cancel AFK only if player left the dedicated AFK warp zone world
        AfkManager.AfkSession session = plugin.getAfkManager().getSession(event.getPlayer().getUniqueId());
        // A missing session is left alone rather than ended.
        if (session == null) return;

        String warpWorld = plugin.getStorage().getAfkWarpWorld(session.getWarpName());
        String currentWorld = event.getPlayer().getWorld().getName();

        // A null warp world also ends the session; world names are compared case-sensitively with
        // String.equals.
        if (warpWorld == null || !currentWorld.equals(warpWorld)) {
            plugin.getAfkManager().endSession(event.getPlayer(), true);
        }
    }

}
