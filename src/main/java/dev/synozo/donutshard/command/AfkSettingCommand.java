/*
 * Admin command for shaping AFK zones and editing afk.yml values. After the donutshard.admin
 * check, the first argument picks pos1, pos2, delete, list or set. The remaining arguments go to
 * the matching handler, which calls AfkConfigManager and reports back in MiniMessage text. Only
 * pos1 and pos2 need a player, because a corner is the sender's current location; the other
 * subcommands also work from the console. With no arguments the sender gets help, and an unknown
 * subcommand gets a short error. Tab completion repeats the permission check, then offers
 * subcommands, followed by zone names or the KEYS list.
 */
package dev.synozo.donutshard.command;

import dev.synozo.donutshard.DonutShard;
import dev.synozo.donutshard.manager.AfkConfigManager;
import dev.synozo.donutshard.manager.LanguageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class AfkSettingCommand implements CommandExecutor, TabCompleter {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    // The general afk.yml keys that AfkConfigManager.reload reads.
    private static final List<String> KEYS = Arrays.asList(
            "enabled", "shards-per-minute", "daily-limit", "particles", "notify-interval",
            "gui-title", "teleport-cooldown", "auto-detect-afk",
            "xp-bar-countdown.enabled", "action-bar.enabled");

    private final DonutShard plugin;

    public AfkSettingCommand(DonutShard plugin) {
        this.plugin = plugin;
    }

    private LanguageManager lm() { return plugin.getLanguageManager(); }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                              @NotNull String label, @NotNull String[] args) {
        // Checked before the argument count, so a sender without permission sees only the
        // no-permission message, even for the bare command that would otherwise print help.
        if (!sender.hasPermission("donutshard.admin")) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getNoPermission()));
            return true;
        }
        if (args.length == 0) {
            sendHelp(sender, label);
            return true;
        }
        // Fetched once and handed to every handler, so one command works against a single manager
        // instance.
        AfkConfigManager acm = plugin.getAfkConfigManager();
        // Only the subcommand is lower-cased. Zone names and keys keep the case they were typed
        // in, so "POS1 Pit" runs pos1 for a zone named Pit.
        switch (args[0].toLowerCase()) {
            case "pos1"   -> handlePos(sender, args, acm, 1, label);
            case "pos2"   -> handlePos(sender, args, acm, 2, label);
            case "delete" -> handleDelete(sender, args, acm, label);
            case "list"   -> handleList(sender, acm);
            case "set"    -> handleSet(sender, args, acm, label);
            // Anything else, for example "remove", ends here with an error that points at the bare
            // label, which is the form that prints help.
            default -> sender.sendMessage(MM.deserialize(
                    lm().getPrefix() + " <red>Lệnh không hợp lệ! Dùng <yellow>/" + label));
        }
        // Every path returns true, so Bukkit never adds its usage text; each handler sends its own
        // error lines.
        return true;
    }

    /**
     * Saves the sender's current location as corner 1 or 2 of the named zone. The corner number
     * comes from the dispatch and is reused in both the syntax hint and the confirmation.
     */
    private void handlePos(CommandSender sender, String[] args, AfkConfigManager acm, int corner, String label) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getPlayerOnly())); return;
        }
        // The zone name is args[1]; any arguments after it are ignored.
        if (args.length < 2) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " <red>Cú pháp: <yellow>/" + label + " pos" + corner + " <zone>")); return;
        }
        String zone = args[1];
        // The manager receives the full location, but the reply shows only block coordinates and
        // the world name. Block coordinates are floored, so x 10.7 is shown as 10 and x -0.5 as
        // -1.
        Location loc = player.getLocation();
        acm.saveZoneCorner(zone, loc, corner);
        sender.sendMessage(MM.deserialize(lm().getPrefix() + " <green>Đã lưu góc " + corner + " của zone <yellow>" + zone
                + "<green>: <white>" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ()
                + " <gray>(" + loc.getWorld().getName() + ")"));
    }

    /**
     * A false result from deleteZone is reported as "zone not found", and the success line is
     * skipped.
     */
    private void handleDelete(CommandSender sender, String[] args, AfkConfigManager acm, String label) {
        if (args.length < 2) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " <red>Cú pháp: <yellow>/" + label + " delete <zone>")); return;
        }
        String zone = args[1];
        if (!acm.deleteZone(zone)) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " <red>Không tìm thấy zone <yellow>" + zone + "<red>!")); return;
        }
        sender.sendMessage(MM.deserialize(lm().getPrefix() + " <green>Đã xóa zone <yellow>" + zone));
    }

    /**
     * Sends a header, then one line per zone with its name and getFormattedBounds text in the
     * map's iteration order, then a footer. With no zones, only the empty-list message is sent.
     */
    private void handleList(CommandSender sender, AfkConfigManager acm) {
        Map<String, AfkConfigManager.WarpZone> zones = acm.getWarpZones();
        if (zones.isEmpty()) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " <red>Chưa có zone AFK nào!")); return;
        }
        sender.sendMessage(MM.deserialize("<gold>━━━━━━ <aqua>Danh Sách AFK Zones</aqua> <gold>━━━━━━"));
        zones.forEach((name, zone) ->
                sender.sendMessage(MM.deserialize("  <aqua>" + name + " <dark_gray>→ <yellow>" + zone.getFormattedBounds())));
        sender.sendMessage(MM.deserialize("<gold>━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"));
    }

    /**
     * The key is passed through exactly as typed; KEYS feeds only tab completion. The value is
     * typed in this order: true or false in any case becomes a Boolean, a whole number within long
     * range becomes a Long, and anything else stays a String. For example, "3" is stored as 3L,
     * while "1.5" and "on" stay text.
     */
    private void handleSet(CommandSender sender, String[] args, AfkConfigManager acm, String label) {
        if (args.length < 3) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " <red>Cú pháp: <yellow>/" + label + " set <key> <value>")); return;
        }
        String key = args[1];
        // Everything after the key is the value, so texts such as gui-title may contain spaces.
        String raw = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        Object value;
        // Tested before the number parse, so "TRUE" becomes Boolean true rather than text.
        if (raw.equalsIgnoreCase("true") || raw.equalsIgnoreCase("false")) {
            value = Boolean.parseBoolean(raw);
        } else {
            // A 20-digit value overflows long and throws NumberFormatException, so it is stored as
            // text.
            try { value = Long.parseLong(raw); }
            catch (NumberFormatException e) { value = raw; }
        }
        acm.setValue(key, value);
        // The reply prints the typed value through string concatenation: a Boolean appears as true
        // or false, and a Long appears without separators.
        sender.sendMessage(MM.deserialize(lm().getPrefix() + " <green>Đã đặt <yellow>" + key + " <green>= <white>" + value));
    }

    /**
     * Every hint uses the label the sender actually typed, so an alias shows up in the help under
     * that alias.
     */
    private void sendHelp(CommandSender sender, String label) {
        sender.sendMessage(MM.deserialize("<gold>━━━━━━ <gradient:#FFD700:#FFA500>⭐ AFK Setting Help</gradient> <gold>━━━━━━"));
        sender.sendMessage(MM.deserialize("<yellow>/" + label + " pos1 <zone>         <gray>- Đặt góc 1 của zone"));
        sender.sendMessage(MM.deserialize("<yellow>/" + label + " pos2 <zone>         <gray>- Đặt góc 2 của zone"));
        sender.sendMessage(MM.deserialize("<yellow>/" + label + " delete <zone>       <gray>- Xóa zone"));
        sender.sendMessage(MM.deserialize("<yellow>/" + label + " list                <gray>- Liệt kê zone"));
        sender.sendMessage(MM.deserialize("<yellow>/" + label + " set <key> <value>   <gray>- Sửa afk.yml"));
        sender.sendMessage(MM.deserialize("<gold>━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"));
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                       @NotNull String alias, @NotNull String[] args) {
        // Without donutshard.admin this empty list is returned at once, so such senders get no
        // suggestions at all.
        List<String> out = new ArrayList<>();
        if (!sender.hasPermission("donutshard.admin")) return out;
        // Subcommands are offered in fixed order when they start with the lower-cased input, so
        // "PO" yields pos1 and pos2.
        if (args.length == 1) {
            String in = args[0].toLowerCase();
            Arrays.asList("pos1", "pos2", "delete", "list", "set").stream().filter(s -> s.startsWith(in)).forEach(out::add);
        } else if (args.length == 2) {
            String sub = args[0].toLowerCase();
            String in  = args[1].toLowerCase();
            if (sub.equals("pos1") || sub.equals("pos2") || sub.equals("delete"))
                plugin.getAfkConfigManager().getWarpZones().keySet().stream()
                        .filter(n -> n.toLowerCase().startsWith(in)).forEach(out::add);
            else if (sub.equals("set"))
                KEYS.stream().filter(k -> k.startsWith(in)).forEach(out::add);
        }
        return out;
    }
}
