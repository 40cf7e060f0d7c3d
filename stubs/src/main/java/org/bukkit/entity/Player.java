// Stand-in for the Paper API (not the real one): an online player, with what the console shows of it.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffectType;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {

    private final String name;
    private final Consumer<String> out;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Set<String> grants = new HashSet<>();
    private final Set<PotionEffectType> effects = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private boolean op;
    private boolean online = true;
    private int level;
    private float exp;
    private int foodLevel = 20;
    private float saturation = 5f;
    private int fireTicks;
    private Player killer;
    private Inventory openTop;

    public Player(String name, Location location, Consumer<String> out) {
        super(offlineUuid(name), location);
        this.name = name;
        this.out = out;
    }

    /** The UUID an offline-mode server gives a name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // ── Messages ─────────────────────────────────────────────────────────────

    @Override
    public void sendMessage(String message) {
        // This stub strips color codes, records the text and prints it, while Paper sends the
        // message to the player's client.
        String text = message.replaceAll("§.", "");
        messages.add(text);
        out.accept("[" + name + "] " + text);
    }

    @Override
    public void sendMessage(Component message) { sendMessage(PlainTextComponentSerializer.plainText().serialize(message)); }

    @Override
    public void sendActionBar(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        actionBars.add(text);
        out.accept("[" + name + " action bar] " + text);
    }

    public List<String> getMessages() { return messages; }
    public List<String> getActionBars() { return actionBars; }

    // ── Identity and permissions ─────────────────────────────────────────────

    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    public void setOnline(boolean online) { this.online = online; }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public void grant(String node) { grants.add(node); }

    @Override
    public boolean hasPermission(String node) {
        if (grants.contains(node)) return true;
        return switch (Bukkit.getPluginManager().permissionDefault(node)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    // ── State ────────────────────────────────────────────────────────────────

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public void setFireTicks(int fireTicks) { this.fireTicks = fireTicks; }
    public boolean hasPotionEffect(PotionEffectType type) { return effects.contains(type); }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    public PlayerInventory getInventory() { return inventory; }

    /** Moves the player; crossing into another world fires PlayerChangedWorldEvent, as a server does. */
    @Override
    public boolean teleport(Location to) {
        World from = getWorld();
        super.teleport(to);
        // This stub fires no PlayerTeleportEvent, so nothing can cancel the move, unlike Paper,
        // where a handler can cancel it.
        if (from != to.getWorld()) Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        return true;
    }

    // ── Open view ────────────────────────────────────────────────────────────

    /** The open chest view, or null when only the player's own inventory shows. */
    public Inventory getOpenInventory() { return openTop; }

    /**
     * This stub fires no InventoryOpenEvent and returns nothing, while Paper fires that event and
     * returns the opened view.
     */
    public void openInventory(Inventory inventory) {
        if (openTop != null) closeInventory();
        openTop = inventory;
    }

    public void closeInventory() {
        Inventory old = openTop;
        if (old == null) return;
        openTop = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, old));
    }

    public void updateInventory() {
        // The console reads the inventory directly, so there is nothing to resend.
    }
}
