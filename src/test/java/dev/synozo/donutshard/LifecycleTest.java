/*
 * Checks the plugin's enable and disable cycle. Starting writes every default config, shop and
 * language file, passes the config check and reports YAML storage. Closing saves balances to
 * data/balances.yml and leaves the plugin disabled.
 */
package dev.synozo.donutshard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LifecycleTest {

    @TempDir
    File dir;

    @Test
    void enableWritesDefaultsChecksConfigAndDisableSaves() {
        try (TestServer t = new TestServer(dir)) {
            for (String f : new String[]{"config.yml", "afk.yml", "shop.yml", "shops/Spawners.yml", "shops/Ores.yml",
                    "shops/Farm.yml", "languages/vi.yml", "languages/en.yml", "languages/zh.yml", "languages/es.yml",
                    "languages/fr.yml"}) {
                assertTrue(t.file(f).isFile(), f);
            }
            assertTrue(t.logged("✓ Tất cả config hợp lệ!"));
            assertTrue(t.logged("Storage: YAML"));
            assertTrue(t.plugin.isEnabled());
            Player steve = t.join("Steve");
            t.console("shard give Steve 50");
            // Closing inside the block lets the test read the saved file afterward, where the
            // balance is stored under balances.<uuid>.
            t.close();
            assertTrue(t.logged("DonutShard đã tắt. Data đã lưu."));
            YamlConfiguration saved = YamlConfiguration.loadConfiguration(t.file("data/balances.yml"));
            assertEquals(50, saved.getLong("balances." + steve.getUniqueId()));
            assertFalse(t.plugin.isEnabled());
        }
    }
}
