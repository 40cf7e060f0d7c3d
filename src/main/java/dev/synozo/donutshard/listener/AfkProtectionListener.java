/*
 * Cancels or rewrites Bukkit and Paper events for players the AFK manager marks as AFK, and
 * decides each protection from the config tied to the warp of the player's AFK session. Handlers
 * first ask isAfk, then call getProtection, which passes the session's warp name to the config
 * manager, or null when there is no session. Damage is split so that entity hits go only to
 * onEntityDamageByEntity and every other cause goes to onEntityDamage. applyOnEnter is not an
 * event handler and only runs when it is called, healing the player and clearing effects as the
 * config asks.
 */
package dev.synozo.donutshard.listener;

import dev.synozo.donutshard.DonutShard;
import dev.synozo.donutshard.manager.AfkConfigManager;
import dev.synozo.donutshard.manager.AfkManager;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffectType;

/**
 * Enforces AFK protection rules on players currently in AFK mode.
 *
 * <p>All protections are controlled per-warp via {@link AfkConfigManager}.
 *
 * <p>Handled events:
 * <ul>
 *   <li>{@link FoodLevelChangeEvent}     — prevent hunger loss (anti-starvation)</li>
 *   <li>{@link EntityDamageEvent}        — prevent environmental damage (fall, fire, drowning, etc.)</li>
 *   <li>{@link EntityDamageByEntityEvent} — prevent PvP / mob damage</li>
 *   <li>{@link CreatureSpawnEvent}       — prevent mob spawning near the AFK player</li>
 *   <li>{@link PlayerMoveEvent}          — prevent movement</li>
 *   <li>{@link PlayerDropItemEvent}      — prevent dropping items</li>
 *   <li>{@link EntityPickupItemEvent}    — prevent picking up items</li>
 *   <li>{@link AsyncChatEvent}           — prevent chat</li>
 *   <li>{@link InventoryClickEvent}      — prevent inventory manipulation</li>
 *   <li>{@link PlayerKickEvent}          — block AFK-related kicks</li>
 *   <li>{@link PotionSplashEvent}        — block potion effects targeting AFK players</li>
 * </ul>
 */
public class AfkProtectionListener implements Listener {

    /**
     * One shared parser turns MiniMessage strings from the language file into components for the
     * action-bar notices.
     */
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final DonutShard plugin;

    public AfkProtectionListener(DonutShard plugin) {
        this.plugin = plugin;
    }

    // ── Anti-starvation ───────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onFoodLevelChange(FoodLevelChangeEvent e) {
        if (!(e.getEntity() instanceof Player p) || !isAfk(p)) return;
        if (getProtection(p).noHunger) e.setCancelled(true);
    }

    // ── Invulnerability ───────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent e) {
        // A hit by an entity is decided by onEntityDamageByEntity alone.
        if (e instanceof EntityDamageByEntityEvent) return;
        if (!(e.getEntity() instanceof Player p) || !isAfk(p)) return;

        AfkConfigManager.AfkProtectionConfig prot = getProtection(p);

        // Fall, fire and drowning causes return after checking only their own flag, so noDamage
        // never covers them. Every other cause without an entity behind it falls to noDamage.
        switch (e.getCause()) {
            case FALL              -> { if (prot.noFallDamage) e.setCancelled(true); return; }
            case FIRE, FIRE_TICK,
                 LAVA, MELTING,
                 HOT_FLOOR         -> { if (prot.noFire)       e.setCancelled(true); return; }
            case DROWNING          -> { if (prot.noDrowning)   e.setCancelled(true); return; }
            // Example: a CONTACT or VOID cause reaches this branch, so it is cancelled when
            // noDamage is true, whatever the fall, fire and drowning flags are.
            default                -> { if (prot.noDamage)     e.setCancelled(true); }
        }
    }

    /**
     * Two independent checks run here. The AFK victim's config decides incoming hits by the kind
     * of damager, while a hit made by an AFK attacker is always cancelled with no flag checked, so
     * both checks may cancel the same event.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
        if (e.getEntity() instanceof Player victim && isAfk(victim)) {
            // Only a direct Player damager counts as PvP. A projectile shot by a player is not a
            // Player, so it falls to the noDamage flag instead.
            if (e.getDamager() instanceof Player) {
                if (getProtection(victim).noPvp)    e.setCancelled(true);
            } else {
                if (getProtection(victim).noDamage) e.setCancelled(true);
            }
        }
        if (e.getDamager() instanceof Player damager && isAfk(damager)) {
            e.setCancelled(true);
        }
    }

    // ── Anti-mob spawn ────────────────────────────────────────────────────────

    private static final double ANTI_SPAWN_RADIUS_SQ = 32 * 32;

    /**
     * The distance is compared squared to skip a square root: 32 blocks gives 1024, so a spawn 30
     * blocks away (900) is cancelled and one 33 blocks away (1089) is not.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent e) {
        World spawnWorld = e.getLocation().getWorld();
        if (spawnWorld == null) return;
        // Every player in the spawn's world is scanned on each spawn. The first AFK player with
        // noMobSpawn in range cancels the event and ends the loop, and spawns in other worlds are
        // never checked against these players.
        for (Player p : spawnWorld.getPlayers()) {
            if (!isAfk(p)) continue;
            if (!getProtection(p).noMobSpawn) continue;
            if (p.getLocation().distanceSquared(e.getLocation()) <= ANTI_SPAWN_RADIUS_SQ) {
                e.setCancelled(true);
                return;
            }
        }
    }

    // ── No move ───────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        if (!isAfk(p) || !getProtection(p).noMove) return;
        Location from = e.getFrom();
        Location to   = e.getTo();
        // Only a change of block coordinates is stopped. Moves inside the same block and pure head
        // turns pass, so a player can still shift slightly within one block.
        if (from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ()) return;
        // The from location is cloned so the event's own object stays unchanged. The copy takes
        // the new yaw and pitch, which holds the player at the old position while still letting
        // them look around.
        Location fixed = from.clone();
        fixed.setYaw(to.getYaw());
        fixed.setPitch(to.getPitch());
        e.setTo(fixed);
    }

    // ── No item drop / pickup ─────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerDropItem(PlayerDropItemEvent e) {
        Player p = e.getPlayer();
        if (isAfk(p) && getProtection(p).noItemDrop) {
            e.setCancelled(true);
            // The notice text comes from the language key afk_no_item_drop and is sent on every
            // blocked drop attempt.
            p.sendActionBar(MM.deserialize(plugin.getLanguageManager().getMessage("afk_no_item_drop")));
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityPickupItem(EntityPickupItemEvent e) {
        if (!(e.getEntity() instanceof Player p) || !isAfk(p)) return;
        if (getProtection(p).noItemPickup) e.setCancelled(true);
    }

    // ── No chat ───────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onAsyncChat(AsyncChatEvent e) {
        // HIGHEST priority lets this cancellation come after lower-priority chat handlers. The
        // chat event fires off the main thread, so the action-bar notice is handed to the
        // scheduler to be sent from the main thread.
        Player p = e.getPlayer();
        if (!isAfk(p) || !getProtection(p).noChat) return;
        e.setCancelled(true);
        Bukkit.getScheduler().runTask(plugin, () ->
                p.sendActionBar(MM.deserialize(plugin.getLanguageManager().getMessage("afk_no_chat"))));
    }

    // ── No inventory touch ────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p) || !isAfk(p)) return;
        AfkConfigManager.AfkProtectionConfig prot = getProtection(p);
        // No inventory flag exists of its own, so any click is cancelled when either the drop or
        // the pickup protection is set.
        if (prot.noItemDrop || prot.noItemPickup) {
            e.setCancelled(true);
        }
    }

    // ── Block AFK-related kicks ────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerKick(PlayerKickEvent e) {
        // This handler has no ignoreCancelled, so it also sees kicks that are already cancelled,
        // and HIGHEST priority puts it after lower-priority handlers.
        Player p = e.getPlayer();
        if (!isAfk(p)) return;
        // A null reason becomes empty text, and lowercasing makes the match ignore case. For
        // example, a reason reading "Kicked for being AFK" contains afk and is cancelled, while an
        // empty reason never matches.
        String reason = (e.getReason() != null)
                ? e.getReason().toLowerCase() : "";
        // Block kicks that mention idle/afk
        if (reason.contains("afk") || reason.contains("idle") || reason.contains("inactive")) {
            e.setCancelled(true);
            Bukkit.getConsoleSender().sendMessage(
                    "§e[DonutShard] §aBlocked AFK kick for: §f" + p.getName());
        }
    }

    // ── Block potion effects on AFK players ───────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPotionSplash(PotionSplashEvent e) {
        // Remove AFK players from the set of affected entities
        e.getAffectedEntities().removeIf(entity ->
                entity instanceof Player p && isAfk(p) && getProtection(p).noDamage);
    }

    // ── Apply on enter ────────────────────────────────────────────────────────

    public void applyOnEnter(Player player) {
        // Uses the warp of whatever session is recorded at call time. With no session, the
        // null-warp config applies, so calling this before the session exists may pick different
        // flags.
        AfkConfigManager.AfkProtectionConfig prot = getProtection(player);
        if (!prot.clearEffectsOnEnter && !prot.restoreHealthOnEnter) return;
        if (prot.restoreHealthOnEnter) {
            // Restoring sets food and saturation to 20 and health to the player's current maximum,
            // and it puts out any burning.
            player.setFoodLevel(20);
            player.setSaturation(20f);
            player.setHealth(player.getMaxHealth());
            player.setFireTicks(0);
        }
        if (prot.clearEffectsOnEnter) {
            // Only these seven harmful effects are removed, and every other active effect stays.
            // Each is checked with hasPotionEffect first, so absent effects are skipped.
            for (PotionEffectType t : new PotionEffectType[]{
                    PotionEffectType.POISON, PotionEffectType.WITHER,
                    PotionEffectType.WEAKNESS, PotionEffectType.BLINDNESS,
                    PotionEffectType.HUNGER, PotionEffectType.SLOWNESS,
                    PotionEffectType.MINING_FATIGUE}) {
                if (player.hasPotionEffect(t)) player.removePotionEffect(t);
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private boolean isAfk(Player p) {
        // AFK state is looked up by the player's UUID in the AFK manager.
        return plugin.getAfkManager().isAfk(p.getUniqueId());
    }

    private AfkConfigManager.AfkProtectionConfig getProtection(Player p) {
        AfkManager.AfkSession session = plugin.getAfkManager().getSession(p.getUniqueId());
        // A player without a session gives a null warp, passed on as is; the config manager alone
        // decides which protection a null warp selects.
        String warp = session != null ? session.getWarpName() : null;
        return plugin.getAfkConfigManager().getPlayerProtection(warp);
    }
}
