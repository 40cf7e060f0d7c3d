/*
 * Drives the plugin's startup config check through TestServer. Each test writes YAML under
 * plugins/DonutShard in a JUnit temp folder before the server starts, then asserts on the log
 * lines and command replies it produces. The first test seeds invalid config, AFK, shop and
 * language files and expects an error or warning line for each bad value, plus the totals. The
 * second starts from the written defaults and cycles every bundled language, showing that replies
 * change and that none reports a missing key.
 */
package dev.synozo.donutshard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigCheckTest {

    /**
     * A fresh folder for each test, handed to TestServer as its root, so files written here are
     * what the plugin reads when it enables.
     */
    @TempDir
    File dir;

    /**
     * Writes text into the plugin's data folder before the server starts. Parent folders such as
     * shops/ and languages/ are created first so nested paths work, and an existing file is
     * overwritten.
     */
    private void write(String path, String text) throws Exception {
        File f = new File(dir, "plugins/DonutShard/" + path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    @Test
    void brokenFilesAreReported() throws Exception {
        // Every value here lies outside its accepted range or set of names, so each key produces
        // its own error line below.
        write("config.yml", "language: xx\nkill-reward: {shards-per-kill: -1, kill-cooldown: -5}\n"
                + "storage: {type: MONGO, auto-save-interval: 0}\nleaderboard: {size: 0}\n");
        write("afk.yml", "shards-per-minute: -1\ndaily-limit: -1\nnotify-interval: -1\n");
        // Category x has an unknown icon and slot 30, which is past the 27-slot menu. y and z
        // share slot 4, and only z, the later one, is flagged as the duplicate. y also has no
        // shops/y.yml.
        write("shop.yml", "categories:\n  x: {icon: NOPE, slot: 30}\n  y: {icon: DIAMOND, slot: 4, name: Y}\n"
                + "  z: {icon: DIAMOND, slot: 4, name: Z}\n");
        // Item indexes in the expected lines count from 1, so entry b is items[2] and collides
        // with a's slot 0. Enchantment entries are numbered the same way: entry 2, with the
        // namespaced key, passes, while 1 and 3 only warn.
        write("shops/x.yml", """
                items:
                  - {id: NOPE, price: 5, slot: 0, name: a}
                  - {id: STONE, price: 0, slot: 0, name: b}
                  - {id: SPAWNER, price: 5, slot: 1, name: c, spawnertype: DRAGONX}
                  - {id: STONE, price: 5, slot: 2, name: d, quantity: 100, custom-model-data: 1.5}
                  - {id: STONE, price: 5, slot: 3, name: e, enchantments: [{type: nope, level: 1},
                      {type: "minecraft:sharpness", level: 1}, {type: fire aspect, level: 1}]}
                """);
        // A language file holding only prefix makes the check report the other keys as missing (46
        // in the expected line).
        write("languages/en.yml", "prefix: x\n");
        // Starting the server runs the check once, and try-with-resources closes it at the end.
        try (TestServer t = new TestServer(dir)) {
            // Lines are matched through t.logged, so the missing-keys line lists only its start.
            // The summary counts are asserted as well.
            for (String line : new String[]{
                    "✗ [config.yml] language → Giá trị không hợp lệ: 'xx'",
                    "✗ [config.yml] kill-reward.shards-per-kill → Giá trị không hợp lệ: -1",
                    "✗ [config.yml] kill-reward.kill-cooldown → Giá trị không hợp lệ: -5",
                    "✗ [config.yml] storage.type → Giá trị không hợp lệ: 'MONGO'",
                    "✗ [config.yml] storage.auto-save-interval → Giá trị không hợp lệ: 0",
                    "✗ [config.yml] leaderboard.size → Giá trị không hợp lệ: 0",
                    "✗ [afk.yml] shards-per-minute → Phải >= 0",
                    "✗ [afk.yml] daily-limit → Phải >= 0",
                    "⚠ [afk.yml] notify-interval → Nên >= 0",
                    "✗ [shop.yml] categories.x.icon → Material không hợp lệ: 'NOPE'",
                    "✗ [shop.yml] categories.x.slot → Phải 0-26 (GUI 27 ô), hiện là: 30",
                    "⚠ [shop.yml] categories.x.name → Thiếu tên hiển thị",
                    "✗ [shop.yml] categories.y → Không tìm thấy file shops/y.yml!",
                    "✗ [shop.yml] categories.z.slot → Slot 4 trùng với category khác!",
                    "✗ [shops/x.yml] items[1].id → Material không hợp lệ: 'NOPE'",
                    "✗ [shops/x.yml] items[2].price → Giá phải > 0, hiện là: 0",
                    "✗ [shops/x.yml] items[2].slot → Slot 0 trùng với item khác cùng file!",
                    "✗ [shops/x.yml] items[3].spawnertype → EntityType không hợp lệ: 'DRAGONX'",
                    "⚠ [shops/x.yml] items[4].quantity → Nên 1-64, hiện là: 100",
                    "✗ [shops/x.yml] items[4].custom-model-data → Phải là số nguyên, hiện là: '1.5'",
                    "⚠ [shops/x.yml] items[5].enchantments[1].type → 'nope' có thể không hợp lệ",
                    "⚠ [shops/x.yml] items[5].enchantments[3].type → 'fire aspect' có thể không hợp lệ",
                    "⚠ [languages/en.yml] missing-keys → Thiếu 46 key: [no_permission,",
                    "✗ 18 LỖI", "⚠ 6 cảnh báo"}) {
                assertTrue(t.logged(line), line);
            }
            // The all-valid summary must not appear once any error has been logged.
            assertFalse(t.logged("Tất cả config hợp lệ"));
        }
    }

    @Test
    void everyLanguageAnswersInItsOwnWordsWithNoMissingKey() {
        // No files are written first, so the server writes its defaults and the check passes.
        try (TestServer t = new TestServer(dir)) {
            assertTrue(t.logged("✓ Tất cả config hợp lệ!"));
            // An op creates a warp named farm, so the warp commands and AFK entry below run
            // against a configured warp.
            t.as(t.op("Admin"), "shard set-afk-warp farm");
            Player steve = t.join("Steve");
            List<String> replies = new ArrayList<>();
            Set<String> balances = new HashSet<>();
            // Each round switches the language from the console, then runs every console
            // subcommand. This includes bad input (give 0, an unknown warp, language xx), so error
            // replies are covered too.
            for (String code : List.of("en", "zh", "es", "fr", "vi")) {
                replies.addAll(t.console("shard language " + code));
                // Balance is read right after each switch. Collecting the replies into a set shows
                // that the five languages produce five different strings.
                balances.add(t.console("shard balance Steve").get(0));
                for (String c : List.of("balance", "give Steve 5", "take Steve 1", "set Steve 9", "give Steve 0",
                        "top", "list-afk-warp", "remove-afk-warp x", "language", "language xx", "reload")) {
                    replies.addAll(t.console("shard " + c));
                }
                // Steve's own commands and AFK entry add player-side messages, which are gathered
                // from his message list after the loop.
                t.as(steve, "shard give Steve 1");
                t.as(steve, "shard balance");
                t.goAfk(steve);
            }
            assertEquals(5, balances.size());
            // English comes first, while Steve still has nothing, hence the 0.
            assertTrue(balances.contains("⭐ DonutShard » Balance of Steve: 0 ⭐"), balances.toString());
            replies.addAll(steve.getMessages());
            // Any reply containing Missing counts as a failure, and the assertion prints exactly
            // those lines.
            assertEquals(List.of(), replies.stream().filter(r -> r.contains("Missing")).toList());
        }
    }
}
