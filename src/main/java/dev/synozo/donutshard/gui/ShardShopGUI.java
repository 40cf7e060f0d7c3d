/*
 * Runs a two-level shard shop. Without a category it shows a 27-slot menu of categories from the
 * main shop config; with one it shows a 54-slot item page from that category's config with a back
 * button in slot 49. Each constructor builds its items, registers the instance as a listener and
 * opens the inventory at once. Clicks are cancelled, throttled per player through a static
 * cooldown map shared by all instances, and routed to opening a category, going back, or buying. A
 * purchase rebuilds the item from the config entry stored for its slot, takes shards, gives the
 * item, refunds if it does not fit, then fires a spent event and saves the player.
 */
package dev.synozo.donutshard.gui;

import dev.synozo.donutshard.DonutShard;
import dev.synozo.donutshard.manager.ShardManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ShardShopGUI implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    /**
     * Shared by every menu, so a click that opens another menu also blocks the first click in the
     * new one for 500 ms.
     */
    private static final ConcurrentHashMap<UUID, Long> COOLDOWNS = new ConcurrentHashMap<>();
    private static final long COOLDOWN_MS = 500L;

    private final DonutShard plugin;
    private final ShardManager shardManager;
    private final Player player;
    private final Inventory inventory;
    private final String categoryName;
    /**
     * Holds the raw config entry behind each item slot; purchases read from it, not from the
     * displayed stack.
     */
    private final Map<Integer, Map<?, ?>> slotMap = new HashMap<>();

    public ShardShopGUI(DonutShard plugin, Player player) {
        this.plugin = plugin;
        this.shardManager = plugin.getShardManager();
        this.player = player;
        // A null category marks the main menu; onClick branches on this.
        this.categoryName = null;
        
        String title = plugin.getShopConfig().getString("gui-title", "<gold>⭐ Shard Shop");
        this.inventory = Bukkit.createInventory(null, 27, MM.deserialize(title));
        
        buildCategoryGUI();
        Bukkit.getPluginManager().registerEvents(this, plugin);
        player.openInventory(inventory);
    }

    public ShardShopGUI(DonutShard plugin, Player player, String categoryName) {
        this.plugin = plugin;
        this.shardManager = plugin.getShardManager();
        this.player = player;
        this.categoryName = categoryName;

        FileConfiguration cfg = plugin.getShopConfig(categoryName);

        String title = (cfg != null) ? cfg.getString("gui-title", "") : "";
        // Used when the category config is missing or has no title, e.g. category "tools" gives
        // "<gold>⭐ tools Shop".
        if (title.isBlank()) title = "<gold>⭐ " + categoryName + " Shop";

        this.inventory = Bukkit.createInventory(null, 54, MM.deserialize(title));

        buildCategoryItems(cfg);
        Bukkit.getPluginManager().registerEvents(this, plugin);
        player.openInventory(inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Unknown icon names fall back to CHEST and a missing slot to 0; slots outside 0-26 are
     * skipped, and a later category with the same slot overwrites the earlier icon.
     */
    private void buildCategoryGUI() {
        ConfigurationSection cats = plugin.getShopConfig().getConfigurationSection("categories");
        if (cats == null) {
            plugin.getLogger().severe("[DonutShard] shop.yml missing 'categories'!");
            return;
        }

        for (String catName : cats.getKeys(false)) {
            ConfigurationSection cat = cats.getConfigurationSection(catName);
            if (cat == null) continue;

            Material icon = Material.matchMaterial(cat.getString("icon", "CHEST"));
            if (icon == null) icon = Material.CHEST;

            int slot = cat.getInt("slot", 0);
            List<String> lore = cat.getStringList("lore");

            ItemStack item = new ItemStack(icon);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.displayName(MM.deserialize(cat.getString("name", catName)));
                List<Component> builtLore = new ArrayList<>();
                lore.stream().filter(l -> l != null && !l.isBlank())
                    .forEach(l -> builtLore.add(MM.deserialize(l)));
                builtLore.add(MM.deserialize(""));
                builtLore.add(MM.deserialize(plugin.getLanguageManager().getShopClickToView()));
                meta.lore(builtLore);
                item.setItemMeta(meta);
            }

            if (slot >= 0 && slot < 27) inventory.setItem(slot, item);
        }
    }

    private void buildCategoryItems(FileConfiguration cfg) {
        if (cfg == null) {
            plugin.getLogger().severe("[DonutShard] buildCategoryItems: null config!");
            return;
        }

        // An empty list returns before the back button is added, leaving the page blank.
        List<Map<?, ?>> items = cfg.getMapList("items");
        if (items.isEmpty()) {
            plugin.getLogger().warning("[DonutShard] " + categoryName + ".yml has no items.");
            return;
        }

        addBackButton();

        int loaded = 0;
        for (Map<?, ?> data : items) {
            String matName = str(data, "id");
            int price = num(data, "price");
            int slot = num(data, "slot");

            // Entries need an id, a positive price and a slot from 0 to 53; others are skipped
            // without a log line.
            if (matName == null || matName.isBlank() || price <= 0 || slot < 0 || slot >= 54)
                continue;

            Material mat = Material.matchMaterial(matName);
            if (mat == null) {
                plugin.getLogger().warning("[" + categoryName + "] Invalid material: " + matName);
                continue;
            }

            String dispName = str(data, "name");
            if (dispName == null || dispName.isBlank()) dispName = matName;

            // Clamped to 1-64: 100 becomes 64, while 0, missing or non-numeric values become 1.
            int qty = Math.max(1, Math.min(64, numOrDefault(data, "quantity", 1)));

            // Null means the spawner type was invalid, so the entry is left out.
            ItemStack item = buildItem(mat, data, qty);
            if (item == null) continue;

            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.displayName(MM.deserialize(dispName));

                @SuppressWarnings("unchecked")
                List<String> rawLore = (List<String>) data.get("lore");
                List<Component> builtLore = new ArrayList<>();
                if (rawLore != null) {
                    rawLore.stream().filter(l -> l != null && !l.isBlank())
                        .forEach(l -> builtLore.add(MM.deserialize(l)));
                }

                builtLore.add(MM.deserialize(""));
                builtLore.add(MM.deserialize(plugin.getLanguageManager().getShopClickToBuy()));
                builtLore.add(MM.deserialize(plugin.getLanguageManager().getShopPrice(String.valueOf(price))));
                if (qty > 1) builtLore.add(MM.deserialize("<gray>Quantity: <white>x" + qty));

                meta.lore(builtLore);
                item.setItemMeta(meta);
            }

            inventory.setItem(slot, item);
            // The purchase rebuilds the stack through buildItem, which sets no display name or
            // lore, so the item given lacks the shop name and lore shown here.
            slotMap.put(slot, data);
            loaded++;
        }

        plugin.getLogger().info("[DonutShard] Loaded " + loaded + " items for: " + categoryName);
    }

    /**
     * Returns null only for an invalid spawner type; bad model data or unknown enchantments are
     * logged and skipped while the item is still built.
     */
    private ItemStack buildItem(Material mat, Map<?, ?> data, int qty) {
        ItemStack item = new ItemStack(mat, qty);

        String spawnerType = str(data, "spawnertype");
        if (mat == Material.SPAWNER && spawnerType != null) {
            try {
                // valueOf throws on unknown names, and a failed cast to spawner meta is caught by
                // the same handler.
                EntityType et = EntityType.valueOf(spawnerType.toUpperCase());
                BlockStateMeta bsm = (BlockStateMeta) item.getItemMeta();
                if (bsm != null) {
                    CreatureSpawner cs = (CreatureSpawner) bsm.getBlockState();
                    cs.setSpawnedType(et);
                    bsm.setBlockState(cs);
                    item.setItemMeta(bsm);
                }
            } catch (Exception ex) {
                plugin.getLogger().warning("[Shop] Invalid spawner type: " + spawnerType);
                return null;
            }
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        // Parsing the string form accepts both YAML integers and quoted numbers.
        Object cmdObj = data.get("custom-model-data");
        if (cmdObj != null) {
            try {
                meta.setCustomModelData(Integer.parseInt(cmdObj.toString()));
            } catch (NumberFormatException e) {
                plugin.getLogger().warning("[Shop] Invalid custom-model-data: " + cmdObj);
            }
        }

        Object enchObj = data.get("enchantments");
        if (enchObj instanceof List<?> enchList) {
            for (Object ench : enchList) {
                if (!(ench instanceof Map<?, ?> em)) continue;
                String type = str(em, "type");
                int level = numOrDefault(em, "level", 1);
                if (type == null) continue;

                // A bare name such as "sharpness" resolves in the minecraft namespace; a malformed
                // key yields null and is reported as unknown.
                NamespacedKey key = NamespacedKey.fromString(type.toLowerCase());
                Enchantment enchantment = key == null ? null : Registry.ENCHANTMENT.get(key);
                if (enchantment == null) {
                    plugin.getLogger().warning("[Shop] Unknown enchantment: " + type);
                    continue;
                }
                // The true flag allows levels above the normal maximum; a level of 0 is raised to
                // 1.
                meta.addEnchant(enchantment, Math.max(1, level), true);
            }
        }

        Object hideObj = data.get("hide-enchants");
        // Accepts a YAML boolean or any string that Boolean.parseBoolean reads as true, ignoring
        // case.
        boolean hide = hideObj != null && (hideObj instanceof Boolean
            ? (Boolean) hideObj
            : Boolean.parseBoolean(hideObj.toString()));
        if (hide) {
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES);
        }

        item.setItemMeta(meta);
        return item;
    }

    private void addBackButton() {
        ItemStack back = new ItemStack(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = back.getItemMeta();
        if (meta != null) {
            meta.displayName(MM.deserialize("<red>← Back"));
            meta.lore(List.of(MM.deserialize("<gray>Click to return to main shop")));
            back.setItemMeta(meta);
        }
        // Slot 49 is the middle of the bottom row; onClick treats it as back only on category
        // pages.
        inventory.setItem(49, back);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!e.getInventory().equals(inventory)) return;
        // Only the click and close handlers of this instance are removed, ending its listening
        // once its own inventory closes.
        InventoryClickEvent.getHandlerList().unregister(this);
        InventoryCloseEvent.getHandlerList().unregister(this);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!e.getInventory().equals(inventory)) return;
        // Cancelled before the player checks, so no one can move items in this inventory.
        e.setCancelled(true);

        if (!(e.getWhoClicked() instanceof Player clicker)) return;
        if (!clicker.equals(player)) return;

        long now = System.currentTimeMillis();
        Long last = COOLDOWNS.get(clicker.getUniqueId());
        // With a last click at 1000 ms, a click at 1400 ms is ignored and one at 1500 ms goes
        // through; only clicks that act record a new time.
        if (last != null && now - last < COOLDOWN_MS) return;

        // Raw slot so clicks in the player's own inventory are not mapped onto shop slots
        int slot = e.getRawSlot();
        if (slot < 0 || slot >= inventory.getSize()) return;
        if (inventory.getItem(slot) == null) return;

        if (categoryName != null && slot == 49) {
            COOLDOWNS.put(clicker.getUniqueId(), now);
            clicker.closeInventory();
            // Closing first triggers onClose for this instance; the new instance opens the main
            // menu from its constructor.
            new ShardShopGUI(plugin, clicker);
            return;
        }

        // On the main menu any non-empty slot is looked up as a category slot.
        if (categoryName == null) {
            COOLDOWNS.put(clicker.getUniqueId(), now);
            openCategory(clicker, slot);
            return;
        }

        Map<?, ?> itemData = slotMap.get(slot);
        if (itemData == null) return;

        COOLDOWNS.put(clicker.getUniqueId(), now);
        handlePurchase(clicker, itemData);
    }

    private void openCategory(Player clicker, int slot) {
        ConfigurationSection cats = plugin.getShopConfig().getConfigurationSection("categories");
        if (cats == null) return;

        for (String catName : cats.getKeys(false)) {
            ConfigurationSection cat = cats.getConfigurationSection(catName);
            // Missing slots read as 0, matching the default in buildCategoryGUI; the first key in
            // order with a matching slot wins.
            if (cat == null || cat.getInt("slot") != slot) continue;

            FileConfiguration cfg = plugin.getShopConfig(catName);
            if (cfg == null) {
                clicker.sendMessage(MM.deserialize("<red>❌ Category error: " + catName));
                return;
            }
            new ShardShopGUI(plugin, clicker, catName);
            return;
        }
    }

    /**
     * A full inventory is rejected before any shards are taken; a stack that still does not fit is
     * refunded in executePurchase.
     */
    private void handlePurchase(Player clicker, Map<?, ?> data) {
        PurchaseValidation validation = validatePurchaseData(clicker, data);
        if (!validation.isValid()) return;

        if (clicker.getInventory().firstEmpty() == -1) {
            clicker.sendMessage(MM.deserialize(plugin.getLanguageManager().getMessage("shop_inventory_full")));
            return;
        }

        ItemStack toGive = buildItem(validation.material(), data, validation.quantity());
        if (toGive == null) {
            clicker.sendMessage(MM.deserialize("<red>❌ Failed to build item!"));
            return;
        }

        executePurchase(clicker, toGive, validation.price(), validation.displayName());
    }

    private PurchaseValidation validatePurchaseData(Player clicker, Map<?, ?> data) {
        String matName = str(data, "id");
        String dispName = str(data, "name");
        int price = num(data, "price");

        // Invalid entries return silently here, unlike an unknown material, which tells the
        // player.
        if (matName == null || price <= 0) {
            return new PurchaseValidation(false, null, null, 0, 0);
        }

        Material mat = Material.matchMaterial(matName);
        if (mat == null) {
            clicker.sendMessage(MM.deserialize("<red>❌ Invalid material: " + matName));
            return new PurchaseValidation(false, null, null, 0, 0);
        }

        if (dispName == null || dispName.isBlank()) dispName = matName;
        int qty = Math.max(1, Math.min(64, numOrDefault(data, "quantity", 1)));

        return new PurchaseValidation(true, mat, dispName, price, qty);
    }

    private void executePurchase(Player player, ItemStack item, int price, String displayName) {
        // safeTake returning false means the balance is short, and nothing is charged.
        if (!shardManager.safeTake(player.getUniqueId(), price)) {
            player.sendMessage(MM.deserialize(plugin.getLanguageManager().getShopNotEnoughShards(String.valueOf(price))));
            return;
        }

        // addItem returns whatever did not fit; if anything is left over, the full price is given
        // back.
        var leftover = player.getInventory().addItem(item);
        if (!leftover.isEmpty()) {
            shardManager.give(player.getUniqueId(), price);
            player.sendMessage(MM.deserialize(plugin.getLanguageManager().getMessage("shop_inventory_full")));
            return;
        }

        player.sendMessage(MM.deserialize(
            plugin.getLanguageManager().getShopPurchaseSuccess(displayName, String.valueOf(price))
        ));

        // Runs only after a completed purchase, reporting the spend and saving the player's data.
        plugin.getApiProvider().fireSpent(player.getUniqueId(), price, "Shop purchase: " + displayName);
        plugin.getStorage().savePlayer(player.getUniqueId());
    }

    /**
     * Rejected validations carry null and zero fields, and callers read isValid first.
     */
    private record PurchaseValidation(boolean isValid, Material material, String displayName, int price, int quantity) {}

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static String str(Map<?, ?> m, String k) {
        Object v = m.get(k);
        return v != null ? v.toString() : null;
    }

    /**
     * Returns -1 for missing, non-numeric or unparseable values; "12" gives 12, 3.7 gives 3, and
     * "abc" gives -1.
     */
    private static int num(Map<?, ?> m, String k) {
        Object v = m.get(k);
        if (v instanceof Number n) return n.intValue();
        if (v instanceof String s) {
            try { return Integer.parseInt(s.trim()); }
            catch (NumberFormatException e) { return -1; }
        }
        return -1;
    }

    private static int numOrDefault(Map<?, ?> m, String k, int def) {
        // Any negative result, including a configured -5, falls back to the default.
        int v = num(m, k);
        return v < 0 ? def : v;
    }
}
