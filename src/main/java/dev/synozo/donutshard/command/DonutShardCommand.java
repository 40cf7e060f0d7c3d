/*
 * Handles a shard-balance command and its tab completion. onCommand lowercases the first argument
 * and routes it, with aliases, to one handler per subcommand. Most handlers check a specific
 * permission or the admin permission, validate arguments, resolve a target through findPlayer,
 * then act through the shard manager, API provider or storage and reply with LanguageManager texts
 * behind its prefix. Give, take and set each clear the leaderboard cache so a later top listing
 * recomputes, while onTabComplete and sendHelp repeat the same permission checks to show only
 * permitted subcommands.
 */
package dev.synozo.donutshard.command;

import dev.synozo.donutshard.DonutShard;
import dev.synozo.donutshard.manager.ConfigManager;
import dev.synozo.donutshard.manager.LanguageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Registered as both executor and tab completer; it keeps only the plugin reference, so managers
 * and storage are looked up through the plugin on every call rather than held here.
 */
public class DonutShardCommand implements CommandExecutor, TabCompleter {

    /**
     * One MiniMessage parser shared by all replies; every outgoing string, including texts from
     * LanguageManager and player or warp names spliced into them, is parsed as MiniMessage markup.
     */
    private static final MiniMessage MM = MiniMessage.miniMessage();
    private final DonutShard plugin;

    public DonutShardCommand(DonutShard plugin) {
        this.plugin = plugin;
    }

    /**
     * Fetches the LanguageManager from the plugin on each use, so message lookups always go
     * through whatever instance the plugin currently returns.
     */
    private LanguageManager lm() { return plugin.getLanguageManager(); }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                              @NotNull String label, @NotNull String[] args) {
        // Read once per command and passed to handlers for amount formatting and leaderboard size;
        // handleReload reloads this same object.
        ConfigManager cfg = plugin.getConfigManager();

        // The length check runs first, so args[0] is only read when at least one argument exists;
        // an empty command or "help" shows the filtered help list.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender, label);
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, e.g. "BAL" reaches handleBalance; the
        // method returns true on every path, so Bukkit never prints the plugin.yml usage text.
        switch (args[0].toLowerCase()) {
            case "balance", "bal", "b" -> handleBalance(sender, args, cfg);
            case "give", "add"         -> handleGive(sender, args, cfg);
            case "take", "remove"      -> handleTake(sender, args, cfg);
            case "set"                 -> handleSet(sender, args, cfg);
            case "top", "leaderboard"  -> handleTop(sender, args, cfg);
            case "reload"              -> handleReload(sender, cfg);
            case "set-afk-warp"        -> handleSetAfkWarp(sender, args, cfg);
            case "remove-afk-warp"     -> handleRemoveAfkWarp(sender, args, cfg);
            case "list-afk-warp"       -> handleListAfkWarp(sender, cfg);
            case "language", "lang"    -> handleLanguage(sender, args, cfg);
            // Unknown subcommands echo the label the sender typed, so the hint names whichever
            // alias was used.
            default -> {
                sender.sendMessage(MM.deserialize(
                        lm().getPrefix() + " <red>Lệnh không hợp lệ! Dùng <yellow>/" + label + " help"));
            }
        }
        return true;
    }

    /**
     * One argument means the sender's own balance and needs a Player, with no permission check;
     * any extra argument is treated as a target name and needs balance.others or admin.
     */
    private void handleBalance(CommandSender sender, String[] args, ConfigManager cfg) {
        if (args.length == 1) {
            if (!(sender instanceof Player p)) {
                sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getPlayerOnly()));
                return;
            }
            long bal = plugin.getShardManager().getBalance(p.getUniqueId());
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getBalanceSelf(cfg.formatAmount(bal))));
        } else {
            if (!sender.hasPermission("donutshard.balance.others") && !sender.hasPermission("donutshard.admin")) {
                sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getNoPermission()));
                return;
            }
            OfflinePlayer target = findPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getPlayerNotFound(args[1])));
                return;
            }
            long bal = plugin.getShardManager().getBalance(target.getUniqueId());
            // An offline player that the server has never seen can have a null name, so the typed
            // name is shown instead.
            String nm = target.getName() != null ? target.getName() : args[1];
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getBalanceOther(nm, cfg.formatAmount(bal))));
        }
    }

    /**
     * Checks run in order permission, syntax, target, amount, and nothing changes until all pass;
     * then the balance is raised, the cache cleared, an earned event fired with a reason naming
     * the sender, and the new balance read back.
     */
    private void handleGive(CommandSender sender, String[] args, ConfigManager cfg) {
        if (!sender.hasPermission("donutshard.give") && !sender.hasPermission("donutshard.admin")) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getNoPermission())); return;
        }
        if (args.length < 3) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " <red>Cú pháp: <yellow>/shard give <player> <amount>")); return;
        }
        OfflinePlayer target = findPlayer(args[1]);
        if (target == null) { sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getPlayerNotFound(args[1]))); return; }
        // parseAmount returns -1 for anything not a positive long, so "0", "-5" and "abc" all fall
        // into the invalid-amount reply.
        long amount = parseAmount(args[2]);
        if (amount <= 0) { sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getInvalidAmount())); return; }
        plugin.getShardManager().give(target.getUniqueId(), amount);
        // Clearing the cache right after the change keeps the next top listing from showing the
        // old balance.
        plugin.getShardManager().invalidateLeaderboardCache();
        plugin.getApiProvider().fireEarned(target.getUniqueId(), amount, "Admin give: " + sender.getName());
        // The confirmation reads the stored balance back instead of adding amount to an earlier
        // value, so it shows whatever give actually saved.
        long newBal = plugin.getShardManager().getBalance(target.getUniqueId());
        String name = target.getName() != null ? target.getName() : args[1];
        sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getGiveSuccess(name, cfg.formatAmount(amount), cfg.formatAmount(newBal))));
        // isOnline alone is not trusted; getPlayer is also checked for null before sending, since
        // the player can leave between checks.
        if (target.isOnline() && target.getPlayer() != null)
            target.getPlayer().sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getGiveReceive(cfg.formatAmount(amount), sender.getName())));
    }

    /**
     * Same steps as handleGive but takes shards and fires a spent event; what happens when amount
     * exceeds the balance is left to the shard manager, and the reported balance is read back
     * after the take.
     */
    private void handleTake(CommandSender sender, String[] args, ConfigManager cfg) {
        if (!sender.hasPermission("donutshard.take") && !sender.hasPermission("donutshard.admin")) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getNoPermission())); return;
        }
        if (args.length < 3) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " <red>Cú pháp: <yellow>/shard take <player> <amount>")); return;
        }
        OfflinePlayer target = findPlayer(args[1]);
        if (target == null) { sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getPlayerNotFound(args[1]))); return; }
        long amount = parseAmount(args[2]);
        if (amount <= 0) { sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getInvalidAmount())); return; }
        plugin.getShardManager().take(target.getUniqueId(), amount);
        plugin.getShardManager().invalidateLeaderboardCache();
        plugin.getApiProvider().fireSpent(target.getUniqueId(), amount, "Admin take: " + sender.getName());
        long newBal = plugin.getShardManager().getBalance(target.getUniqueId());
        String name = target.getName() != null ? target.getName() : args[1];
        sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getTakeSuccess(name, cfg.formatAmount(amount), cfg.formatAmount(newBal))));
        if (target.isOnline() && target.getPlayer() != null)
            target.getPlayer().sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getTakeReceive(cfg.formatAmount(amount), sender.getName())));
    }

    /**
     * Unlike give and take, zero is accepted; the value is written through the API provider, and
     * no earned or spent event is fired here and the target is not messaged.
     */
    private void handleSet(CommandSender sender, String[] args, ConfigManager cfg) {
        if (!sender.hasPermission("donutshard.set") && !sender.hasPermission("donutshard.admin")) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getNoPermission())); return;
        }
        if (args.length < 3) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " <red>Cú pháp: <yellow>/shard set <player> <amount>")); return;
        }
        OfflinePlayer target = findPlayer(args[1]);
        if (target == null) { sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getPlayerNotFound(args[1]))); return; }
        long amount;
        // A negative value is turned into a NumberFormatException so it shares the parse-error
        // branch; "-3" and "x" get the same reply, while "0" is stored.
        try { amount = Long.parseLong(args[2]); if (amount < 0) throw new NumberFormatException(); }
        catch (NumberFormatException e) { sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getInvalidAmount())); return; }
        plugin.getApiProvider().set(target.getUniqueId(), amount);
        plugin.getShardManager().invalidateLeaderboardCache();
        String name = target.getName() != null ? target.getName() : args[1];
        sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getSetSuccess(name, cfg.formatAmount(amount))));
    }

    /**
     * Ranks are numbered from 1 in the iteration order of the returned map, so the listing is only
     * sorted if getTopBalances returns an ordered map.
     */
    private void handleTop(CommandSender sender, String[] args, ConfigManager cfg) {
        if (!sender.hasPermission("donutshard.top") && !sender.hasPermission("donutshard.admin")) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getNoPermission())); return;
        }
        int size = cfg.getLeaderboardSize();
        Map<UUID, Long> top = plugin.getShardManager().getTopBalances(size);
        sender.sendMessage(MM.deserialize(lm().getLeaderboardTitle(size)));
        if (top.isEmpty()) { sender.sendMessage(MM.deserialize(lm().getLeaderboardEmpty())); return; }
        int rank = 1;
        for (Map.Entry<UUID, Long> entry : top.entrySet()) {
            OfflinePlayer p = Bukkit.getOfflinePlayer(entry.getKey());
            // With no known name, the first 8 characters of the UUID string are shown, which is
            // its first hyphen-free group.
            String name = p.getName() != null ? p.getName() : entry.getKey().toString().substring(0, 8);
            sender.sendMessage(MM.deserialize(lm().getLeaderboardFormat(rank, name, cfg.formatAmount(entry.getValue()))));
            rank++;
        }
    }

    /**
     * Reloads main config, AFK config, shop config, then language texts; the success reply is
     * built afterwards, so it uses the freshly loaded language file.
     */
    private void handleReload(CommandSender sender, ConfigManager cfg) {
        if (!sender.hasPermission("donutshard.reload") && !sender.hasPermission("donutshard.admin")) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getNoPermission())); return;
        }
        cfg.reload();
        plugin.getAfkConfigManager().reload();
        plugin.reloadShopConfig();
        plugin.getLanguageManager().reload();
        sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getReloadSuccess()));
    }

    /**
     * The permission check comes before the player check, so a console with permission is told the
     * command is player-only; only the player's current world name is stored under the lowercased
     * warp name.
     */
    private void handleSetAfkWarp(CommandSender sender, String[] args, ConfigManager cfg) {
        if (!sender.hasPermission("donutshard.setafkwarp") && !sender.hasPermission("donutshard.admin")) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getNoPermission())); return;
        }
        if (sender instanceof Player player) {
            if (args.length < 2) {
                sender.sendMessage(MM.deserialize(lm().getPrefix() + " <red>Cú pháp: <yellow>/shard set-afk-warp <tên>")); return;
            }
            String warpName = args[1].toLowerCase();
            String worldName = player.getWorld().getName();
            plugin.getStorage().setAfkWarp(warpName, worldName);
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getAfkWarpSet(warpName, worldName)));
        } else {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getPlayerOnly()));
        }
    }

    /**
     * Uses the same permission as set-afk-warp; the name is lowercased to match how set-afk-warp
     * stores it, and existence is checked first so a missing warp gets its own reply.
     */
    private void handleRemoveAfkWarp(CommandSender sender, String[] args, ConfigManager cfg) {
        if (!sender.hasPermission("donutshard.setafkwarp") && !sender.hasPermission("donutshard.admin")) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getNoPermission())); return;
        }
        if (args.length < 2) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " <red>Cú pháp: <yellow>/shard remove-afk-warp <tên>")); return;
        }
        String warpName = args[1].toLowerCase();
        if (!plugin.getStorage().afkWarpExists(warpName)) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getAfkWarpNotFound(warpName))); return;
        }
        plugin.getStorage().removeAfkWarp(warpName);
        sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getAfkWarpRemoved(warpName)));
    }

    /**
     * No permission check; the status mark shows whether the stored world is currently loaded,
     * since Bukkit.getWorld returns null for worlds that are not loaded.
     */
    private void handleListAfkWarp(CommandSender sender, ConfigManager cfg) {
        Map<String, String> warps = plugin.getStorage().getAllAfkWarps();
        if (warps.isEmpty()) { sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getNoAfkWarps())); return; }
        sender.sendMessage(MM.deserialize("<gold>━━━━━━ <aqua>Danh Sách AFK Warps</aqua> <gold>━━━━━━"));
        warps.forEach((name, world) -> {
            String status = Bukkit.getWorld(world) != null ? "<green>✓" : "<red>✗";
            sender.sendMessage(MM.deserialize("  <aqua>" + name + " <dark_gray>→ <yellow>" + world + " " + status));
        });
        sender.sendMessage(MM.deserialize("<gold>━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"));
    }

    /**
     * With no code it shows the current language and ALL_LANGUAGES; an unsupported code instead
     * lists getSupportedLanguageList, and the two lists come from different sources.
     */
    private void handleLanguage(CommandSender sender, String[] args, ConfigManager cfg) {
        if (!sender.hasPermission("donutshard.language") && !sender.hasPermission("donutshard.admin")) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getNoPermission())); return;
        }
        if (args.length < 2) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getLanguageCurrent()));
            sender.sendMessage(MM.deserialize("<gray>Có sẵn: <white>" + String.join(", ", LanguageManager.ALL_LANGUAGES)));
            sender.sendMessage(MM.deserialize("<gray>Dùng: <yellow>/shard language <code>"));
            return;
        }
        // Codes are lowercased before the support check, so "VI" is treated as "vi".
        String langCode = args[1].toLowerCase();
        if (!lm().isLanguageSupported(langCode)) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getLanguageUnsupported(langCode)));
            sender.sendMessage(MM.deserialize("<gray>Có sẵn: <white>" + String.join(", ", lm().getSupportedLanguageList())));
            return;
        }
        // A success reply is sent only when setLanguage returns true; on false nothing is sent.
        if (lm().setLanguage(langCode)) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getLanguageChanged(langCode, lm().getLanguageDisplayName(langCode))));
        }
    }

    /**
     * Each optional line uses the same permission test as its handler, so senders see only
     * commands they can run; the balance and top lines are shown to everyone.
     */
    private void sendHelp(CommandSender sender, String label) {
        sender.sendMessage(MM.deserialize("<gold>━━━━━━ <gradient:#FFD700:#FFA500>⭐ DonutShard Help</gradient> <gold>━━━━━━"));
        sender.sendMessage(MM.deserialize("<yellow>/" + label + " balance [player]    <gray>- Xem số dư Shard"));
        sender.sendMessage(MM.deserialize("<yellow>/" + label + " top                <gray>- Bảng xếp hạng"));
        if (sender.hasPermission("donutshard.give") || sender.hasPermission("donutshard.admin"))
            sender.sendMessage(MM.deserialize("<yellow>/" + label + " give <player> <amt>  <gray>- Cho Shard"));
        if (sender.hasPermission("donutshard.take") || sender.hasPermission("donutshard.admin"))
            sender.sendMessage(MM.deserialize("<yellow>/" + label + " take <player> <amt>  <gray>- Lấy Shard"));
        if (sender.hasPermission("donutshard.set") || sender.hasPermission("donutshard.admin"))
            sender.sendMessage(MM.deserialize("<yellow>/" + label + " set <player> <amt>   <gray>- Set Shard"));
        if (sender.hasPermission("donutshard.setafkwarp") || sender.hasPermission("donutshard.admin")) {
            sender.sendMessage(MM.deserialize("<yellow>/" + label + " set-afk-warp <name>  <gray>- Đặt AFK warp"));
            sender.sendMessage(MM.deserialize("<yellow>/" + label + " remove-afk-warp <n>  <gray>- Xóa AFK warp"));
            sender.sendMessage(MM.deserialize("<yellow>/" + label + " list-afk-warp        <gray>- Liệt kê AFK warp"));
        }
        if (sender.hasPermission("donutshard.language") || sender.hasPermission("donutshard.admin"))
            sender.sendMessage(MM.deserialize("<yellow>/" + label + " language <code>      <gray>- Đổi ngôn ngữ (en/vi/zh/es/fr)"));
        if (sender.hasPermission("donutshard.reload") || sender.hasPermission("donutshard.admin"))
            sender.sendMessage(MM.deserialize("<yellow>/" + label + " reload               <gray>- Reload config"));
        sender.sendMessage(MM.deserialize("<gold>━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"));
    }

    /**
     * The number of arguments tells which word is being typed: the first gets permitted
     * subcommands, the second gets names or codes depending on the subcommand, the third gets
     * sample amounts.
     */
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                       @NotNull String alias, @NotNull String[] args) {
        List<String> out = new ArrayList<>();
        if (args.length == 1) {
            // Only primary names are suggested, so aliases such as "bal" or "add" still work but
            // never appear in completions.
            List<String> subs = new ArrayList<>(Arrays.asList("balance", "top", "help"));
            if (sender.hasPermission("donutshard.give") || sender.hasPermission("donutshard.admin"))
                subs.add("give");
            if (sender.hasPermission("donutshard.take") || sender.hasPermission("donutshard.admin"))
                subs.add("take");
            if (sender.hasPermission("donutshard.set") || sender.hasPermission("donutshard.admin"))
                subs.add("set");
            if (sender.hasPermission("donutshard.setafkwarp") || sender.hasPermission("donutshard.admin"))
                subs.addAll(Arrays.asList("set-afk-warp", "remove-afk-warp", "list-afk-warp"));
            if (sender.hasPermission("donutshard.language") || sender.hasPermission("donutshard.admin"))
                subs.add("language");
            if (sender.hasPermission("donutshard.reload") || sender.hasPermission("donutshard.admin"))
                subs.add("reload");
            // Input is lowercased and all entries in subs are lowercase, so matching by prefix
            // ignores the case typed.
            String in = args[0].toLowerCase();
            subs.stream().filter(s -> s.startsWith(in)).forEach(out::add);
        } else if (args.length == 2) {
            String sub = args[0].toLowerCase();
            String in  = args[1].toLowerCase();
            // Player suggestions come only from online players, matched case-insensitively; only
            // the primary subcommand names get them, so "bal" or "add" get none.
            if (sub.equals("give") || sub.equals("take") || sub.equals("set") || sub.equals("balance"))
                Bukkit.getOnlinePlayers().stream().map(Player::getName).filter(n -> n.toLowerCase().startsWith(in)).forEach(out::add);
            else if (sub.equals("remove-afk-warp"))
                plugin.getStorage().getAllAfkWarps().keySet().stream().filter(n -> n.startsWith(in)).forEach(out::add);
            else if (sub.equals("language") || sub.equals("lang"))
                plugin.getLanguageManager().getSupportedLanguageList().stream().filter(l -> l.startsWith(in)).forEach(out::add);
        } else if (args.length == 3) {
            // The sample amounts are added regardless of what the sender has already typed in that
            // slot.
            String sub = args[0].toLowerCase();
            if (sub.equals("give") || sub.equals("take") || sub.equals("set"))
                out.addAll(Arrays.asList("1", "10", "100", "1000", "10000"));
        }
        return out;
    }

    /**
     * Tries an exact online match, then a case-insensitive online match, then the offline cache,
     * and finally getOfflinePlayer by name; e.g. "steve" finds an online "Steve" before any
     * offline lookup.
     */
    private OfflinePlayer findPlayer(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        OfflinePlayer offline = Bukkit.getOfflinePlayerIfCached(name);
        if (offline != null) return offline;
        return Bukkit.getOfflinePlayer(name);
    }

    /**
     * Returns the parsed value if it is positive, otherwise -1; "25" gives 25, "0" gives -1, and a
     * value beyond Long.MAX_VALUE throws NumberFormatException and also gives -1.
     */
    private long parseAmount(String s) {
        try { long v = Long.parseLong(s); return v > 0 ? v : -1; }
        catch (NumberFormatException e) { return -1; }
    }
}
