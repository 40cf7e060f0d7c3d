/*
 * Shows a paged 54-slot chest menu of AFK warps and starts an AFK session for the warp the viewing
 * player clicks. The constructor copies the warp names from storage, works out the page count,
 * builds the first page and registers this instance as an event listener; open() then shows it to
 * the player. Each build fills the top five rows from the current page, records which slots hold
 * warps and which hold navigation, and pads the rest with glass panes. Arrow clicks change the
 * page and rebuild in place. A warp click or closing the menu unregisters the listener.
 */
package dev.synozo.donutshard.gui;

import dev.synozo.donutshard.DonutShard;
import dev.synozo.donutshard.manager.AfkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AfkRegionGUI implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    /**
     * The top five rows (slots 0-44) hold warps, and the sixth row (45-53) is kept for navigation.
     */
    private static final int ITEMS_PER_PAGE = 45;

    private final DonutShard plugin;
    private final Player player;
    private final Inventory inventory;

    private int currentPage = 0;
    /**
     * Copied once at construction, so warps added later only appear in a new menu.
     */
    private final List<String> allWarps;
    private final int totalPages;

    private final Map<Integer, String> slotToWarp = new HashMap<>();
    private final Map<Integer, Boolean> slotIsNavigation = new HashMap<>();

    public AfkRegionGUI(DonutShard plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.allWarps = new ArrayList<>(plugin.getStorage().getAllAfkWarps().keySet());
        // For example, 46 warps give ceil(46/45) = 2 pages and 0 warps give 0 pages, which shows
        // only filler and no navigation.
        this.totalPages = (int) Math.ceil((double) allWarps.size() / ITEMS_PER_PAGE);

        String title = plugin.getAfkConfigManager().getGuiTitle();
        this.inventory = Bukkit.createInventory(null, 54, MM.deserialize(title));

        buildItems();
        // Each instance listens to every player's inventory events until cleanup, which is why the
        // handlers filter by player and inventory.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open() {
        player.openInventory(inventory);
    }

    private void buildItems() {
        // Cleared on every build so that, after a page change, a slot cannot still map to a warp
        // from the previous page.
        slotToWarp.clear();
        slotIsNavigation.clear();

        long shardsPerMin = plugin.getAfkConfigManager().getShardsPerMinute();

        // Page index 1 with 100 warps gives start 45 and end min(90, 100) = 90.
        int startIndex = currentPage * ITEMS_PER_PAGE;
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, allWarps.size());

        int slot = 0;
        for (int i = startIndex; i < endIndex; i++) {
            String warpName = allWarps.get(i);
            String worldName = plugin.getStorage().getAfkWarpWorld(warpName);

            World world = Bukkit.getWorld(worldName);
            // An unloaded world still gets a clickable barrier item; startSession decides whether
            // entry succeeds.
            boolean worldOnline = world != null;

            Material mat = worldOnline ? Material.GRASS_BLOCK : Material.BARRIER;
            ItemStack item = new ItemStack(mat);
            ItemMeta meta = item.getItemMeta();

            meta.displayName(MM.deserialize(
                    "<gradient:#00C6FF:#0072FF><bold>» " + capitalizeFirst(warpName) + " «"));

            List<Component> lore = new ArrayList<>();
            lore.add(MM.deserialize("<dark_gray>───────────────────"));
            lore.add(MM.deserialize("<gray>🌍 World: <white>" + worldName));
            lore.add(MM.deserialize("<gray>⭐ Nhận: <gold><bold>" + shardsPerMin + " Shard<gray>/phút"));
            lore.add(MM.deserialize(" "));

            // Counts online players whose current session warp matches this warp ignoring case,
            // recomputed for every warp on every build.
            long playersAfk = Bukkit.getOnlinePlayers().stream()
                    .filter(p -> {
                        AfkManager.AfkSession s = plugin.getAfkManager().getSession(p.getUniqueId());
                        return s != null && s.getWarpName().equalsIgnoreCase(warpName);
                    })
                    .count();

            lore.add(MM.deserialize("<gray>👥 Đang AFK: <aqua>" + playersAfk + " player"));

            // This is the viewer's own remaining amount, so it is the same on every item; a
            // negative value is shown as no limit.
            long dailyRemaining = plugin.getAfkManager().getDailyRemaining(player.getUniqueId());
            if (dailyRemaining >= 0) {
                lore.add(MM.deserialize("<gray>📅 Còn lại hôm nay: <green>" + dailyRemaining + " ⭐"));
            } else {
                lore.add(MM.deserialize("<gray>📅 Giới hạn: <gold>Không giới hạn"));
            }

            if (worldOnline) {
                lore.add(MM.deserialize(" "));
                lore.add(MM.deserialize("<green>▶ Click để vào AFK!"));
            } else {
                lore.add(MM.deserialize(" "));
                lore.add(MM.deserialize("<red>✗ World không tồn tại hoặc đang offline!"));
            }

            lore.add(MM.deserialize("<dark_gray>───────────────────"));

            meta.lore(lore);
            item.setItemMeta(meta);

            inventory.setItem(slot, item);
            slotToWarp.put(slot, warpName);
            slot++;
        }

        if (totalPages > 1) {
            addNavigationButtons();
        }

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.displayName(MM.deserialize("<black> "));
        filler.setItemMeta(fillerMeta);

        // Starts after the last warp slot, and the null check leaves navigation buttons in place;
        // filler slots are in neither map, so clicks on them do nothing.
        for (int i = slot; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null && !slotIsNavigation.containsKey(i)) {
                inventory.setItem(i, filler);
            }
        }
    }

    /**
     * Previous goes in slot 45 only after the first page, the page label in 49, and next in 53
     * only before the last page. The previous lore uses currentPage as the 1-based number of the
     * previous page, so index 2 of 3 shows 2/3.
     */
    private void addNavigationButtons() {
        int bottomRowStart = 45;

        if (currentPage > 0) {
            ItemStack prevItem = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prevItem.getItemMeta();
            prevMeta.displayName(MM.deserialize("<yellow>« Trang Trước"));
            List<Component> prevLore = new ArrayList<>();
            prevLore.add(MM.deserialize("<gray>Trang " + currentPage + "/" + totalPages));
            prevMeta.lore(prevLore);
            prevItem.setItemMeta(prevMeta);
            inventory.setItem(bottomRowStart, prevItem);
            slotIsNavigation.put(bottomRowStart, true);
        }

        ItemStack infoItem = new ItemStack(Material.PAPER);
        ItemMeta infoMeta = infoItem.getItemMeta();
        infoMeta.displayName(MM.deserialize("<aqua>Trang " + (currentPage + 1) + "/" + totalPages));
        infoItem.setItemMeta(infoMeta);
        inventory.setItem(49, infoItem);
        slotIsNavigation.put(49, true);

        if (currentPage < totalPages - 1) {
            ItemStack nextItem = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextItem.getItemMeta();
            nextMeta.displayName(MM.deserialize("<yellow>Trang Sau »"));
            List<Component> nextLore = new ArrayList<>();
            nextLore.add(MM.deserialize("<gray>Trang " + (currentPage + 2) + "/" + totalPages));
            nextMeta.lore(nextLore);
            nextItem.setItemMeta(nextMeta);
            inventory.setItem(53, nextItem);
            slotIsNavigation.put(53, true);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!event.getWhoClicked().equals(player))
            return;
        if (!event.getInventory().equals(inventory))
            return;

        // Cancelled for every slot so nothing can be taken out; raw slots of the player's own
        // inventory (54 and up) are in neither map and are ignored.
        event.setCancelled(true);
        int slot = event.getRawSlot();

        // Slot 49 is registered as navigation too, so clicking the page label is swallowed without
        // effect.
        if (slotIsNavigation.containsKey(slot)) {
            handleNavigationClick(slot);
            return;
        }

        String warpName = slotToWarp.get(slot);
        if (warpName == null)
            return;

        // Closing fires onInventoryClose, which also runs cleanup.
        player.closeInventory();

        boolean success = plugin.getAfkManager().startSession(player, warpName);
        if (!success) {
            player.sendMessage(MM.deserialize(
                    "<red>✗ <gray>Không thể vào vùng AFK <aqua>" + warpName + "<gray>! World có thể đang offline."));
        }

        cleanup();
    }

    private void handleNavigationClick(int slot) {
        // Bounds are checked again so a stale click cannot move past the first or last page.
        if (slot == 45 && currentPage > 0) {
            currentPage--;
            rebuildInventory();
        } else if (slot == 53 && currentPage < totalPages - 1) {
            currentPage++;
            rebuildInventory();
        }
    }

    private void rebuildInventory() {
        // Clearing first lets the rebuild refill filler everywhere; updateInventory resends the
        // contents to the client.
        inventory.clear();
        buildItems();
        player.updateInventory();
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!event.getPlayer().equals(player))
            return;
        if (!event.getInventory().equals(inventory))
            return;
        cleanup();
    }

    private void cleanup() {
        // Removes every handler of this instance, so the menu stops reacting and a fresh instance
        // is needed to show it again.
        HandlerList.unregisterAll(this);
    }

    private String capitalizeFirst(String str) {
        if (str == null || str.isEmpty())
            return str;
        // For example "spawn" becomes "Spawn"; the rest of the name is left as is.
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }
}
