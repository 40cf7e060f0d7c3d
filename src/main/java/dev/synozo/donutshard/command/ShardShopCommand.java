/*
 * Opens the shard shop for a player after three checks, made in this order. The sender must be a
 * player, must hold donutshard.shop or donutshard.admin, and the shop must be enabled in the main
 * config. Each failure sends its own prefixed message and stops there. The created GUI object is
 * not kept by this command.
 */
package dev.synozo.donutshard.command;

import dev.synozo.donutshard.DonutShard;
import dev.synozo.donutshard.gui.ShardShopGUI;
import dev.synozo.donutshard.manager.LanguageManager;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ShardShopCommand implements CommandExecutor, TabCompleter {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    private final DonutShard plugin;

    public ShardShopCommand(DonutShard plugin) {
        this.plugin = plugin;
    }

    private LanguageManager lm() { return plugin.getLanguageManager(); }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                              @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getPlayerOnly()));
            return true;
        }
        // Either permission is enough, so an admin can open the shop without holding
        // donutshard.shop itself.
        if (!sender.hasPermission("donutshard.shop") && !sender.hasPermission("donutshard.admin")) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getShopNoPermission()));
            return true;
        }
        // Asked on every use, so a changed enabled setting applies to the next command once the
        // config manager holds it.
        if (!plugin.getConfigManager().isShopEnabled()) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getShopClosed()));
            return true;
        }
        // The GUI registers its listener and opens itself in its constructor.
        new ShardShopGUI(plugin, player);
        // Every path returns true, so Bukkit never prints the usage text after these replies.
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                       @NotNull String alias, @NotNull String[] args) {
        // /shardshop takes no arguments.
        return new ArrayList<>();
    }
}
