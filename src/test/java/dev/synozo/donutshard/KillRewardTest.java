/*
 * Checks kill rewards by simulating kills on a TestServer and reading the killer's balance and
 * last chat message. With the default config, a kill pays 10 shards and repeats are blocked by a
 * 30-second cooldown per killer and victim pair. The config helper edits kill-reward keys in
 * config.yml and reloads, so later kills use the new values.
 */
package dev.synozo.donutshard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KillRewardTest {

    @TempDir
    File dir;

    /**
     * Takes alternating key and value arguments, each placed under kill-reward., so an odd count
     * throws on i + 1. Reloading through the console command is what makes the change take effect.
     */
    private static void config(TestServer t, Object... keyValues) throws Exception {
        YamlConfiguration c = YamlConfiguration.loadConfiguration(t.file("config.yml"));
        for (int i = 0; i < keyValues.length; i += 2) c.set("kill-reward." + keyValues[i], keyValues[i + 1]);
        c.save(t.file("config.yml"));
        t.console("shard reload");
    }

    /**
     * Returns the newest chat message and throws if the player has none.
     */
    private static String last(Player p) { return p.getMessages().get(p.getMessages().size() - 1); }

    @Test
    void killPaysKillerOncePerPairWithinCooldownAndNothingForBypassVictims() {
        try (TestServer t = new TestServer(dir)) {
            Player steve = t.join("Steve");
            Player alex = t.join("Alex");
            Player bob = t.join("Bob");
            // The victim comes first and the killer second, so Steve kills Alex.
            t.server.kill(alex, steve);
            assertEquals(10, t.balance(steve));
            assertEquals("+10 ⭐ Shard từ việc kill Alex", last(steve));
            // The same pair again within the cooldown pays nothing and sends the cooldown message
            // instead.
            t.server.kill(alex, steve);
            assertEquals(10, t.balance(steve));
            assertEquals("Bạn vừa kill Alex, chờ 30 giây để nhận Shard tiếp.", last(steve));
            // The cooldown is per pair: a different victim pays Steve (total 20), and Alex killing
            // Steve pays Alex.
            t.server.kill(bob, steve);
            t.server.kill(steve, alex);
            assertEquals(20, t.balance(steve));
            assertEquals(10, t.balance(alex));

            Player carol = t.join("Carol");
            // With the bypass permission on the victim there is no reward and no message at all,
            // which the unchanged message count proves.
            carol.grant("donutshard.kill.bypass");
            int told = steve.getMessages().size();
            t.server.kill(carol, steve);
            assertEquals(20, t.balance(steve));
            assertEquals(told, steve.getMessages().size());
        }
    }

    @Test
    void bonusMultiplierForRichVictimsDropsFractions() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player steve = t.join("Steve");
            Player alex = t.join("Alex");
            // A cooldown of 0 lets the same pair pay on every kill in this test.
            config(t, "kill-cooldown", 0);
            t.console("shard set Alex 5000");
            t.server.kill(alex, steve);
            // The multiplier is off by default, so a rich victim still pays the base 10.
            assertEquals(10, t.balance(steve));

            // With multiplier 1.25, a victim holding 999 pays the plain 10 (20 total). A victim
            // holding 1000 pays 10 × 1.25 = 12.5, cut to 12 (32 total), so the bonus begins at
            // 1000.
            config(t, "bonus-multiplier.enabled", true, "bonus-multiplier.multiplier", 1.25);
            t.console("shard set Alex 999");
            t.server.kill(alex, steve);
            assertEquals(20, t.balance(steve));
            t.console("shard set Alex 1000");
            t.server.kill(alex, steve);
            assertEquals(32, t.balance(steve));
            assertEquals("+12 ⭐ Shard từ việc kill Alex", last(steve));
        }
    }

    @Test
    void afkVictimsPayNothingWhenIgnored() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            // The returned player is never sent AFK, so killing them later still pays the base 10.
            Player admin = t.warp("afk");
            Player steve = t.join("Steve");
            Player alex = t.join("Alex");
            t.goAfk(alex);
            assertEquals("✓ Bạn đã vào vùng AFK afk. Nhận 1 ⭐ Shard/phút!", last(alex));
            // Once Alex is AFK and ignore-afk-victims is on, his death pays Steve nothing.
            config(t, "ignore-afk-victims", true);
            t.server.kill(alex, steve);
            assertEquals(0, t.balance(steve));
            t.server.kill(admin, steve);
            assertEquals(10, t.balance(steve));
        }
    }
}
