/*
 * Tests the /shard commands and the tab completion of every command. The coverage includes
 * permission-filtered help, balance lookups, give/take/set with their replies and hooks, amount
 * validation, and the leaderboard. It also includes reload, AFK warps, language switching and
 * message fallbacks. Replies are compared as plain text, including the prefix P. The console sees
 * every admin entry, and players get only what they are granted.
 */
package dev.synozo.donutshard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dev.synozo.donutshard.api.DonutShardAPI;
import dev.synozo.donutshard.api.ShardEventHook;

class CommandTest {

    /**
     * Plain-text prefix expected at the start of every prefixed reply.
     */
    static final String P = "⭐ DonutShard » ";
    static final String NO_PERM = P + "Bạn không có quyền dùng lệnh này!";
    static final String INVALID = P + "Số lượng không hợp lệ!";

    @TempDir
    File dir;

    /**
     * Loads, changes and saves a single key. Passing null removes the key, as
     * YamlConfiguration.set does.
     */
    static void edit(File f, String key, Object value) throws Exception {
        YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
        c.set(key, value);
        c.save(f);
    }

    static boolean has(List<String> lines, String part) {
        return lines.stream().anyMatch(l -> l.contains(part));
    }

    @Test
    void helpIsFilteredByPermission() {
        try (TestServer t = new TestServer(dir)) {
            List<String> admin = t.console("shard help");
            assertTrue(has(admin, "/shard balance [player]"));
            assertTrue(has(admin, "/shard give <player> <amt>"));
            assertTrue(has(admin, "/shard set-afk-warp <name>"));
            assertTrue(has(admin, "/shard language <code>"));
            assertTrue(has(admin, "/shard reload"));
            Player steve = t.join("Steve");
            steve.grant("donutshard.give");
            List<String> plain = t.as(steve, "shard");
            assertTrue(has(plain, "/shard top"));
            assertTrue(has(plain, "/shard give <player> <amt>"));
            assertFalse(has(plain, "/shard take") || has(plain, "/shard set <player>"));
            Player bob = t.join("Bob");
            bob.grant("donutshard.take");
            List<String> taker = t.as(bob, "shard help");
            assertTrue(has(taker, "/shard take <player> <amt>"));
            assertFalse(has(taker, "/shard give") || has(taker, "/shard set <player>"));
            assertFalse(has(plain, "/shard reload"));
            assertFalse(has(plain, "set-afk-warp"));
            assertFalse(has(plain, "/shard language"));
        }
    }

    @Test
    void balanceOwnOthersAndConsole() {
        try (TestServer t = new TestServer(dir)) {
            Player steve = t.join("Steve");
            t.join("Alex");
            t.console("shard give Alex 1234567");
            assertEquals(List.of(P + "Số dư của bạn: 0 ⭐"), t.as(steve, "shard balance"));
            assertEquals(List.of(P + "Chỉ người chơi mới dùng được lệnh này!"), t.console("shard bal"));
            assertEquals(List.of(NO_PERM), t.as(steve, "shard balance Alex"));
            steve.grant("donutshard.balance.others");
            assertEquals(List.of(P + "Số dư của Alex: 1,234,567 ⭐"), t.as(steve, "shard b alex"));
        }
    }

    @Test
    void giveTakeSetChangeBalanceTellBothAndFireHooks() {
        try (TestServer t = new TestServer(dir)) {
            Player steve = t.join("Steve");
            List<String> calls = new ArrayList<>();
            UUID id = steve.getUniqueId();
            DonutShardAPI.registerHook(new ShardEventHook() {
                public void onShardEarned(UUID u, long a, String r) { calls.add("earned " + u.equals(id) + " " + a + " " + r); }
                public void onShardSpent(UUID u, long a, String r, long n) { calls.add("spent " + u.equals(id) + " " + a + " " + r + " " + n); }
                public void onShardSet(UUID u, long o, long n) { calls.add("set " + u.equals(id) + " " + o + " " + n); }
            });

            assertEquals(List.of(P + "Đã cho Steve 50 ⭐. Số dư mới: 50 ⭐"), t.console("shard give Steve 50"));
            assertEquals(P + "Bạn nhận được 50 ⭐ từ CONSOLE.", steve.getMessages().get(steve.getMessages().size() - 1));
            assertEquals(List.of(P + "Đã lấy 20 ⭐ của Steve. Số dư mới: 30 ⭐"), t.console("shard take steve 20"));
            assertEquals(P + "Bạn bị lấy 20 ⭐ bởi CONSOLE.", steve.getMessages().get(steve.getMessages().size() - 1));
            assertEquals(List.of(P + "Đã đặt số dư của Steve thành 7 ⭐"), t.console("shard set Steve 7"));
            assertEquals(7, t.balance(steve));
            assertEquals(List.of("earned true 50 Admin give: CONSOLE", "spent true 20 Admin take: CONSOLE 30",
                    "set true 30 7"), calls);

            Player alex = t.join("Alex");
            for (String cmd : new String[]{"shard give Steve 5", "shard take Steve 5", "shard set Steve 5"}) {
                assertEquals(List.of(NO_PERM), t.as(alex, cmd));
            }
            assertEquals(7, t.balance(steve));
            alex.grant("donutshard.take");
            t.as(alex, "shard take Steve 2");
            assertEquals(5, t.balance(steve));
            assertEquals(P + "Bạn bị lấy 2 ⭐ bởi Alex.", steve.getMessages().get(steve.getMessages().size() - 1));
            assertEquals("spent true 2 Admin take: Alex 5", calls.get(3));
        }
    }

    @Test
    void amountRules() {
        try (TestServer t = new TestServer(dir)) {
            Player steve = t.join("Steve");
            t.console("shard give Steve 10");
            for (String bad : new String[]{"0", "-5", "abc", "99999999999999999999", "1.5"}) {
                assertEquals(List.of(INVALID), t.console("shard give Steve " + bad), bad);
                assertEquals(List.of(INVALID), t.console("shard take Steve " + bad), bad);
            }
            for (String bad : new String[]{"-1", "abc", "99999999999999999999"}) {
                assertEquals(List.of(INVALID), t.console("shard set Steve " + bad), bad);
            }
            assertEquals(10, t.balance(steve));
            assertEquals(List.of(P + "Đã lấy 25 ⭐ của Steve. Số dư mới: 0 ⭐"), t.console("shard take Steve 25"));
            assertEquals(0, t.balance(steve));
            t.console("shard give Steve 4");
            assertEquals(List.of(P + "Đã đặt số dư của Steve thành 0 ⭐"), t.console("shard set Steve 0"));
            assertEquals(0, t.balance(steve));
        }
    }

    @Test
    void topListsHighestFirstAndEmptyBoard() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player steve = t.join("Steve");
            assertEquals(List.of("━━━ Top 10 Shard ━━━", "Bảng xếp hạng đang trống."), t.as(steve, "shard top"));
            t.join("Alex");
            t.join("Zed");
            t.console("shard give Alex 30");
            t.console("shard give Steve 10");
            t.console("shard give Zed 20");
            assertEquals(List.of("━━━ Top 10 Shard ━━━", "#1 Alex - 30 ⭐", "#2 Zed - 20 ⭐", "#3 Steve - 10 ⭐"),
                    t.as(steve, "shard top"));
            t.console("shard give Steve 25");
            t.console("shard set Zed 35");
            List<String> top = t.console("shard leaderboard");
            assertEquals(4, top.size());
            assertTrue(top.get(1).startsWith("#1 ") && top.get(2).startsWith("#2 "), top.toString());
            assertEquals(Set.of("Steve - 35 ⭐", "Zed - 35 ⭐"), Set.of(top.get(1).substring(3), top.get(2).substring(3)));
            assertEquals("#3 Alex - 30 ⭐", top.get(3));
            edit(t.file("config.yml"), "leaderboard.size", 2);
            t.console("shard reload");
            assertEquals(3, t.console("shard top").size());
        }
    }

    @Test
    void reloadRereadsConfigAfkShopAndLanguages() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player admin = t.op("Admin");
            t.console("shard give Admin 5");
            edit(t.file("config.yml"), "leaderboard.size", 2);
            edit(t.file("afk.yml"), "gui-title", "AFK Mới");
            edit(t.file("shop.yml"), "gui-title", "Shop Mới");
            edit(t.file("languages/vi.yml"), "reload_success", "Xong rồi!");
            assertEquals(List.of(NO_PERM), t.as(t.join("Steve"), "shard reload"));
            assertEquals(List.of(P + "Xong rồi!"), t.console("shard reload"));
            assertEquals("━━━ Top 2 Shard ━━━", t.console("shard top").get(0));
            t.as(admin, "afk");
            assertEquals("AFK Mới", standin.StandinServer.plain(admin.getOpenInventory().title()));
            admin.closeInventory();
            t.as(admin, "shardshop");
            assertEquals("Shop Mới", standin.StandinServer.plain(admin.getOpenInventory().title()));
        }
    }

    @Test
    void afkWarpsSetRemoveAndList() throws Exception {
        File warps = new File(dir, "plugins/DonutShard/data/afk_warps.yml");
        warps.getParentFile().mkdirs();
        Files.writeString(warps.toPath(), "warps:\n  old:\n    world: gone\n");
        try (TestServer t = new TestServer(dir)) {
            Player admin = t.op("Admin");
            t.server.world("afk");
            t.server.move(admin, "afk", 0, 64, 0);
            assertEquals(List.of(P + "Đã đặt AFK warp farm tại thế giới afk."), t.as(admin, "shard set-afk-warp Farm"));
            assertEquals("afk", YamlConfiguration.loadConfiguration(warps).getString("warps.farm.world"));
            List<String> list = t.as(admin, "shard list-afk-warp");
            assertTrue(list.contains("  farm → afk ✓"), list.toString());
            assertTrue(list.contains("  old → gone ✗"), list.toString());

            assertEquals(List.of(P + "Chỉ người chơi mới dùng được lệnh này!"), t.console("shard set-afk-warp x"));
            assertEquals(List.of(NO_PERM), t.as(t.join("Steve"), "shard set-afk-warp x"));
            assertEquals(List.of(P + "Đã xóa AFK warp farm."), t.as(admin, "shard remove-afk-warp FARM"));
            assertEquals(List.of(P + "Không tìm thấy AFK warp farm!"), t.console("shard remove-afk-warp farm"));
            assertFalse(YamlConfiguration.loadConfiguration(warps).contains("warps.farm"));
            t.console("shard remove-afk-warp old");
            assertEquals(List.of(P + "Chưa có AFK warp nào."), t.console("shard list-afk-warp"));
        }
    }

    @Test
    void languageShowsSwitchesSavesAndRefuses() {
        try (TestServer t = new TestServer(dir)) {
            assertEquals(P + "Ngôn ngữ hiện tại: Tiếng Việt (vi)", t.console("shard language").get(0));
            assertEquals(List.of(P + "Language changed to English (en)."), t.console("shard lang EN"));
            assertEquals("en", YamlConfiguration.loadConfiguration(t.file("config.yml")).getString("language"));
            assertEquals(P + "Unsupported language: de", t.console("shard language de").get(0));
            assertEquals(P + "Current language: English (en)", t.console("shard language").get(0));
            assertEquals(List.of(P + "You don't have permission to use this command!"),
                    t.as(t.join("Steve"), "shard language vi"));
            assertEquals(List.of(P + "Config reloaded!"), t.console("shard reload"));
        }
    }

    @Test
    void languagePlaceholdersAndFallbacks() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            t.join("Steve");
            t.console("shard give Steve 3");
            t.console("shard language en");
            edit(t.file("config.yml"), "language", "xx");
            edit(t.file("languages/vi.yml"), "balance_other", "%player%=%balance% (%player%)");
            assertEquals(List.of(P + "Đã tải lại config!"), t.console("shard reload"));
            assertEquals(List.of(P + "Steve=3 (Steve)"), t.console("shard balance Steve"));
            edit(t.file("languages/vi.yml"), "reload_success", null);
            assertEquals(List.of(P + "Missing: reload_success"), t.console("shard reload"));
        }
    }

    @Test
    void tabCompletion() {
        try (TestServer t = new TestServer(dir)) {
            Player steve = t.join("Steve");
            Player admin = t.op("Admin");
            var c = t.server.getConsoleSender();
            assertEquals(List.of("balance", "top", "help", "give", "take", "set", "set-afk-warp", "remove-afk-warp",
                    "list-afk-warp", "language", "reload"), t.server.tabComplete(c, "shard "));
            assertEquals(List.of("balance", "top", "help"), t.server.tabComplete(steve, "shard "));
            steve.grant("donutshard.take");
            assertEquals(List.of("balance", "top", "help", "take"), t.server.tabComplete(steve, "shard "));
            assertEquals(List.of("give"), t.server.tabComplete(c, "shard G"));
            assertEquals(List.of("set", "set-afk-warp"), t.server.tabComplete(admin, "donutshard se"));
            assertEquals(List.of("Steve"), t.server.tabComplete(c, "shard give st"));
            assertEquals(List.of("1", "10", "100", "1000", "10000"), t.server.tabComplete(c, "shard take Steve "));
            assertEquals(List.of("en", "vi", "zh", "es", "fr"), t.server.tabComplete(c, "shard language "));
            t.as(admin, "shard set-afk-warp Farm");
            assertEquals(List.of("farm"), t.server.tabComplete(c, "shard remove-afk-warp f"));
            assertEquals(List.of(), t.server.tabComplete(steve, "afk "));
            assertEquals(List.of(), t.server.tabComplete(steve, "shardshop "));
            assertEquals(List.of("pos1", "pos2", "delete", "list", "set"), t.server.tabComplete(admin, "afk-setting "));
            assertEquals(List.of("teleport-cooldown"), t.server.tabComplete(admin, "afk-setting set te"));
            assertEquals(List.of(), t.server.tabComplete(steve, "afk-setting "));
        }
    }
}
