/*
 * Reads the plugin's config file into cached fields and hands them out through plain getters. The
 * constructor calls reload once, so every getter already has a value once the object exists. Each
 * later call to reload re-reads the file and overwrites every field, so callers see new values on
 * their next getter call. Each key has an in-code default that is used when the key is absent.
 * Values are not range-checked here, so zero or negative numbers are stored as read.
 */
package dev.synozo.donutshard.manager;

import dev.synozo.donutshard.DonutShard;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    /**
     * The plugin supplies the configuration; reload reaches the file only through it.
     */
    private final DonutShard plugin;

    private String currencyNameSingular;
    private String currencyNamePlural;
    private String currencySymbol;
    private DecimalFormat decimalFormat;

    // Kill reward
    private boolean killRewardEnabled;
    private long shardsPerKill;
    private boolean notifyKiller;
    private String killMessage;
    private int killCooldown;
    private boolean ignoreAfkVictims;
    private boolean killBonusEnabled;
    private long killBonusThreshold;
    private double killBonusMultiplier;

    // AFK
    private boolean afkEnabled;
    private long shardsPerMinute;
    private String afkGuiTitle;
    private long afkDailyLimit;
    private boolean afkParticles;
    private String afkEnterMessage;
    private String afkLeaveMessage;
    private int afkNotifyInterval;
    private String afkNotifyMessage;

    // Storage
    private int autoSaveInterval;

    // Leaderboard
    private int leaderboardSize;

    // Shop
    private boolean shopEnabled;
    private String shopCurrencyId;

    /**
     * Loading happens in the constructor, so the plugin's config must be readable when this object
     * is built.
     */
    public ConfigManager(DonutShard plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * reloadConfig runs before getConfig so that the freshly read file is used rather than the
     * copy already cached in memory. Fields are assigned one by one, so a getter called from
     * another thread during a reload could see a mix of old and new values.
     */
    public void reload() {
        plugin.reloadConfig();
        FileConfiguration c = plugin.getConfig();

        // Currency
        currencyNameSingular = c.getString("currency.name-singular", "Shard");
        currencyNamePlural   = c.getString("currency.name-plural", "Shards");
        currencySymbol       = c.getString("currency.symbol", "⭐");
        String fmt = c.getString("currency.format", "#,###");
        // The DecimalFormat constructor throws on a pattern it cannot parse. When that happens,
        // the catch falls back to the default pattern, so decimalFormat is never left unset after
        // reload.
        try {
            // US symbols keep the grouping separator a comma whatever the server locale is. With
            // the default pattern, 1234567 formats as "1,234,567".
            decimalFormat = new DecimalFormat(fmt, DecimalFormatSymbols.getInstance(Locale.US));
        } catch (Exception e) {
            decimalFormat = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));
        }

        // Kill reward
        killRewardEnabled    = c.getBoolean("kill-reward.enabled", true);
        // getLong and getInt fall back to the given default when the key is missing or is not a
        // number.
        shardsPerKill        = c.getLong("kill-reward.shards-per-kill", 10);
        notifyKiller         = c.getBoolean("kill-reward.notify-killer", true);
        killMessage          = c.getString("kill-reward.message", "<gold>+%amount% ⭐ Shard <gray>từ việc kill <yellow>%victim%");
        killCooldown         = c.getInt("kill-reward.kill-cooldown", 30);
        ignoreAfkVictims     = c.getBoolean("kill-reward.ignore-afk-victims", false);
        // The bonus settings sit under a nested section, so the full dotted path is needed to
        // reach them.
        killBonusEnabled     = c.getBoolean("kill-reward.bonus-multiplier.enabled", false);
        killBonusThreshold   = c.getLong("kill-reward.bonus-multiplier.threshold", 1000);
        // The multiplier is read as a double, so fractional values such as 1.5 are kept. Any
        // conversion back to whole shards is left to the caller.
        killBonusMultiplier  = c.getDouble("kill-reward.bonus-multiplier.multiplier", 1.5);

        // AFK
        afkEnabled           = c.getBoolean("afk.enabled", true);
        shardsPerMinute      = c.getLong("afk.shards-per-minute", 1);
        afkGuiTitle          = c.getString("afk.gui-title", "<dark_gray>🌙 Chọn Vùng AFK");
        afkDailyLimit        = c.getLong("afk.daily-limit", 0);
        afkParticles         = c.getBoolean("afk.particles", true);
        afkEnterMessage      = c.getString("afk.enter-message", "<green>✓ <gray>Bạn đã vào vùng AFK <aqua>%warp%<gray>. Nhận <gold>%rate% ⭐ Shard/phút<gray>!");
        afkLeaveMessage      = c.getString("afk.leave-message", "<yellow>↩ <gray>Bạn đã rời vùng AFK. Tổng kiếm được: <gold>%earned% ⭐ Shard");
        afkNotifyInterval    = c.getInt("afk.notify-interval", 5);
        afkNotifyMessage     = c.getString("afk.notify-message", "<gray>⭐ AFK: <gold>+%earned% Shard <gray>trong <aqua>%time%");

        // Storage
        autoSaveInterval     = c.getInt("storage.auto-save-interval", 5);

        // Leaderboard
        leaderboardSize      = c.getInt("leaderboard.size", 10);

        // Shop
        shopEnabled          = c.getBoolean("shop.enabled", true);
        shopCurrencyId       = c.getString("shop.currency-id", "shard");
    }

    /**
     * Uses the pattern chosen in reload. With the default "#,###", 1500 becomes "1,500", and a
     * format set in config changes every amount this returns.
     */
    public String formatAmount(long amount) { return decimalFormat.format(amount); }

    public String getCurrencyNameSingular() { return currencyNameSingular; }
    public String getCurrencyNamePlural()   { return currencyNamePlural; }
    public String getCurrencySymbol()       { return currencySymbol; }

    public boolean isKillRewardEnabled()    { return killRewardEnabled; }
    public long    getShardsPerKill()       { return shardsPerKill; }
    public boolean isNotifyKiller()         { return notifyKiller; }
    public String  getKillMessage()         { return killMessage; }
    public int     getKillCooldown()        { return killCooldown; }
    public boolean isIgnoreAfkVictims()     { return ignoreAfkVictims; }
    public boolean isKillBonusEnabled()     { return killBonusEnabled; }
    public long    getKillBonusThreshold()  { return killBonusThreshold; }
    public double  getKillBonusMultiplier() { return killBonusMultiplier; }

    public boolean isAfkEnabled()           { return afkEnabled; }
    public long    getShardsPerMinute()     { return shardsPerMinute; }
    public String  getAfkGuiTitle()         { return afkGuiTitle; }
    public long    getAfkDailyLimit()       { return afkDailyLimit; }

    public boolean isAfkParticles()         { return afkParticles; }
    public String  getAfkEnterMessage()     { return afkEnterMessage; }
    public String  getAfkLeaveMessage()     { return afkLeaveMessage; }
    public int     getAfkNotifyInterval()   { return afkNotifyInterval; }
    public String  getAfkNotifyMessage()    { return afkNotifyMessage; }

    public int getAutoSaveInterval()        { return autoSaveInterval; }
    public int getLeaderboardSize()         { return leaderboardSize; }

    public boolean isShopEnabled()          { return shopEnabled; }
    public String  getShopCurrencyId()      { return shopCurrencyId; }
}
