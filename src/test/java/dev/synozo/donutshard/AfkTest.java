/*
 * End-to-end tests of the AFK features, each run on a TestServer built in a temporary folder. They
 * cover the warp menu and its paging, teleport and cooldown, rewards with the action bar and
 * XP-bar countdown, and zone auto-detection. They also cover session recovery, the daily limit,
 * per-warp protection, /afk-setting and quitting. Most tests open the server in
 * try-with-resources, so it is closed even when an assertion fails. One test leaves its first
 * server open and starts a second on the same folder to check what was saved. The helpers read
 * item names as plain text and search a player's received chat for a substring.
 */
package dev.synozo.donutshard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

class AfkTest {

    /**
     * JUnit hands each test a fresh directory, so YAML written by one test is never seen by
     * another.
     */
    @TempDir
    File dir;

    /**
     * Reads the display name of the item in a slot as plain text, so assertions compare readable
     * strings instead of formatted components.
     */
    private static String name(Inventory inv, int slot) {
        return StandinServer.plain(inv.getItem(slot).getItemMeta().displayName());
    }

    /**
     * Searches every message received so far for a substring, so prefixes and other messages don't
     * matter; it cannot tell whether a message came once or several times.
     */
    private static boolean told(Player p, String text) {
        return p.getMessages().stream().anyMatch(m -> m.contains(text));
    }

    @Test
    void afkMenuPagesTeleportsStartsSessionAndHasCooldown() {
        try (TestServer t = new TestServer(dir)) {
            Player admin = t.op("Admin");
            t.server.move(admin, "afk", 0, 64, 0);
            for (int i = 0; i < 46; i++) t.as(admin, String.format("shard set-afk-warp w%02d", i));
            Player steve = t.join("Steve");
            // Food 3 and health 5 are lowered first, so the later checks can show that joining the
            // AFK warp restores both to 20.
            steve.setFoodLevel(3);
            steve.setHealth(5);
            t.as(steve, "afk");
            Inventory inv = steve.getOpenInventory();
            assertEquals(54, inv.getSize());
            assertEquals("» W00 «", name(inv, 0));
            assertEquals(Material.ARROW, inv.getItem(53).getType());
            assertFalse(inv.getItem(45).getType() == Material.ARROW);
            t.server.click(steve, 53);
            assertEquals("» W45 «", name(inv, 0));
            assertEquals(Material.ARROW, inv.getItem(45).getType());
            t.server.click(steve, 45);
            assertEquals("» W00 «", name(inv, 0));

            // The first warp was saved at the admin's block x 0, and the player lands at x 0.5,
            // the middle of that block. The join message names a rate of 1 per minute, the
            // default.
            t.server.click(steve, 0);
            assertEquals("afk", steve.getWorld().getName());
            assertEquals(0.5, steve.getLocation().getX());
            assertTrue(told(steve, "Bạn đã vào vùng AFK w00. Nhận 1 ⭐ Shard/phút!"));
            assertTrue(t.plugin.getAfkManager().isAfk(steve.getUniqueId()));
            assertEquals(20, steve.getFoodLevel());
            assertEquals(20.0, steve.getHealth());

            // Reopening at once and choosing another warp must hit the cooldown message, and the
            // session still belongs to w00.
            t.as(steve, "afk");
            t.server.click(steve, 1);
            assertTrue(told(steve, "Chờ 5 giây trước khi vào AFK lại!"));
            assertEquals("w00", t.plugin.getAfkManager().getSession(steve.getUniqueId()).getWarpName());
        }
    }

    @Test
    void rewardsActionBarXpCountdownAndLeavingTheWarpWorld() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            YamlConfiguration afk = YamlConfiguration.loadConfiguration(t.file("afk.yml"));
            afk.set("shards-per-minute", 2);
            afk.set("notify-interval", 2);
            afk.save(t.file("afk.yml"));
            t.console("shard reload");
            t.warp("afk");
            Player steve = t.join("Steve");
            // Level 70 and exp 0.25 are the player's own values; the end of the test checks that
            // they return after leaving, because the countdown takes over the XP bar.
            steve.setLevel(70);
            steve.setExp(0.25f);
            t.goAfk(steve);

            // Level 99 is set first, so a pass proves the tick rewrote it. The expected level is
            // the whole seconds left in the current wall-clock minute, read before and after the
            // 20 ticks with 1 second of slack; for example, 12.3 s into a minute gives (60000 -
            // 12300) / 1000 = 47.
            for (int i = 0; i < 2; i++) {
                steve.setLevel(99);
                long before = (60_000 - System.currentTimeMillis() % 60_000) / 1000;
                t.server.tick(20);
                long after = (60_000 - System.currentTimeMillis() % 60_000) / 1000;
                assertTrue(Math.abs(steve.getLevel() - before) <= 1 || Math.abs(steve.getLevel() - after) <= 1,
                        steve.getLevel() + " vs " + after);
            }
            t.untilReward(steve);
            assertEquals(2, t.balance(steve));
            assertEquals("+2 ⭐ Shard", steve.getActionBars().get(steve.getActionBars().size() - 1));
            t.untilReward(steve);
            assertEquals(4, t.balance(steve));
            assertTrue(told(steve, "⭐ AFK: +4 Shard"));

            // Moving to another world ends the session, reports the total, and restores level 70
            // and exp 0.25.
            t.server.move(steve, "world", 0, 64, 0);
            assertTrue(told(steve, "Bạn đã rời vùng AFK. Tổng kiếm được: 4 ⭐ Shard"));
            assertFalse(t.plugin.getAfkManager().isAfk(steve.getUniqueId()));
            assertEquals(70, steve.getLevel());
            assertEquals(0.25f, steve.getExp());
        }
    }

    @Test
    void autoDetectStartsSilentSessionOnlyInsideZone() {
        try (TestServer t = new TestServer(dir)) {
            Player admin = t.op("Admin");
            t.server.move(admin, "afk", 10, 64, 10);
            t.as(admin, "afk-setting pos1 pit");
            t.server.move(admin, "afk", 20, 70, 20);
            t.as(admin, "afk-setting pos2 pit");
            t.as(admin, "shard set-afk-warp afk");
            t.server.move(admin, "world", 0, 64, 0);
            Player steve = t.join("Steve");
            Player alex = t.join("Alex");
            t.server.move(steve, "afk", 15, 65, 15);
            t.server.move(alex, "afk", 50, 65, 50);
            t.server.tick(100);
            assertTrue(t.plugin.getAfkManager().isAfk(steve.getUniqueId()));
            assertEquals(List.of(), steve.getMessages());
            assertFalse(t.plugin.getAfkManager().isAfk(alex.getUniqueId()));
        }
    }

    @Test
    void sessionResumesAfterCrashWithEarningsAndDailyTotal() {
        TestServer t = new TestServer(dir);
        Player admin = t.op("Admin");
        t.as(admin, "shard set-afk-warp spawn");
        Player steve = t.join("Steve");
        Player alex = t.join("Alex");
        for (Player p : List.of(steve, alex)) {
            t.goAfk(p);
        }
        for (int i = 0; i < 5; i++) t.untilReward(steve);
        t.as(admin, "afk-setting set shards-per-minute 0");
        t.server.tick(6000);
        t.as(admin, "afk-setting set daily-limit 5");
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(t.file("data/afk_sessions.yml"));
        assertEquals(5, saved.getLong("sessions." + steve.getUniqueId() + ".totalEarned"));
        assertTrue(saved.contains("sessions." + alex.getUniqueId()));

        // The second server opens on the same folder with only that one player online. The
        // restored session carries its earned 5, the other player's saved session is no longer
        // stored, and one more reward reaches the limit of 5 and ends the session.
        try (TestServer t2 = new TestServer(dir, false, "Steve")) {
            Player steve2 = t2.server.player("Steve");
            assertTrue(told(steve2, "Đã khôi phục phiên AFK: 5 ⭐"));
            assertTrue(t2.plugin.getAfkManager().isAfk(steve2.getUniqueId()));
            assertEquals(Set.of(steve.getUniqueId()), t2.plugin.getStorage().getAllAfkSessions().keySet());
            t2.untilReward(steve2);
            assertTrue(told(steve2, "Bạn đã đạt giới hạn AFK hôm nay (5 ⭐)."));
            assertTrue(told(steve2, "Tổng kiếm được: 5 ⭐ Shard"));
            assertFalse(t2.plugin.getAfkManager().isAfk(steve2.getUniqueId()));
        }
    }

    @Test
    void dailyLimitPaysTheRestThenEndsAndOldDayTotalsAreDropped() throws Exception {
        File data = new File(dir, "plugins/DonutShard");
        new File(data, "data").mkdirs();
        Files.writeString(new File(data, "afk.yml").toPath(), "shards-per-minute: 3\ndaily-limit: 5\n");
        long yesterday = System.currentTimeMillis() / 86_400_000L - 1;
        Files.writeString(new File(data, "data/daily_earnings.yml").toPath(), "lastReset: " + yesterday
                + "\nearnings:\n  " + Player.offlineUuid("Steve") + ": 4\n");
        try (TestServer t = new TestServer(dir)) {
            t.warp("afk");
            Player steve = t.join("Steve");
            t.goAfk(steve);
            t.untilReward(steve);
            assertEquals(3, t.balance(steve));
            t.untilReward(steve);
            assertEquals(5, t.balance(steve));
            assertEquals(List.of("+3 ⭐ Shard", "+2 ⭐ Shard"), steve.getActionBars());
            t.untilReward(steve);
            assertTrue(told(steve, "Bạn đã đạt giới hạn AFK hôm nay (5 ⭐)."));
            assertFalse(t.plugin.getAfkManager().isAfk(steve.getUniqueId()));
            assertEquals(5, t.balance(steve));
        }
    }

    @Test
    void perWarpProtectionOverridesDefault() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            YamlConfiguration afk = YamlConfiguration.loadConfiguration(t.file("afk.yml"));
            afk.set("protection.warps.lazy.no-hunger", false);
            afk.save(t.file("afk.yml"));
            t.console("shard reload");
            Player admin = t.op("Admin");
            t.server.move(admin, "lazy", 0, 64, 0);
            t.as(admin, "shard set-afk-warp lazy");
            t.server.move(admin, "strict", 0, 64, 0);
            t.as(admin, "shard set-afk-warp strict");
            Player steve = t.join("Steve");
            Player alex = t.join("Alex");
            t.goAfk(steve);
            t.as(alex, "afk");
            t.server.click(alex, 1);
            assertFalse(t.server.hunger(steve).isCancelled());
            assertEquals(19, steve.getFoodLevel());
            assertTrue(t.server.hunger(alex).isCancelled());
        }
    }

    @Test
    void afkSettingZonesListDeleteAndSet() {
        try (TestServer t = new TestServer(dir)) {
            Player admin = t.op("Admin");
            t.server.move(admin, "afk", 1, 64, 2);
            t.as(admin, "afk-setting pos1 z1");
            t.server.move(admin, "afk", 5, 70, -3);
            t.as(admin, "afk-setting pos2 z1");
            YamlConfiguration afk = YamlConfiguration.loadConfiguration(t.file("afk.yml"));
            assertEquals("afk", afk.getString("warp-zones.z1.world"));
            assertEquals(1, afk.getInt("warp-zones.z1.min.x"));
            assertEquals(-3, afk.getInt("warp-zones.z1.max.z"));
            assertTrue(t.as(admin, "afk-setting list").contains("  z1 → (1,64,-3) → (5,70,2) [afk]"));

            assertTrue(t.as(admin, "afk-setting delete z1").get(0).contains("Đã xóa zone z1"));
            assertFalse(YamlConfiguration.loadConfiguration(t.file("afk.yml")).contains("warp-zones.z1"));
            assertTrue(t.as(admin, "afk-setting list").get(0).contains("Chưa có zone AFK nào!"));

            // "3" is parsed as a number. With a warp at the admin's spot, one reward then pays 3,
            // which shows the new rate applies without a reload.
            t.as(admin, "afk-setting set shards-per-minute 3");
            assertEquals(3, YamlConfiguration.loadConfiguration(t.file("afk.yml")).getInt("shards-per-minute"));
            t.as(admin, "shard set-afk-warp afk");
            Player steve = t.join("Steve");
            t.goAfk(steve);
            t.untilReward(steve);
            assertEquals(3, t.balance(steve));
        }
    }

    @Test
    void quitEndsSession() {
        try (TestServer t = new TestServer(dir)) {
            t.warp("afk");
            Player steve = t.join("Steve");
            steve.setLevel(70);
            t.goAfk(steve);
            t.server.tick(20);
            t.server.quit(steve);
            assertFalse(t.plugin.getAfkManager().isAfk(steve.getUniqueId()));
            assertEquals(Set.of(), t.plugin.getStorage().getAllAfkSessions().keySet());
            assertEquals(70, steve.getLevel());
        }
    }
}
