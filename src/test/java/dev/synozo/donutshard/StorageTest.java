/*
 * Checks that DonutShard's stored data survives restarts, running most cases against both the YAML
 * and SQLITE back ends. Each test writes the storage type into the plug-in's config and then
 * starts a TestServer on a temporary folder. Restart tests stop one server and open a second on
 * the same folder, then compare balances, warps, daily earnings and AFK sessions. Other tests edit
 * the SQLite file directly, time the auto-save, restore a backup, and check how take behaves when
 * a balance is short.
 */
package dev.synozo.donutshard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dev.synozo.donutshard.api.DonutShardAPI;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class StorageTest {

    @TempDir
    File dir;

    /**
     * Copies the bundled config.yml into the plug-in's folder with "type: YAML" swapped for the
     * given type, so the plug-in finds it when the server starts; if the bundled text lacks that
     * exact string, the default type stays.
     */
    private void storageType(String type) throws Exception {
        File f = new File(dir, "plugins/DonutShard/config.yml");
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), Files.readString(Path.of("src/main/resources/config.yml"))
                .replace("type: YAML", "type: " + type));
    }

    @ParameterizedTest
    @ValueSource(strings = {"YAML", "SQLITE"})
    void balancesWarpsDailyEarningsAndSessionsSurviveRestart(String type) throws Exception {
        storageType(type);
        TestServer t = new TestServer(dir);
        // The plug-in logs its chosen back end, so this shows the edited config was read.
        assertTrue(t.logged("Storage: " + type));
        t.as(t.op("Admin"), "shard set-afk-warp farm");
        Player steve = t.join("Steve");
        UUID id = steve.getUniqueId();
        t.goAfk(steve);
        t.untilReward(steve);
        t.console("shard give Steve 50");
        long balance = t.balance(steve);
        long daily = t.plugin.getAfkManager().getDailyEarned(id);
        assertTrue(daily > 0);
        // The first server is stopped before a second one opens the same folder.
        t.close();

        // Steve joins before the plug-in is enabled, as on a reload, so the restored AFK session
        // notice is the first message he gets.
        try (TestServer after = new TestServer(dir, false, "Steve")) {
            assertEquals(balance, after.balance(after.server.player("Steve")));
            assertTrue(after.console("shard list-afk-warp").contains("  farm → world ✓"));
            assertEquals(daily, after.plugin.getAfkManager().getDailyEarned(id));
            assertTrue(after.plugin.getAfkManager().isAfk(id));
            assertTrue(after.server.player("Steve").getMessages().get(0).startsWith("Đã khôi phục phiên AFK"));
        }
    }

    @Test
    void sqliteDropsDailyEarningsOfAnEarlierDay() throws Exception {
        storageType("SQLITE");
        UUID steve = UUID.randomUUID(), alex = UUID.randomUUID();
        try (TestServer t = new TestServer(dir)) { t.plugin.getStorage().addDailyEarning(steve, 100); }
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, "plugins/DonutShard/data.db"));
             PreparedStatement ps = c.prepareStatement("UPDATE settings SET value = ? WHERE key = 'lastDailyReset'")) {
            // Milliseconds divided by 86,400,000 give the day number since the epoch. For example,
            // 1,728,000,000,000 ms is day 20000, stored as "19999" so the last reset reads as
            // yesterday. An update count of 1 shows the row existed.
            ps.setString(1, String.valueOf(System.currentTimeMillis() / 86_400_000L - 1));
            assertEquals(1, ps.executeUpdate());
        }
        // This start sees the earlier day and drops Steve's 100, so only Alex's 5 from the new day
        // remains.
        try (TestServer t = new TestServer(dir)) { t.plugin.getStorage().addDailyEarning(alex, 5); }
        try (TestServer t = new TestServer(dir)) {
            assertEquals(Map.of(alex, 5L), t.plugin.getStorage().getAllDailyEarnings());
        }
    }

    @Test
    void autoSaveTimerWritesYamlBalancesWithoutStop() {
        try (TestServer t = new TestServer(dir)) {
            String key = "balances." + t.join("Steve").getUniqueId();
            t.console("shard give Steve 7");
            // The interval is counted in minutes of 1200 ticks. With an interval of 5, this runs
            // 5999 ticks, one short of the save, so the file still reads 0 and the next tick
            // writes 7.
            t.server.tick(t.plugin.getConfig().getInt("storage.auto-save-interval") * 1200L - 1);
            // getLong gives 0 for an absent key as well, so this passes before Steve's entry is
            // ever written.
            assertEquals(0, YamlConfiguration.loadConfiguration(t.file("data/balances.yml")).getLong(key));
            t.server.tick(1);
            assertEquals(7, YamlConfiguration.loadConfiguration(t.file("data/balances.yml")).getLong(key));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"YAML", "SQLITE"})
    void backupRestoresAnOlderBalance(String type) throws Exception {
        storageType(type);
        try (TestServer t = new TestServer(dir)) {
            Player steve = t.join("Steve");
            t.console("shard give Steve 10");
            t.plugin.getStorage().saveAll(); // a YAML backup copies what is on disk
            assertTrue(t.plugin.getStorage().createBackup());
            // 3000 other players get balances after the backup. Restoring must remove them, which
            // the restart below checks through a balance count of 1.
            for (int i = 0; i < 3000; i++) t.console("shard give P" + i + " 5");
            t.console("shard set Steve 99");
            List<String> backups = t.plugin.getStorage().listBackups();
            assertEquals(1, backups.size());
            assertTrue(t.plugin.getStorage().restoreBackup(backups.get(0)));
            assertEquals(10, t.balance(steve));
            // Neither the mass writes nor the restore may log a failed write or a SEVERE line.
            assertFalse(t.logged("write failed") || t.logged("SEVERE"));
        }
        // A fresh server shows the restored state was saved, not just held in memory.
        try (TestServer after = new TestServer(dir, false, "Steve")) {
            assertEquals(10, after.balance(after.server.player("Steve")));
            assertEquals(1, after.plugin.getStorage().getAllBalances().size());
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"YAML", "SQLITE"})
    void takeFloorsAtZeroAndApiTakeNeedsEnough(String type) throws Exception {
        storageType(type);
        try (TestServer t = new TestServer(dir)) {
            Player steve = t.join("Steve");
            t.console("shard give Steve 30");
            // The command take clamps the balance at 0 when the amount is larger.
            t.console("shard take Steve 50");
            assertEquals(0, t.balance(steve));
            t.console("shard give Steve 30");
            // The API take refuses when the balance is short and leaves it unchanged; an amount
            // equal to the balance succeeds.
            assertFalse(DonutShardAPI.take(steve, 50));
            assertEquals(30, t.balance(steve));
            assertTrue(DonutShardAPI.take(steve, 30));
            assertEquals(0, t.balance(steve));
        }
    }
}
