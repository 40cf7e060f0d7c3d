/*
 * Guards configured warp zones against griefing by cancelling block, entity, bucket, explosion,
 * piston and command events whose zone's protection flags forbid them. Each handler turns its
 * event into a location, asks getZoneProt for that spot's ZoneProtectionConfig, and returns early
 * when the spot is in no zone, the matching flag is off, or the acting player holds the bypass
 * permission or is op. Player-caused cancellations then call deny to show an action-bar notice.
 * Environmental events (burning, spreading, decay, explosions, pistons) are cancelled silently,
 * and explosions trim their block lists instead of being cancelled.
 */
package dev.synozo.donutshard.listener;

import dev.synozo.donutshard.DonutShard;
import dev.synozo.donutshard.manager.AfkConfigManager.WarpZone;
import dev.synozo.donutshard.manager.AfkConfigManager.ZoneProtectionConfig;

import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.GlowItemFrame;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.block.LeavesDecayEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;

/**
 * Holds no zone state of its own; every check asks the plugin's AfkConfigManager afresh through
 * getZoneProt.
 */
public class AfkWarpZoneListener implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    /**
     * Players with this permission, and ops, skip every player-based check in this class;
     * environmental events have no player, so bypass never applies to them.
     */
    private static final String BYPASS_PERM = "donutshard.zone.bypass";
    /**
     * MiniMessage markup shown on the action bar by deny; tags such as <red> are parsed into
     * colours, not printed.
     */
    private static final String DENY_MSG   = "<red>✗ <gray>Khu vực này được bảo vệ!";

    /** Blocks that are "interactable" — right-click opens inventory/UI */
    private static final Set<Material> INTERACTABLE_BLOCKS = Set.of(
        // Containers
        Material.CHEST, Material.TRAPPED_CHEST, Material.ENDER_CHEST,
        Material.BARREL, Material.SHULKER_BOX, Material.WHITE_SHULKER_BOX, Material.ORANGE_SHULKER_BOX,
        Material.MAGENTA_SHULKER_BOX, Material.LIGHT_BLUE_SHULKER_BOX, Material.YELLOW_SHULKER_BOX,
        Material.LIME_SHULKER_BOX, Material.PINK_SHULKER_BOX, Material.GRAY_SHULKER_BOX,
        Material.LIGHT_GRAY_SHULKER_BOX, Material.CYAN_SHULKER_BOX, Material.PURPLE_SHULKER_BOX,
        Material.BLUE_SHULKER_BOX, Material.BROWN_SHULKER_BOX, Material.GREEN_SHULKER_BOX,
        Material.RED_SHULKER_BOX, Material.BLACK_SHULKER_BOX,
        // Furnaces / brewing
        Material.FURNACE, Material.BLAST_FURNACE, Material.SMOKER,
        Material.BREWING_STAND,
        // Crafting / enchanting
        Material.CRAFTING_TABLE, Material.ANVIL, Material.CHIPPED_ANVIL,
        Material.DAMAGED_ANVIL, Material.ENCHANTING_TABLE,
        // Redstone / mechanism
        Material.LEVER, Material.STONE_BUTTON, Material.OAK_BUTTON,
        Material.SPRUCE_BUTTON, Material.BIRCH_BUTTON, Material.JUNGLE_BUTTON,
        Material.ACACIA_BUTTON, Material.DARK_OAK_BUTTON, Material.CRIMSON_BUTTON,
        Material.WARPED_BUTTON, Material.POLISHED_BLACKSTONE_BUTTON,
        Material.STONE_PRESSURE_PLATE,
        // Doors
        Material.OAK_DOOR, Material.SPRUCE_DOOR, Material.BIRCH_DOOR,
        Material.JUNGLE_DOOR, Material.ACACIA_DOOR, Material.DARK_OAK_DOOR,
        Material.CRIMSON_DOOR, Material.WARPED_DOOR, Material.IRON_DOOR,
        Material.TRIPWIRE_HOOK,
        // Storage / utility
        Material.DISPENSER, Material.DROPPER, Material.HOPPER,
        Material.NOTE_BLOCK, Material.JUKEBOX, Material.BEEHIVE,
        Material.BEE_NEST,
        // Misc interactables
        Material.OAK_TRAPDOOR, Material.SPRUCE_TRAPDOOR, Material.BIRCH_TRAPDOOR,
        Material.JUNGLE_TRAPDOOR, Material.ACACIA_TRAPDOOR, Material.DARK_OAK_TRAPDOOR,
        Material.CRIMSON_TRAPDOOR, Material.WARPED_TRAPDOOR, Material.IRON_TRAPDOOR,
        Material.LECTERN, Material.LOOM, Material.CARTOGRAPHY_TABLE,
        Material.GRINDSTONE, Material.STONECUTTER, Material.COMPOSTER,
        Material.CAULDRON
    );

    private final DonutShard plugin;

    public AfkWarpZoneListener(DonutShard plugin) {
        this.plugin = plugin;
    }

    // ──────────────────────────────────────────
    //  Block Break
    // ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e) {
        // The zone is decided by the broken block's position, not the player's, so a player
        // standing outside a zone still can't mine into it. HIGH priority with ignoreCancelled
        // means a break already cancelled earlier never reaches here, and later MONITOR listeners
        // see this cancellation.
        ZoneProtectionConfig prot = getZoneProt(e.getBlock().getLocation());
        // The null zone is checked first, and permissions are only queried once the zone actually
        // forbids breaking.
        if (prot == null || !prot.blockBreak || hasBypass(e.getPlayer())) return;
        e.setCancelled(true);
        deny(e.getPlayer());
    }

    // ──────────────────────────────────────────
    //  Block Place
    // ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent e) {
        // The location is the newly placed block, so placing against a zone edge from outside is
        // judged by where the block would appear.
        ZoneProtectionConfig prot = getZoneProt(e.getBlock().getLocation());
        if (prot == null || !prot.blockPlace || hasBypass(e.getPlayer())) return;
        e.setCancelled(true);
        deny(e.getPlayer());
    }

    // ──────────────────────────────────────────
    //  Interact (chests, buttons, levers…)
    // ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent e) {
        // Clicks on air have no block, so the action filter below in practice passes only
        // RIGHT_CLICK_BLOCK and PHYSICAL; left-clicks are never checked here.
        if (e.getClickedBlock() == null) return;
        // Only right-clicks on a block and stepping on one (pressure plates) are checked
        if (!e.getAction().name().contains("RIGHT_CLICK") && e.getAction() != Action.PHYSICAL) return;

        ZoneProtectionConfig prot = getZoneProt(e.getClickedBlock().getLocation());
        if (prot == null || !prot.blockInteract || hasBypass(e.getPlayer())) return;
        // Only materials in INTERACTABLE_BLOCKS are denied, so right-clicking stone or stepping on
        // a wooden pressure plate still goes through even with blockInteract on.
        if (INTERACTABLE_BLOCKS.contains(e.getClickedBlock().getType())) {
            e.setCancelled(true);
            deny(e.getPlayer());
        }
    }

    // ──────────────────────────────────────────
    //  Entity Damage (player → entity)
    // ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
        // Resolve attacker (handle projectiles)
        Entity damager = e.getDamager() instanceof Projectile proj
                ? (proj.getShooter() instanceof Entity ent ? ent : null)
                : e.getDamager();

        // A projectile whose shooter is not an entity (for example a dispenser) leaves damager
        // null, so such hits are never blocked here.
        if (!(damager instanceof Player player)) return;
        if (e.getEntity() instanceof Player) return; // PvP not blocked here

        // Uses the victim's position: an arrow fired from outside at a mob inside the zone is
        // still cancelled. Armor stands also pass through here under entityDamage, alongside
        // onArmorStandDamage's armorStandModify check, so either flag cancels a hit on one.
        ZoneProtectionConfig prot = getZoneProt(e.getEntity().getLocation());
        if (prot == null || !prot.entityDamage || hasBypass(player)) return;
        e.setCancelled(true);
        deny(player);
    }

    // ──────────────────────────────────────────
    //  Bucket Empty / Fill
    // ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent e) {
        // For emptying, getBlock is where the liquid would go; emptying and filling share the
        // single bucketUse flag.
        ZoneProtectionConfig prot = getZoneProt(e.getBlock().getLocation());
        if (prot == null || !prot.bucketUse || hasBypass(e.getPlayer())) return;
        e.setCancelled(true);
        deny(e.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent e) {
        ZoneProtectionConfig prot = getZoneProt(e.getBlock().getLocation());
        if (prot == null || !prot.bucketUse || hasBypass(e.getPlayer())) return;
        e.setCancelled(true);
        deny(e.getPlayer());
    }

    // ──────────────────────────────────────────
    //  Fire Spread / Block Burn
    // ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBurn(BlockBurnEvent e) {
        // No player is involved, so the burn is cancelled without a message.
        ZoneProtectionConfig prot = getZoneProt(e.getBlock().getLocation());
        if (prot == null || !prot.fireSpread) return;
        e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockSpread(BlockSpreadEvent e) {
        // Every BlockSpreadEvent inside the zone is cancelled under fireSpread, whatever is
        // spreading, judged by the block that would change.
        ZoneProtectionConfig prot = getZoneProt(e.getBlock().getLocation());
        if (prot == null || !prot.fireSpread) return;
        e.setCancelled(true);
    }

    // ──────────────────────────────────────────
    //  Leaf Decay
    // ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onLeavesDecay(LeavesDecayEvent e) {
        // Decay is judged per leaf block, so a tree straddling a zone edge keeps only the leaves
        // inside.
        ZoneProtectionConfig prot = getZoneProt(e.getBlock().getLocation());
        if (prot == null || !prot.leafDecay) return;
        e.setCancelled(true);
    }

    // ──────────────────────────────────────────
    //  Explosion (entity source)
    // ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent e) {
        if (e.blockList().isEmpty()) return; // no blocks affected
        // The explosion's own location decides the zone: a creeper blowing up inside a guarded
        // zone clears the whole list, even blocks lying outside the zone.
        ZoneProtectionConfig prot = getZoneProt(e.getLocation());
        // A blast from outside a protected zone still breaks no block inside one.
        if (prot == null || !prot.explosionDamage) { removeProtectedBlocks(e.blockList()); return; }
        e.blockList().clear(); // only block damage is prevented — entities still take damage
    }

    // ──────────────────────────────────────────
    //  Explosion (block source)
    // ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent e) {
        // A block-source blast is judged by the exploding block; outside a guarded zone only the
        // guarded blocks are dropped from the list, as in onEntityExplode.
        ZoneProtectionConfig prot = getZoneProt(e.getBlock().getLocation());
        if (prot == null || !prot.explosionDamage) { removeProtectedBlocks(e.blockList()); return; }
        e.blockList().clear();
    }

    // ──────────────────────────────────────────
    //  Vehicle Destroy (boats / minecarts)
    // ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onVehicleDestroy(VehicleDestroyEvent e) {
        // A non-player or null attacker fails the pattern match, so the vehicle is never protected
        // from it.
        if (!(e.getAttacker() instanceof Player player)) return;
        ZoneProtectionConfig prot = getZoneProt(e.getVehicle().getLocation());
        if (prot == null || !prot.vehicleDestroy || hasBypass(player)) return;
        e.setCancelled(true);
        deny(player);
    }

    // ──────────────────────────────────────────
    //  Hanging Break (paintings, leash knots…)
    // ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onHangingBreak(HangingBreakByEntityEvent e) {
        if (!(e.getRemover() instanceof Player player)) return;
        // Non-player removers, including a null one, are ignored; the zone is the hanging entity's
        // own position.
        ZoneProtectionConfig prot = getZoneProt(e.getEntity().getLocation());
        if (prot == null || !prot.hangingBreak || hasBypass(player)) return;
        e.setCancelled(true);
        deny(player);
    }

    // ──────────────────────────────────────────
    //  Item Frame / Glow Item Frame — use via PlayerInteractEntityEvent
    //  HangingBreakByEntityEvent doesn't fire for frame item-changes
    // ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onItemFrameInteract(PlayerInteractEntityEvent e) {
        // Right-clicking a frame rotates or inserts items; it is gated by hangingBreak, so one
        // flag covers both removing and altering frames.
        if (!(e.getRightClicked() instanceof ItemFrame) &&
            !(e.getRightClicked() instanceof GlowItemFrame)) return;
        ZoneProtectionConfig prot = getZoneProt(e.getRightClicked().getLocation());
        if (prot == null || !prot.hangingBreak || hasBypass(e.getPlayer())) return;
        e.setCancelled(true);
        deny(e.getPlayer());
    }

    // ──────────────────────────────────────────
    //  Armor Stand — modify (equip/pose)
    // ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onArmorStandManipulate(PlayerArmorStandManipulateEvent e) {
        // Equipping, taking or swapping armour stand gear all arrive as this event and share the
        // armorStandModify flag with hitting a stand.
        ZoneProtectionConfig prot = getZoneProt(e.getRightClicked().getLocation());
        if (prot == null || !prot.armorStandModify || hasBypass(e.getPlayer())) return;
        e.setCancelled(true);
        deny(e.getPlayer());
    }

    // ──────────────────────────────────────────
    //  Armor Stand — break/damage (entity modify via hit)
    // ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onArmorStandDamage(EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof ArmorStand)) return;
        Entity damager = e.getDamager();
        // Unlike onEntityDamageByEntity, a projectile counts only if its shooter is a Player; a
        // skeleton's arrow yields null and is let through.
        Player player = damager instanceof Player p ? p
                : (damager instanceof Projectile proj && proj.getShooter() instanceof Player p2 ? p2 : null);
        if (player == null) return;
        ZoneProtectionConfig prot = getZoneProt(e.getEntity().getLocation());
        if (prot == null || !prot.armorStandModify || hasBypass(player)) return;
        e.setCancelled(true);
        deny(player);
    }

    // ──────────────────────────────────────────
    //  Command Blacklist
    // ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerCommand(PlayerCommandPreprocessEvent e) {
        // Unlike the other handlers, the zone comes from where the player stands, and bypass is
        // checked before the protection config is fetched.
        WarpZone zone = plugin.getAfkConfigManager().getZoneAt(e.getPlayer().getLocation());
        if (zone == null || hasBypass(e.getPlayer())) return;
        ZoneProtectionConfig prot = plugin.getAfkConfigManager().getZoneProtection(zone);
        // Command string: "/cmd args" → strip slash + take first word
        String cmd = e.getMessage().substring(1).split(" ")[0];
        // '/warp home' gives 'warp'; a namespaced '/minecraft:warp' gives 'minecraft:warp', and
        // how that is matched is left to isCommandBlacklisted.
        if (!prot.isCommandBlacklisted(cmd)) return;
        e.setCancelled(true);
        // The refusal goes to chat rather than the action bar and echoes the typed command name.
        e.getPlayer().sendMessage(MM.deserialize(
                "<red>✗ <gray>Command <yellow>/" + cmd + " <gray>is blocked in this protected area!"));
    }

    // ──────────────────────────────────────────
    //  Piston Block Move
    // ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent e) {
        // The piston is outside every zone, so each pushed block is checked where it starts and
        // where it lands: a block at x=5 pushed east (modX=1) ends at x=6.
        ZoneProtectionConfig prot = getZoneProt(e.getBlock().getLocation());
        if (prot == null) {
            // Check moved blocks too
            for (Block b : e.getBlocks()) {
                // A block pushed from inside a zone counts as broken there.
                prot = getZoneProt(b.getLocation());
                if (prot != null && prot.blockBreak) { e.setCancelled(true); return; }
                prot = getZoneProt(b.getLocation().add(
                        e.getDirection().getModX(),
                        e.getDirection().getModY(),
                        e.getDirection().getModZ()));
                // The landing spot is the start plus one step along the piston's direction; modY
                // covers pistons pushing up or down.
                if (prot != null && prot.blockPlace) { e.setCancelled(true); return; }
            }
            return;
        }
        // A piston inside a zone is stopped if the zone guards either breaking or placing, without
        // looking at the moved blocks.
        if (prot.blockBreak || prot.blockPlace) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent e) {
        ZoneProtectionConfig prot = getZoneProt(e.getBlock().getLocation());
        // A sticky piston outside every zone may not pull a block out of a zone that guards breaking.
        if (prot == null) {
            // Only the pulled blocks' starting positions are checked; where they end up is not.
            for (Block b : e.getBlocks()) {
                prot = getZoneProt(b.getLocation());
                if (prot != null && prot.blockBreak) { e.setCancelled(true); return; }
            }
            return;
        }
        // Same rule as extension: a piston inside a zone moves nothing if breaking or placing is
        // guarded there.
        if (prot.blockBreak || prot.blockPlace) e.setCancelled(true);
    }

    // ──────────────────────────────────────────
    //  Helpers
    // ──────────────────────────────────────────

    private ZoneProtectionConfig getZoneProt(Location loc) {
        // Null means the location lies in no zone, which every caller treats as unrestricted.
        WarpZone zone = plugin.getAfkConfigManager().getZoneAt(loc);
        if (zone == null) return null;
        return plugin.getAfkConfigManager().getZoneProtection(zone);
    }

    /** Takes out of a blast's block list every block in a zone that guards against explosions. */
    private void removeProtectedBlocks(List<Block> blocks) {
        // Edits the event's own list in place, so the explosion skips the removed blocks; each
        // block costs one zone lookup.
        blocks.removeIf(b -> {
            ZoneProtectionConfig prot = getZoneProt(b.getLocation());
            return prot != null && prot.explosionDamage;
        });
    }

    private boolean hasBypass(Player player) {
        // Either the permission or op status alone lets a player through every player-based check.
        return player.hasPermission(BYPASS_PERM) || player.isOp();
    }

    private void deny(Player player) {
        player.sendActionBar(MM.deserialize(DENY_MSG));
    }
}
