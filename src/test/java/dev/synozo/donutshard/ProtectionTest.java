/*
 * Exercises the protection listeners through TestServer events. Each check fires an event at a
 * player, block or entity and asserts whether the plugin cancelled it or trimmed its lists. One
 * test covers AFK-player protections driven by the protection.default keys, which afk-setting set
 * changes at run time. The others use the zone helper's box in world afk to cover building,
 * interaction, entities, fire, explosions, pistons, inclusive bounds and the command blacklist.
 */
package dev.synozo.donutshard;

import static org.bukkit.event.entity.EntityDamageEvent.DamageCause.CONTACT;
import static org.bukkit.event.entity.EntityDamageEvent.DamageCause.FALL;
import static org.bukkit.event.entity.EntityDamageEvent.DamageCause.FIRE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtectionTest {

    /**
     * The action-bar text sent for each zone refusal. Counting its copies shows that every refused
     * action reported exactly once.
     */
    private static final String DENY = "✗ Khu vực này được bảo vệ!";

    @TempDir
    File dir;

    /** An op makes zone "spawn" in world "afk", pos1 on the high corner (10,64,10), pos2 on the low one (0,60,0). */
    private static Player zone(TestServer t) {
        // The corners are given high first and low second. The zone therefore spans 0..10 on x and
        // z and 60..64 on y, whichever order they come in.
        Player admin = t.op("Admin");
        t.server.move(admin, "afk", 10, 64, 10);
        t.as(admin, "afk-setting pos1 spawn");
        t.server.move(admin, "afk", 0, 60, 0);
        t.as(admin, "afk-setting pos2 spawn");
        return admin;
    }

    @Test
    void afkPlayerIsProtectedPerAfkYml() {
        try (TestServer t = new TestServer(dir)) {
            // Steve is sent into the AFK area, while the admin stays outside and unprotected.
            Player admin = t.warp("afk");
            Player steve = t.join("Steve");
            t.goAfk(steve);
            assertTrue(steve.getMessages().contains("✓ Bạn đã vào vùng AFK afk. Nhận 1 ⭐ Shard/phút!"));

            assertTrue(t.server.hunger(steve).isCancelled());
            assertTrue(t.server.damage(steve, FALL).isCancelled());
            assertTrue(t.server.damage(steve, CONTACT).isCancelled());
            // The splash event holds a mutable list so the listener can remove Steve from it,
            // leaving only the admin.
            List<LivingEntity> splashed = new ArrayList<>(List.of(steve, admin));
            t.server.callEvent(new PotionSplashEvent(new Entity(EntityType.SPLASH_POTION, steve.getLocation()), splashed));
            assertEquals(List.of(admin), splashed);
            // Turning no-pvp off lets the admin hit Steve. It is switched back on before the next
            // checks.
            t.as(admin, "afk-setting set protection.default.no-pvp false");
            assertFalse(t.server.hit(admin, steve).isCancelled());
            t.as(admin, "afk-setting set protection.default.no-pvp true");
            // With no-damage and no-fall-damage off, fall and contact damage go through, but fire
            // damage is still cancelled.
            t.as(admin, "afk-setting set protection.default.no-damage false");
            t.as(admin, "afk-setting set protection.default.no-fall-damage false");
            assertFalse(t.server.damage(steve, FALL).isCancelled());
            assertTrue(t.server.damage(steve, FIRE).isCancelled());
            assertFalse(t.server.damage(steve, CONTACT).isCancelled());
            assertTrue(t.server.hit(admin, steve).isCancelled());

            // A spawn at (0.5, 64, 32.5) is cancelled and one at z 33 is not, so the edge of the
            // blocked area lies between those points.
            assertTrue(t.server.spawn("afk", 0.5, 64, 32.5).isCancelled());
            assertFalse(t.server.spawn("afk", 0.5, 64, 33).isCancelled());
            assertTrue(t.server.drop(steve).isCancelled());
            assertTrue(steve.getActionBars().contains("Bạn không thể vứt đồ khi đang AFK!"));
            assertTrue(t.server.callEvent(new InventoryClickEvent(steve, steve.getInventory(), 0)).isCancelled());

            // Chat is allowed until no-chat is switched on.
            assertFalse(t.server.chat(steve, "hi").isCancelled());
            t.as(admin, "afk-setting set protection.default.no-chat true");
            assertTrue(t.server.chat(steve, "hi").isCancelled());
            // The chat notice arrives one tick later, so the action bar is checked only after
            // advancing a tick.
            t.server.tick(1);
            assertTrue(steve.getActionBars().contains("Bạn không thể chat khi đang AFK!"));

            // Kicks whose reason mentions AFK or idling are cancelled for the AFK player. A
            // non-AFK player, or an unrelated reason, is kicked normally.
            assertTrue(t.server.kick(steve, "Kicked for being AFK").isCancelled());
            assertTrue(t.server.kick(steve, "You have been IDLE too long").isCancelled());
            assertFalse(t.server.kick(admin, "afk").isCancelled());
            assertFalse(t.server.kick(steve, "Spamming").isCancelled());
        }
    }

    @Test
    void zoneRefusesBuildingToPlainPlayersAndInteractOnlyWhenOn() {
        try (TestServer t = new TestServer(dir)) {
            Player admin = zone(t);
            Player steve = t.join("Steve");
            Player bob = t.join("Bob");
            bob.grant("donutshard.zone.bypass");
            // Steve has no bypass, so breaking and placing inside the zone are refused, each
            // adding one DENY to the action bar. Bob's bypass permission and the admin's op status
            // let them build.
            assertTrue(t.server.breakBlock(steve, Material.STONE, "afk", 5, 62, 5).isCancelled());
            assertTrue(t.server.placeBlock(steve, Material.STONE, "afk", 5, 62, 5).isCancelled());
            assertEquals(List.of(DENY, DENY), steve.getActionBars());
            assertFalse(t.server.breakBlock(bob, Material.STONE, "afk", 5, 62, 5).isCancelled());
            assertFalse(t.server.placeBlock(admin, Material.STONE, "afk", 5, 62, 5).isCancelled());

            // Block interaction is allowed by default. Once zone-defaults.block-interact is on,
            // containers such as chests and shulker boxes are refused but plain stone is not.
            assertFalse(t.server.interact(steve, Material.CHEST, "afk", 5, 62, 5).isCancelled());
            t.as(admin, "afk-setting set zone-defaults.block-interact true");
            assertTrue(t.server.interact(steve, Material.CHEST, "afk", 5, 62, 5).isCancelled());
            assertTrue(t.server.interact(steve, Material.RED_SHULKER_BOX, "afk", 5, 62, 5).isCancelled());
            assertFalse(t.server.interact(steve, Material.STONE, "afk", 5, 62, 5).isCancelled());
        }
    }

    @Test
    void zoneGuardsEntitiesFireExplosionsAndPistons() {
        try (TestServer t = new TestServer(dir)) {
            zone(t);
            Player steve = t.join("Steve");
            World w = t.server.world("afk");
            Location in = new Location(w, 5, 62, 5);
            Block b = w.getBlockAt(5, 62, 5);
            // Each of these seven actions by Steve, all aimed at something inside the zone, is
            // refused and adds one DENY, as counted afterward.
            assertTrue(t.server.hit(steve, new LivingEntity(EntityType.ZOMBIE, in)).isCancelled());
            assertTrue(t.server.callEvent(new PlayerBucketEmptyEvent(steve, b)).isCancelled());
            assertTrue(t.server.callEvent(new PlayerBucketFillEvent(steve, b)).isCancelled());
            assertTrue(t.server.callEvent(new VehicleDestroyEvent(new Vehicle(EntityType.MINECART, in), steve)).isCancelled());
            assertTrue(t.server.callEvent(new HangingBreakByEntityEvent(new Hanging(EntityType.PAINTING, in), steve)).isCancelled());
            assertTrue(t.server.callEvent(new PlayerInteractEntityEvent(steve, new ItemFrame(in))).isCancelled());
            assertTrue(t.server.callEvent(new PlayerArmorStandManipulateEvent(steve, new ArmorStand(in))).isCancelled());
            assertEquals(Collections.nCopies(7, DENY), steve.getActionBars());

            // Fire, spread and decay have no player involved, so they are cancelled without any
            // message.
            assertTrue(t.server.callEvent(new BlockBurnEvent(b)).isCancelled());
            assertTrue(t.server.callEvent(new BlockSpreadEvent(b)).isCancelled());
            assertTrue(t.server.decay("afk", 5, 61, 5).isCancelled());
            // An explosion centred inside the zone loses all its blocks, and the block at (5,62,5)
            // stays stone. One at x 12, outside the box, keeps all 100 of its blocks.
            assertTrue(t.server.explode("afk", 5, 62, 5, 0).blockList().isEmpty());
            assertEquals(Material.STONE, b.getType());
            assertEquals(100, t.server.explode("afk", 12, 62, 5, 2).blockList().size());
            // Block-caused explosions are filtered the same way, so the zone block is dropped from
            // the list.
            assertTrue(t.server.callEvent(new BlockExplodeEvent(b, new ArrayList<>(List.of(b)))).blockList().isEmpty());

            // A piston at x -2 pushing east moves the block at -1 into x 0, the zone edge, and is
            // refused. One at -3 moves a block only to -1 and is allowed.
            assertTrue(t.server.callEvent(new BlockPistonExtendEvent(w.getBlockAt(-2, 62, 5),
                    List.of(w.getBlockAt(-1, 62, 5)), BlockFace.EAST)).isCancelled());
            assertFalse(t.server.callEvent(new BlockPistonExtendEvent(w.getBlockAt(-3, 62, 5),
                    List.of(w.getBlockAt(-2, 62, 5)), BlockFace.EAST)).isCancelled());
            // Retraction is refused when the piston itself is in the zone. It is also refused when
            // a pulled block at x 0 lies inside, even though that piston at -2 is outside.
            assertTrue(t.server.callEvent(new BlockPistonRetractEvent(b, List.of())).isCancelled());
            assertTrue(t.server.callEvent(new BlockPistonRetractEvent(w.getBlockAt(-2, 62, 5),
                    List.of(w.getBlockAt(0, 62, 5)))).isCancelled());
        }
    }

    @Test
    void zoneBoundsAreInclusiveWithCornersInEitherOrder() {
        try (TestServer t = new TestServer(dir)) {
            zone(t);
            Player steve = t.join("Steve");
            // Both corners count as inside. One step past either (x -1, y 65), or the same point
            // in another world, counts as outside.
            assertTrue(t.server.breakBlock(steve, Material.STONE, "afk", 0, 60, 0).isCancelled());
            assertTrue(t.server.breakBlock(steve, Material.STONE, "afk", 10, 64, 10).isCancelled());
            assertFalse(t.server.breakBlock(steve, Material.STONE, "afk", -1, 60, 0).isCancelled());
            assertFalse(t.server.breakBlock(steve, Material.STONE, "afk", 10, 65, 10).isCancelled());
            assertFalse(t.server.breakBlock(steve, Material.STONE, "world", 5, 62, 5).isCancelled());
            // Positions are taken by whole block, so 10.9 still counts as block 10 inside. At x 11
            // the command falls through to the server's unknown-command reply.
            t.server.move(steve, "afk", 10.9, 64.9, 10.9);
            assertEquals(List.of("✗ Command /op is blocked in this protected area!"), t.as(steve, "op Steve"));
            t.server.move(steve, "afk", 11, 64.9, 10.9);
            assertEquals(List.of("Unknown command. Type \"/help\" for help."), t.as(steve, "op Steve"));
        }
    }

    @Test
    void commandBlacklistMatchesCommandNamesInsideZone() {
        try (TestServer t = new TestServer(dir)) {
            Player admin = zone(t);
            Player steve = t.join("Steve");
            String unknown = "Unknown command. Type \"/help\" for help.";
            // Outside the zone the blacklisted command simply reaches the server, which has no /op
            // here.
            assertEquals(List.of(unknown), t.as(steve, "op Steve"));
            t.server.move(steve, "afk", 5, 62, 5);
            // Matching ignores case and echoes the name as typed. Only the exact command name
            // matches, so opx passes, home is not listed, and the admin is not blocked.
            assertEquals(List.of("✗ Command /OP is blocked in this protected area!"), t.as(steve, "OP Steve"));
            assertEquals(List.of(unknown), t.as(steve, "opx"));
            assertEquals(List.of(unknown), t.as(steve, "home"));
            assertEquals(List.of(unknown), t.as(admin, "op Steve"));
        }
    }
}
