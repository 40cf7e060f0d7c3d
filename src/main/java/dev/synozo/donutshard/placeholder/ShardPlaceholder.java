/*
 * Serves PlaceholderAPI placeholders under the donutshard identifier by mapping the text after
 * that prefix to values from the plugin's shard, config and AFK managers. onRequest tests each
 * known name in turn and returns at the first match; player-specific names fall back to a fixed
 * default when no player is given, and an unknown name returns null.
 */
package dev.synozo.donutshard.placeholder;

import dev.synozo.donutshard.DonutShard;
import dev.synozo.donutshard.manager.AfkManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShardPlaceholder extends PlaceholderExpansion {

    private final DonutShard plugin;

    public ShardPlaceholder(DonutShard plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() { return "donutshard"; }

    @Override
    public @NotNull String getAuthor() { return "shardauthor"; }

    @Override
    public @NotNull String getVersion() { return plugin.getDescription().getVersion(); }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override
    public boolean persist() { return true; }

    @Override
    public boolean canRegister() { return true; }

    @Override
    public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) {
        // %donutshard_balance%
        if (params.equalsIgnoreCase("balance")) {
            if (player == null) return "0";
            long bal = plugin.getShardManager().getBalance(player.getUniqueId());
            // Goes through the config manager's formatting; balance_raw below returns the plain
            // number instead.
            return plugin.getConfigManager().formatAmount(bal);
        }

        // %donutshard_balance_raw%
        if (params.equalsIgnoreCase("balance_raw")) {
            if (player == null) return "0";
            return String.valueOf(plugin.getShardManager().getBalance(player.getUniqueId()));
        }

        // %donutshard_rank%
        if (params.equalsIgnoreCase("rank")) {
            if (player == null) return "-";
            // Ranks come from ShardManager's cache, which is rebuilt at most once per 60 seconds,
            // so a changed balance can show its old rank until then; -1 means no stored balance
            // and is shown as "-".
            int rank = plugin.getShardManager().getRank(player.getUniqueId());
            return rank == -1 ? "-" : String.valueOf(rank);
        }

        // %donutshard_top_name_N%
        if (params.toLowerCase().startsWith("top_name_")) {
            // The prefix test lowercases but the substring cuts the original text; both have the
            // same length, so the cut point matches, and a suffix such as "abc" reaches the catch
            // below.
            String numStr = params.substring("top_name_".length());
            try {
                int n = Integer.parseInt(numStr);
                if (n < 1) return "N/A";
                // Asking for exactly n entries makes the nth player the last key of the
                // highest-first ordered map.
                Map<UUID, Long> top = plugin.getShardManager().getTopBalances(n);
                List<UUID> uuids = top.keySet().stream().toList();
                // Fewer stored players than n, for example top_name_5 with three balances, yields
                // N/A.
                if (n > uuids.size()) return "N/A";
                UUID uuid = uuids.get(n - 1);
                OfflinePlayer offP = plugin.getServer().getOfflinePlayer(uuid);
                // A player with no known name is shown by the first eight characters of their
                // UUID.
                return offP.getName() != null ? offP.getName() : uuid.toString().substring(0, 8);
            } catch (NumberFormatException e) {
                return "N/A";
            }
        }

        // %donutshard_top_balance_N%
        if (params.toLowerCase().startsWith("top_balance_")) {
            String numStr = params.substring("top_balance_".length());
            try {
                int n = Integer.parseInt(numStr);
                if (n < 1) return "0";
                Map<UUID, Long> top = plugin.getShardManager().getTopBalances(n);
                List<Long> values = top.values().stream().toList();
                // Same position logic as top_name, but an out-of-range, non-positive or
                // non-numeric position yields "0" instead of "N/A".
                if (n > values.size()) return "0";
                return plugin.getConfigManager().formatAmount(values.get(n - 1));
            } catch (NumberFormatException e) {
                return "0";
            }
        }

        // %donutshard_is_afk%
        if (params.equalsIgnoreCase("is_afk")) {
            if (player == null) return "false";
            return String.valueOf(plugin.getAfkManager().isAfk(player.getUniqueId()));
        }

        // %donutshard_afk_warp%
        if (params.equalsIgnoreCase("afk_warp")) {
            if (player == null) return "none";
            // A null session leaves this and the earned and time placeholders on their defaults of
            // "none", "0" and "0p".
            AfkManager.AfkSession session = plugin.getAfkManager().getSession(player.getUniqueId());
            return session != null ? session.getWarpName() : "none";
        }

        // %donutshard_afk_earned%
        if (params.equalsIgnoreCase("afk_earned")) {
            if (player == null) return "0";
            AfkManager.AfkSession session = plugin.getAfkManager().getSession(player.getUniqueId());
            return session != null ? String.valueOf(session.getTotalEarned()) : "0";
        }

        // %donutshard_afk_time%
        if (params.equalsIgnoreCase("afk_time")) {
            if (player == null) return "0p";
            AfkManager.AfkSession session = plugin.getAfkManager().getSession(player.getUniqueId());
            return session != null ? session.getFormattedTime() : "0p";
        }

        // %donutshard_currency_name%
        if (params.equalsIgnoreCase("currency_name")) {
            return plugin.getConfigManager().getCurrencyNameSingular();
        }

        // %donutshard_currency_symbol%
        if (params.equalsIgnoreCase("currency_symbol")) {
            return plugin.getConfigManager().getCurrencySymbol();
        }

        // %donutshard_total_supply%
        if (params.equalsIgnoreCase("total_supply")) {
            // Each request sums every stored balance through the storage layer; unlike the
            // leaderboard, this total is not cached.
            return plugin.getConfigManager().formatAmount(plugin.getShardManager().getTotalSupply());
        }

        // %donutshard_total_players%
        if (params.equalsIgnoreCase("total_players")) {
            // Likewise counts all stored balances on every request.
            return String.valueOf(plugin.getShardManager().getTotalPlayers());
        }

        // Null tells PlaceholderAPI that this expansion has no placeholder of that name.
        return null;
    }
}
