/*
 * Loads one YAML message file per built-in language code from the plugin's languages folder, picks
 * the active code from the plugin config, and serves message strings from that file with %name%
 * tokens filled in. The constructor and reload run the same load, which rebuilds the map from disk
 * and re-resolves the active code, so the map and currentLanguage change together. setLanguage
 * switches only among codes whose file was loaded and writes the choice back to the config. The
 * many accessor methods are thin wrappers that pair a message key with its token names.
 */
package dev.synozo.donutshard.manager;

import dev.synozo.donutshard.DonutShard;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LanguageManager {

    private final DonutShard plugin;
    /**
     * Holds only the languages whose file existed at load time, keyed by code in ALL_LANGUAGES
     * order; it is what decides whether a code counts as supported.
     */
    private final Map<String, FileConfiguration> languages = new LinkedHashMap<>();
    /**
     * Set only by loadLanguages or setLanguage, and always one of the codes in ALL_LANGUAGES.
     */
    private String currentLanguage;

    // Built-in language codes
    public static final String ENGLISH  = "en";
    public static final String VIETNAMESE = "vi";
    public static final String CHINESE  = "zh";
    public static final String SPANISH  = "es";
    public static final String FRENCH   = "fr";

    /**
     * The loader looks only for these codes, so a file for any other code is never loaded even if
     * it exists.
     */
    public static final List<String> ALL_LANGUAGES = Collections.unmodifiableList(
            Arrays.asList(ENGLISH, VIETNAMESE, CHINESE, SPANISH, FRENCH)
    );

    public LanguageManager(DonutShard plugin) {
        this.plugin = plugin;
        // Loading here means getMessage works as soon as the object exists.
        loadLanguages();
    }

    // ── Internal ───────────────────────────────────────────────────────────────

    private void loadLanguages() {
        // Clearing first drops a file deleted since the last load instead of keeping its old
        // contents.
        languages.clear();
        for (String lang : ALL_LANGUAGES) {
            File f = new File(plugin.getDataFolder(), "languages/" + lang + ".yml");
            // A missing file is only logged; its code is left out of the map, which also makes
            // setLanguage reject it.
            if (f.exists()) {
                languages.put(lang, YamlConfiguration.loadConfiguration(f));
                plugin.getLogger().info("[DonutShard] Loaded language: " + lang);
            } else {
                plugin.getLogger().warning("[DonutShard] Language file missing: languages/" + lang + ".yml");
            }
        }
        // Defaults to vi when the key is absent and lowercases the value, so "EN" in the config
        // matches the en file.
        currentLanguage = plugin.getConfig().getString("language", VIETNAMESE).toLowerCase();
        // If the configured code has no loaded file, the code falls back to vi; if vi's file is
        // also missing, currentLanguage is still vi and every getMessage call returns the
        // missing-file text.
        if (!languages.containsKey(currentLanguage)) {
            plugin.getLogger().warning("[DonutShard] Language '" + currentLanguage
                    + "' không tìm thấy, fallback " + VIETNAMESE);
            currentLanguage = VIETNAMESE;
        }
        plugin.getLogger().info("[DonutShard] Active language: " + currentLanguage);
    }

    /** Reloads language files. */
    public void reload() {
        // Because setLanguage stores its choice in the config, a reload resolves to that same code
        // as long as its file still exists.
        loadLanguages();
    }

    // ── Language management ────────────────────────────────────────────────────

    /**
     * Changes the active language, updates config.yml, and returns {@code false}
     * if the requested language is not supported.
     *
     * @param language language code e.g. {@code "vi"}
     */
    public boolean setLanguage(String language) {
        if (language == null) return false;
        // Normalises case and surrounding spaces, so " VI " selects vi; isLanguageSupported
        // lowercases but does not trim.
        String lang = language.toLowerCase().trim();
        // Supported means a file was loaded, not merely that the code is listed, so en is rejected
        // here when en.yml is missing.
        if (!isLanguageSupported(lang)) return false;
        this.currentLanguage = lang;
        plugin.getConfig().set("language", lang);
        // Persisting the config keeps the choice across restarts as well as reloads.
        plugin.saveConfig();
        plugin.getLogger().info("[DonutShard] Language changed to: " + lang);
        return true;
    }

    /**
     * Returns the currently active language code.
     * e.g. {@code "vi"}, {@code "zh"}.
     */
    public String getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * Checks if a language code is supported.
     *
     * @param language language code
     */
    public boolean isLanguageSupported(String language) {
        return language != null && languages.containsKey(language.toLowerCase());
    }

    /**
     * Returns all supported language codes.
     */
    public List<String> getSupportedLanguageList() {
        // Copies the key set, so the returned list does not change when a later reload rebuilds
        // the map; codes whose file is missing are not included.
        return Collections.unmodifiableList(new ArrayList<>(languages.keySet()));
    }

    /**
     * Returns the display name of a language code.
     *
     * @param language language code
     */
    public String getLanguageDisplayName(String language) {
        if (language == null) return "Unknown";
        // Matching ignores case; an unknown code such as "de" is shown upper-cased as "DE".
        return switch (language.toLowerCase()) {
            case "en" -> "English";
            case "vi" -> "Tiếng Việt";
            case "zh" -> "中文";
            case "es" -> "Español";
            case "fr" -> "Français";
            default   -> language.toUpperCase();
        };
    }

    // ── Message accessors ──────────────────────────────────────────────────────

    public String getMessage(String key) {
        // Reads whichever file is active at call time, so a setLanguage call takes effect on the
        // very next message.
        FileConfiguration config = languages.get(currentLanguage);
        // Reached when the active code has no loaded file, as in the vi fallback with vi.yml
        // absent.
        if (config == null) return "<red>Missing lang file";
        String msg = config.getString(key);
        // A missing key yields visible text naming the key rather than null, so callers never need
        // a null check.
        return msg != null ? msg : "<red>Missing: " + key;
    }

    public String getMessage(String key, String... replacements) {
        String msg = getMessage(key);
        // Replacements come as name/value pairs and the bound i + 1 < length ignores a trailing
        // unpaired name; for the text "%player% has %balance%" with "player","A","balance","10"
        // the loop runs at i = 0 and 2 and returns "A has 10".
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            // A pair with a null name or value is skipped, leaving its %name% token in the text.
            if (replacements[i] == null || replacements[i + 1] == null) continue;
            // Pairs are applied in order to the already-replaced text, so a value that itself
            // contains a later token such as %balance% is replaced again by that later pair.
            msg = msg.replace("%" + replacements[i] + "%", replacements[i + 1]);
        }
        return msg;
    }

    /**
     * Each accessor passes its key and, if it has parameters, the token names in the same order as
     * its parameters; a token in a YAML file must use exactly these names or it stays unreplaced.
     */
    public String getPrefix()                              { return getMessage("prefix"); }
    public String getNoPermission()                        { return getMessage("no_permission"); }
    public String getPlayerOnly()                          { return getMessage("player_only"); }
    public String getPlayerNotFound(String p)              { return getMessage("player_not_found", "player", p); }
    public String getInvalidAmount()                       { return getMessage("invalid_amount"); }
    public String getReloadSuccess()                       { return getMessage("reload_success"); }
    public String getBalanceSelf(String b)                 { return getMessage("balance_self", "balance", b); }
    public String getBalanceOther(String p, String b)      { return getMessage("balance_other", "player", p, "balance", b); }
    public String getGiveSuccess(String p, String a, String b) {
        return getMessage("give_success", "player", p, "amount", a, "balance", b);
    }
    public String getGiveReceive(String a, String s)       { return getMessage("give_receive", "amount", a, "sender", s); }
    public String getTakeSuccess(String p, String a, String b) {
        return getMessage("take_success", "player", p, "amount", a, "balance", b);
    }
    public String getTakeReceive(String a, String s)       { return getMessage("take_receive", "amount", a, "sender", s); }
    public String getSetSuccess(String p, String a)        { return getMessage("set_success", "player", p, "amount", a); }
    public String getNotEnoughShards(String a, String b)   { return getMessage("not_enough_shards", "amount", a, "balance", b); }
    public String getKillMessage(String a, String v)       { return getMessage("kill_message", "amount", a, "victim", v); }
    public String getAfkEnterMessage(String w, String r)   { return getMessage("afk_enter_message", "warp", w, "rate", r); }
    public String getAfkLeaveMessage(String e)             { return getMessage("afk_leave_message", "earned", e); }
    public String getAfkNotifyMessage(String e, String t)  { return getMessage("afk_notify_message", "earned", e, "time", t); }
    public String getAfkDailyLimitReached(String l)        { return getMessage("afk_daily_limit_reached", "limit", l); }
    public String getAfkGuiTitle()                         { return getMessage("afk_gui_title"); }
    public String getAfkWarpSet(String w, String world)    { return getMessage("afk_warp_set", "warp", w, "world", world); }
    public String getAfkWarpRemoved(String w)              { return getMessage("afk_warp_removed", "warp", w); }
    public String getAfkWarpNotFound(String w)             { return getMessage("afk_warp_not_found", "warp", w); }
    public String getNoAfkWarps()                          { return getMessage("no_afk_warps"); }
    public String getShopTitle()                           { return getMessage("shop_title"); }
    public String getShopNoPermission()                    { return getMessage("shop_no_permission"); }
    public String getShopNotEnoughShards(String n)         { return getMessage("shop_not_enough_shards", "needed", n); }
    public String getShopPurchaseSuccess(String i, String p) {
        return getMessage("shop_purchase_success", "item", i, "price", p);
    }
    public String getShopClosed()                          { return getMessage("shop_closed"); }
    public String getShopClickToView()                     { return getMessage("shop_click_to_view"); }
    public String getShopClickToBuy()                      { return getMessage("shop_click_to_buy"); }
    public String getShopPrice(String p)                   { return getMessage("shop_price", "price", p); }
    /**
     * The int is turned into text with String.valueOf first, since getMessage takes only strings.
     */
    public String getLeaderboardTitle(int s)               { return getMessage("leaderboard_title", "size", String.valueOf(s)); }
    public String getLeaderboardFormat(int r, String p, String b) {
        return getMessage("leaderboard_format", "rank", String.valueOf(r), "player", p, "balance", b);
    }
    public String getLeaderboardEmpty()                    { return getMessage("leaderboard_empty"); }
    public String getCurrencySingular()                    { return getMessage("currency_singular"); }
    public String getCurrencyPlural()                      { return getMessage("currency_plural"); }
    public String getCurrencySymbol()                      { return getMessage("currency_symbol"); }
    public String getShopInventoryFull()                   { return getMessage("shop_inventory_full"); }
    public String getKillOnCooldown(String p, String s)    { return getMessage("kill_on_cooldown", "player", p, "seconds", s); }

    public String getLanguageChanged(String lang, String display) {
        return getMessage("language_changed", "language", lang, "display", display);
    }

    public String getLanguageUnsupported(String lang) {
        return getMessage("language_unsupported", "language", lang);
    }

    public String getLanguageCurrent() {
        // Fills both tokens from the active code, so zh gives language zh and display 中文.
        return getMessage("language_current", "language", currentLanguage,
                "display", getLanguageDisplayName(currentLanguage));
    }
}
