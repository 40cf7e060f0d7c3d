/*
 * Wraps the DonutShard balance API for shop use, and getBalance, has, charge and refund first call
 * isAvailable, which needs both the API and the shop setting to be on. When it is off, they return
 * zero, false or nothing without touching any balance. The currency name, symbol, id and price
 * text come straight from the config manager, with no availability check.
 */
package dev.synozo.donutshard.hook;

import dev.synozo.donutshard.DonutShard;
import dev.synozo.donutshard.api.DonutShardAPI;

import org.bukkit.OfflinePlayer;

/**
 * Shop-facing access to the DonutShard currency.
 */
public class ShopHook {

    private final DonutShard plugin;

    public ShopHook(DonutShard plugin) {
        this.plugin = plugin;
    }

    public boolean isAvailable()    { return DonutShardAPI.isAvailable() && plugin.getConfigManager().isShopEnabled(); }
    public String  getCurrencyName()   { return plugin.getConfigManager().getCurrencyNameSingular(); }
    public String  getCurrencySymbol() { return plugin.getConfigManager().getCurrencySymbol(); }
    public String  getCurrencyId()     { return plugin.getConfigManager().getShopCurrencyId(); }

    public long getBalance(OfflinePlayer player) {
        if (!isAvailable()) return 0L;
        return DonutShardAPI.getBalance(player);
    }

    public boolean has(OfflinePlayer player, long amount) {
        if (!isAvailable()) return false;
        return DonutShardAPI.has(player, amount);
    }

    public boolean charge(OfflinePlayer player, long amount) {
        if (!isAvailable()) return false;
        return DonutShardAPI.take(player, amount);
    }

    /**
     * While unavailable the refund is dropped without any signal, so an amount charged before the
     * shop was switched off is not given back through this method.
     */
    public void refund(OfflinePlayer player, long amount) {
        if (!isAvailable()) return;
        DonutShardAPI.give(player, amount, "Shop Refund");
    }

    /**
     * Builds the formatted amount, one space, then the symbol. It gives text even when the shop is
     * unavailable.
     */
    public String formatPrice(long amount) {
        return plugin.getConfigManager().formatAmount(amount) + " " + plugin.getConfigManager().getCurrencySymbol();
    }
}
