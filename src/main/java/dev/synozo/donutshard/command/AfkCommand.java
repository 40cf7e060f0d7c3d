/*
 * Handles the /afk command. A player gets a fresh AfkRegionGUI built for them and opened. A
 * console or any other non-player sender only gets the prefixed player-only message. No permission
 * is checked here, and tab completion never offers anything.
 */
package dev.synozo.donutshard.command;

import dev.synozo.donutshard.DonutShard;
import dev.synozo.donutshard.gui.AfkRegionGUI;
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

public class AfkCommand implements CommandExecutor, TabCompleter {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    private final DonutShard plugin;

    public AfkCommand(DonutShard plugin) {
        this.plugin = plugin;
    }

    /**
     * Read from the plugin on each use instead of kept in a field, so a language manager replaced
     * on the plugin is picked up without rebuilding this command.
     */
    private LanguageManager lm() { return plugin.getLanguageManager(); }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                              @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MM.deserialize(lm().getPrefix() + " " + lm().getPlayerOnly()));
            // Returning true marks the command as handled, so Bukkit does not print the registered
            // usage text after the refusal.
            return true;
        }
        // The GUI registers its own listener when built; open() only shows the inventory.
        new AfkRegionGUI(plugin, player).open();
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                       @NotNull String alias, @NotNull String[] args) {
        // /afk takes no arguments.
        return new ArrayList<>();
    }
}
