/*
 * Tests the surfaces other plugins use. This covers DonutShardAPI's balance calls and event hooks,
 * ShopHook acting as a shop currency, and the donutshard PlaceholderAPI placeholders. Each test
 * runs against a TestServer in a temporary folder, and the placeholder test starts the server both
 * with and without PlaceholderAPI.
 */
package dev.synozo.donutshard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import dev.synozo.donutshard.api.DonutShardAPI;
import dev.synozo.donutshard.api.ShardEventHook;
import dev.synozo.donutshard.hook.ShopHook;
import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApiTest {

    @TempDir
    File dir;

    @Test
    void apiReadsAndChangesBalancesAndFiresHooks() {
        try (TestServer t = new TestServer(dir)) {
            Player steve = t.join("Steve");
            Player alex = t.join("Alex");
            List<String> calls = new ArrayList<>();
            // Each hook call is recorded as text, so the order and arguments of API and command
            // changes can be checked as one list. Giving 30 and taking 10 reports the new balance
            // 20, setting a player at 0 to 100 reports 0 to 100, and a give of 0 returns false and
            // records nothing.
            ShardEventHook hook = new ShardEventHook() {
                public void onShardEarned(UUID u, long a, String r) { calls.add("earned " + a + " " + r); }
                public void onShardSpent(UUID u, long a, String r, long b) { calls.add("spent " + a + " " + b); }
                public void onShardSet(UUID u, long o, long n) { calls.add("set " + o + " " + n); }
            };
            assertTrue(DonutShardAPI.isAvailable());
            DonutShardAPI.registerHook(hook);
            assertTrue(DonutShardAPI.give(steve, 30, "quest"));
            assertFalse(DonutShardAPI.give(steve, 0, "quest"));
            assertTrue(DonutShardAPI.take(steve, 10));
            DonutShardAPI.set(alex, 100);
            t.console("shard give Steve 5");
            assertEquals(List.of("earned 30 quest", "spent 10 20", "set 0 100", "earned 5 Admin give: CONSOLE"), calls);
            assertEquals(25, DonutShardAPI.getBalance(steve));
            assertEquals(Optional.of(25L), DonutShardAPI.getBalanceSafe(steve));
            assertTrue(DonutShardAPI.has(steve, 25));
            assertFalse(DonutShardAPI.has(steve, 26));
            // The top two by balance are 100 then 25, in that order.
            assertEquals(List.of(alex.getUniqueId(), steve.getUniqueId()),
                    List.copyOf(DonutShardAPI.getTopBalances(2).keySet()));
            DonutShardAPI.unregisterHook(hook);
            DonutShardAPI.give(steve, 1, "quest");
            assertEquals(4, calls.size());
            // The server is closed early, inside the try. Afterwards the API reports itself
            // unavailable and getBalanceSafe answers empty rather than a number.
            t.close();
            assertFalse(DonutShardAPI.isAvailable());
            assertEquals(Optional.empty(), DonutShardAPI.getBalanceSafe(steve));
        }
    }

    @Test
    void shopHookChargesShardsUntilTheShopIsDisabled() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player steve = t.join("Steve");
            t.console("shard give Steve 100");
            ShopHook shop = new ShopHook(t.plugin);
            assertTrue(shop.isAvailable());
            assertEquals(100, shop.getBalance(steve));
            assertTrue(shop.has(steve, 100));
            assertFalse(shop.has(steve, 101));
            assertTrue(shop.charge(steve, 60));
            assertFalse(shop.charge(steve, 60));
            shop.refund(steve, 5);
            assertEquals(45, t.balance(steve));
            assertEquals("1,234 ⭐", shop.formatPrice(1234));
            assertEquals("Shard ⭐ shard", shop.getCurrencyName() + " " + shop.getCurrencySymbol() + " " + shop.getCurrencyId());

            File cfg = t.file("config.yml");
            // shop.enabled is flipped by replacing the exact two-line text in config.yml. After
            // reload, the hook reports unavailable, a balance of 0, and failed charges, and the
            // refund leaves the balance at 45.
            Files.writeString(cfg.toPath(), Files.readString(cfg.toPath()).replace("shop:\n  enabled: true", "shop:\n  enabled: false"));
            t.console("shard reload");
            assertFalse(shop.isAvailable());
            assertEquals(0, shop.getBalance(steve));
            assertFalse(shop.has(steve, 1));
            assertFalse(shop.charge(steve, 1));
            shop.refund(steve, 5);
            assertEquals(45, t.balance(steve));
        }
    }

    @Test
    void placeholdersAnswerOnlyWithPlaceholderApi() {
        try (TestServer t = new TestServer(dir)) {
            assertTrue(t.plugin.isEnabled());
            assertFalse(t.logged("PlaceholderAPI hooked!"));
        }
        try (TestServer t = new TestServer(dir, true)) {
            assertTrue(t.logged("PlaceholderAPI hooked!"));
            t.as(t.op("Admin"), "shard set-afk-warp farm");
            Player steve = t.join("Steve");
            t.console("shard give Admin 5000");
            t.console("shard give Steve 1200");
            t.goAfk(steve);
            // Ranks that are negative, non-numeric or unfilled give N/A for names and 0 for
            // balances.
            assertEquals("N/A N/A N/A 0", t.server.placeholders(steve, ask("top_name_-1 top_name_x top_name_3 top_balance_-3")));
            // Admin holds 5000 and the player 1200, so the total supply is 6,200 over 2 players.
            // The player ranks 2, top 1 is Admin, and top 2's balance is 1,200. The session has
            // just started, so earnings and time are both 0.
            assertEquals("1,200 1200 2 Admin 1,200 true farm 0 0 min Shard ⭐ 6,200 2", t.server.placeholders(steve,
                    ask("balance balance_raw rank top_name_1 top_balance_2 is_afk afk_warp afk_earned afk_time "
                            + "currency_name currency_symbol total_supply total_players")));
            // With a null player, each per-player placeholder gives a fixed default instead of
            // failing.
            assertEquals("0 0 - false none 0 0p", PlaceholderAPI.setPlaceholders(null,
                    ask("balance balance_raw rank is_afk afk_warp afk_earned afk_time")));
        }
    }

    /**
     * Turns "a b" into "%donutshard_a% %donutshard_b%", so a whole batch is expanded and compared
     * as one string.
     */
    private static String ask(String names) {
        return ("%donutshard_" + names.replace(" ", "% %donutshard_") + "%");
    }
}
