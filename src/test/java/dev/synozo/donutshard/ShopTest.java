/*
 * Drives the shard shop GUI by opening it with /shardshop and simulating inventory clicks through
 * TestServer. The menu is a 27-slot grid of category icons; clicking one opens a 54-slot item page
 * whose slot 49 leads back. Clicks are throttled per player by a cooldown, so tests sleep between
 * clicks that must count, and a setup step waits before each test. Buying checks the balance, the
 * free inventory space and how the item is built, including spawner type, stack size and
 * enchantments.
 */
package dev.synozo.donutshard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

class ShopTest {

    @TempDir
    File dir;

    /** The click cooldown is kept per player across views, and so across tests too. */
    @BeforeEach
    void waitOutTheLastTestsClick() throws Exception {
        // Sleeping a little longer than the cooldown makes a test's first click count even when
        // the previous test ended with a click.
        Thread.sleep(550);
    }

    private static String last(Player p) { return p.getMessages().get(p.getMessages().size() - 1); }

    @Test
    void menuListsCategoriesOpensTheirPagesAndBackReturns() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player steve = t.join("Steve");
            t.as(steve, "shardshop");
            Inventory menu = steve.getOpenInventory();
            assertEquals(27, menu.getSize());
            assertEquals("⭐ Shard Shop", StandinServer.plain(menu.title()));
            // The default categories sit in slots 11, 13 and 15.
            assertEquals(List.of(Material.SPAWNER, Material.DIAMOND, Material.WHEAT),
                    List.of(menu.getItem(11).getType(), menu.getItem(13).getType(), menu.getItem(15).getType()));

            // Slot 15 opens the farm category page, whose title and the golden apple in slot 16
            // come from the default shops/Farm.yml.
            t.server.click(steve, 15);
            Inventory page = steve.getOpenInventory();
            assertEquals(54, page.getSize());
            assertEquals("⭐ Nông trại", StandinServer.plain(page.title()));
            assertEquals(Material.GOLDEN_APPLE, page.getItem(16).getType());
            // The cooldown is waited out so the back click on slot 49 is not dropped.
            Thread.sleep(550);
            t.server.click(steve, 49);
            assertEquals(27, steve.getOpenInventory().getSize());
        }
    }

    @Test
    void clickingAnItemBuysItOncePerCooldown() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player steve = t.join("Steve");
            t.console("shard give Steve 1400");
            t.as(steve, "shardshop");
            // Opening the spawner category and clicking slot 10 right away buys nothing, because
            // the second click falls inside the cooldown.
            t.server.click(steve, 11);
            t.server.click(steve, 10);
            assertEquals(1400, t.balance(steve));
            Thread.sleep(550);
            // After the wait, the first click buys a zombie spawner for 500 (1400 → 900), and the
            // immediate repeat is dropped.
            t.server.click(steve, 10);
            t.server.click(steve, 10);
            assertEquals(900, t.balance(steve));
            assertEquals("Đã mua Spawner Zombie với giá 500 ⭐!", last(steve));
            ItemStack spawner = steve.getInventory().getItem(0);
            assertEquals(1, spawner.getAmount());
            assertEquals(EntityType.ZOMBIE,
                    ((CreatureSpawner) ((BlockStateMeta) spawner.getItemMeta()).getBlockState()).getSpawnedType());
            // Only one spawner was delivered, so slot 1 stays empty.
            assertNull(steve.getInventory().getItem(1));

            t.as(steve, "shardshop");
            Thread.sleep(550);
            // Category 13 and then item 14 costs 100 (900 → 800) and delivers a stack of 8.
            t.server.click(steve, 13);
            Thread.sleep(550);
            t.server.click(steve, 14);
            assertEquals(800, t.balance(steve));
            assertEquals(8, steve.getInventory().getItem(1).getAmount());
            Thread.sleep(550);
            // Item 16 costs 800. The first buy leaves 0 and delivers the item with efficiency 5
            // and unbreaking 3; the second is refused with the price it needs.
            t.server.click(steve, 16);
            Thread.sleep(550);
            t.server.click(steve, 16);
            assertEquals(Map.of(Enchantment.EFFICIENCY, 5, Enchantment.UNBREAKING, 3),
                    steve.getInventory().getItem(2).getItemMeta().getEnchants());
            assertEquals(0, t.balance(steve));
            assertEquals("Không đủ Shard! Cần 800 ⭐.", last(steve));
        }
    }

    @Test
    void quantityIsClampedAndAFullInventoryIsRefundedOrRefused() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            // Replaces the shop with one category and three items, then reloads so the shop reads
            // them.
            Files.writeString(t.file("shop.yml").toPath(), "categories:\n  Test: {icon: STONE, slot: 0}\n");
            Files.writeString(t.file("shops/Test.yml").toPath(), "items:\n"
                    + "  - {id: STONE, price: 1, slot: 10, quantity: 100}\n"
                    + "  - {id: DIRT, price: 1, slot: 11, quantity: 0}\n"
                    + "  - {id: DIAMOND_PICKAXE, price: 5, slot: 12, quantity: 2}\n");
            t.console("shard reload");
            Player steve = t.join("Steve");
            t.console("shard give Steve 10");
            t.as(steve, "shardshop");
            // Quantity 100 is clamped to 64 and quantity 0 is raised to 1, each costing its price
            // of 1 (10 → 8).
            t.server.click(steve, 0);
            Thread.sleep(550);
            t.server.click(steve, 10);
            Thread.sleep(550);
            t.server.click(steve, 11);
            assertEquals(64, steve.getInventory().getItem(0).getAmount());
            assertEquals(1, steve.getInventory().getItem(1).getAmount());
            assertEquals(8, t.balance(steve));

            // Filling slots 2 through 34 leaves slot 35 as the only free slot.
            for (int i = 2; i < 35; i++) steve.getInventory().setItem(i, new ItemStack(Material.COBBLESTONE, 64));
            Thread.sleep(550);
            // The two pickaxes need two slots but only one is free. One lands in slot 35, the
            // full-inventory message is sent and the 5 shards are refunded, so the balance stays
            // 8.
            t.server.click(steve, 12);
            assertEquals(Material.DIAMOND_PICKAXE, steve.getInventory().getItem(35).getType());
            assertEquals("Túi đồ của bạn đã đầy!", last(steve));
            assertEquals(8, t.balance(steve));
            Thread.sleep(550);
            // With no free slot at all, the dirt purchase is refused and nothing is charged.
            t.server.click(steve, 11);
            assertEquals("Túi đồ của bạn đã đầy!", last(steve));
            assertEquals(8, t.balance(steve));
        }
    }

    @Test
    void shopRefusesWhenClosedOrWithoutPermission() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player steve = t.join("Steve");
            // Setting the permission default to false leaves Steve without donutshard.shop. It is
            // reset before the next check.
            t.plugin.getDescription().getPermissionDefaults().put("donutshard.shop", "false");
            assertEquals(List.of("⭐ DonutShard » Bạn không có quyền dùng shop!"), t.as(steve, "shardshop"));
            t.plugin.getDescription().getPermissionDefaults().put("donutshard.shop", "true");

            YamlConfiguration c = YamlConfiguration.loadConfiguration(t.file("config.yml"));
            // Turning shop.enabled off and reloading makes the command refuse and open no
            // inventory.
            c.set("shop.enabled", false);
            c.save(t.file("config.yml"));
            t.console("shard reload");
            assertEquals(List.of("⭐ DonutShard » Shop đang đóng."), t.as(steve, "shardshop"));
            assertNull(steve.getOpenInventory());
        }
    }
}
