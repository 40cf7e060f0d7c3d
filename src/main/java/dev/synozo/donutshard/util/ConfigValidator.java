/*
 * Checks the plugin's configuration files and reports every problem it finds through the logger.
 * validateAll resets two counters, then runs five independent checks: the main config, afk.yml,
 * the category list in shop.yml, each item file in shops/, and each language file. Every finding
 * goes through error or warn, which log one line and bump the matching counter. The summary at the
 * end is built from those counters. Nothing is thrown or changed; a bad value is only reported.
 */
package dev.synozo.donutshard.util;

import dev.synozo.donutshard.DonutShard;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.function.LongPredicate;
import java.util.function.Predicate;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;

/**
 * Kiểm tra tất cả file config.
 * Phát hiện sớm lỗi sai format, key thiếu, giá trị không hợp lệ,
 * material không tồn tại, slot trùng, enchantment không hợp lệ, v.v.
 *
 * Cấp độ: [LỖI] | [CẢNH BÁO] — cả hai chỉ được log và đếm.
 */
public class ConfigValidator {

    private final DonutShard plugin;
    private final Logger     log;
    /**
     * Both counters are reset at the start of each validateAll and raised only inside error and
     * warn, so they always describe the current run.
     */
    private int              errorCount;
    private int              warnCount;

    /** Các key bắt buộc phải có trong mỗi languages/*.yml */
    private static final List<String> REQUIRED_LANG_KEYS = Arrays.asList(
            "prefix", "no_permission", "player_only", "player_not_found",
            "invalid_amount", "not_enough_shards",
            "reload_success",
            "balance_self", "balance_other",
            "give_success", "give_receive",
            "take_success", "take_receive",
            "set_success",
            "kill_message", "kill_on_cooldown",
            "afk_enter_message", "afk_leave_message", "afk_notify_message",
            "afk_received_shard", "afk_daily_limit_reached",
            "afk_gui_title", "afk_warp_set", "afk_warp_removed",
            "afk_warp_not_found", "no_afk_warps",
            "afk_no_move", "afk_no_chat", "afk_no_item_drop",
            "afk_session_restored",
            "shop_no_permission", "shop_not_enough_shards",
            "shop_purchase_success", "shop_closed",
            "shop_click_to_view", "shop_click_to_buy",
            "shop_price", "shop_inventory_full",
            "leaderboard_title", "leaderboard_format", "leaderboard_empty",
            "currency_singular", "currency_plural", "currency_symbol",
            "language_changed", "language_unsupported", "language_current"
    );

    /**
     * Keeps the plugin's own logger so every finding appears under the plugin's name.
     */
    public ConfigValidator(DonutShard plugin) {
        this.plugin = plugin;
        this.log    = plugin.getLogger();
    }

    // =========================================================================
    // Điểm vào chính
    // =========================================================================

    public void validateAll() {
        // Without this reset, a second validateAll on the same instance would add its findings to
        // the previous totals.
        errorCount = 0;
        warnCount  = 0;

        log.info("╔══════════════════════════════════════════╗");
        log.info("  [DonutShard] Đang kiểm tra config...");
        log.info("╚══════════════════════════════════════════╝");

        // Each check reads its own file and shares only the counters, so this order affects only
        // the order of the log lines. shop.yml is checked for which category files exist, while
        // validateShopFiles checks every .yml in shops/, including files that no category names.
        validateMainConfig();
        validateAfkYml();
        validateShopYml();
        validateShopFiles();
        validateLanguageFiles();

        log.info("══════════════════════════════════════════");
        // With 2 errors and 0 warnings, only the severe line is printed; the all-valid line needs
        // both counts at zero.
        if (errorCount == 0 && warnCount == 0) {
            log.info("  ✓ Tất cả config hợp lệ!");
        } else {
            if (errorCount > 0) log.severe("  ✗ " + errorCount + " LỖI — Plugin có thể hoạt động SAI!");
            if (warnCount  > 0) log.warning("  ⚠ " + warnCount + " cảnh báo — Nên kiểm tra lại.");
        }
        log.info("══════════════════════════════════════════");
    }

    // =========================================================================
    // 1. config.yml
    // =========================================================================

    private void validateMainConfig() {
        // Uses the configuration the plugin already holds instead of reading config.yml from disk
        // again.
        FileConfiguration c = plugin.getConfig();
        String f = "config.yml";

        // The value is lowercased before the lookup, so "EN" passes. A missing language is an
        // error here, while a missing numeric key below only warns. This list must match the one
        // in validateLanguageFiles.
        requireString(f, c, "language",
                l -> Arrays.asList("vi","en","zh","es","fr").contains(l.toLowerCase()),
                "Phải là một trong: vi, en, zh, es, fr");

        requireLong(f, c, "kill-reward.shards-per-kill",
                v -> v >= 0, "Phải >= 0");

        requireInt(f, c, "kill-reward.kill-cooldown",
                v -> v >= 0, "Phải >= 0");

        // The comparison ignores case, so "sqlite" is accepted.
        requireString(f, c, "storage.type",
                v -> v.equalsIgnoreCase("YAML") || v.equalsIgnoreCase("SQLITE"),
                "Phải là YAML hoặc SQLITE");

        // A value of 0 fails, because at least one minute is required.
        requireInt(f, c, "storage.auto-save-interval",
                v -> v >= 1, "Phải >= 1 phút");

        requireInt(f, c, "leaderboard.size",
                v -> v >= 1, "Phải >= 1");
    }

    // =========================================================================
    // 2. afk.yml
    // =========================================================================

    private void validateAfkYml() {
        // afk.yml is read from disk on every call. If the file is missing, that is only a warning
        // and no other afk check runs.
        File file = new File(plugin.getDataFolder(), "afk.yml");
        if (!file.exists()) {
            warn("afk.yml", "-", "File không tồn tại, sẽ dùng giá trị mặc định khi reload.");
            return;
        }
        // A missing key falls back to -999 or -1, so an absent shards-per-minute or daily-limit is
        // reported as an error just like a negative value. An absent notify-interval gives a
        // warning.
        FileConfiguration c = YamlConfiguration.loadConfiguration(file);
        String f = "afk.yml";

        // 0 = đúng behaviour mặc định, không báo lỗi
        if (c.getLong("shards-per-minute", -999) < 0)
            error(f, "shards-per-minute", "Phải >= 0");

        // 0 = không giới hạn, không báo lỗi
        if (c.getLong("daily-limit", -999) < 0)
            error(f, "daily-limit", "Phải >= 0 (0 = không giới hạn)");

        // 0 = tắt notify, hợp lệ
        if (c.getInt("notify-interval", -1) < 0)
            warn(f, "notify-interval", "Nên >= 0 (0 = tắt thông báo)");
    }

    // =========================================================================
    // 3. shop.yml (cấu trúc categories)
    // =========================================================================

    private void validateShopYml() {
        FileConfiguration shop = plugin.getShopConfig();
        String f = "shop.yml";

        // If the shop configuration is unavailable, nothing else in shop.yml can be checked, so
        // the method stops after one error.
        if (shop == null) { error(f, "-", "Không thể đọc file!"); return; }

        ConfigurationSection cats = shop.getConfigurationSection("categories");
        if (cats == null) {
            error(f, "categories", "Thiếu section 'categories'!");
            return;
        }

        // Slot category không được trùng trong cùng GUI
        Set<Integer> usedSlots = new HashSet<>();

        // getKeys(false) returns only the direct children of categories. Each key is a category id
        // and also serves as the name of its shops/ file.
        for (String cat : cats.getKeys(false)) {
            ConfigurationSection sec = cats.getConfigurationSection(cat);
            // A category whose value is a plain value rather than a section gets an error and is
            // skipped.
            if (sec == null) { error(f, "categories." + cat, "Section rỗng!"); continue; }

            // Icon material
            String icon = sec.getString("icon", "");
            // An absent icon defaults to "", which is blank, so it is reported as an invalid
            // material.
            if (icon.isBlank() || Material.matchMaterial(icon) == null)
                error(f, "categories." + cat + ".icon",
                        "Material không hợp lệ: '" + icon + "'");

            // Slot category: 0-26 (GUI 27 ô)
            int slot = sec.getInt("slot", -1);
            // An absent slot defaults to -1 and fails the range check. Slots outside the range are
            // never added to usedSlots, so only valid slots take part in the duplicate check. For
            // example, if two categories use slot 4, only the second one is flagged.
            if (slot < 0 || slot >= 27)
                error(f, "categories." + cat + ".slot",
                        "Phải 0-26 (GUI 27 ô), hiện là: " + slot);
            else if (!usedSlots.add(slot))
                error(f, "categories." + cat + ".slot",
                        "Slot " + slot + " trùng với category khác!");

            // Tên hiển thị
            String name = sec.getString("name", "");
            // A missing display name is only a warning.
            if (name.isBlank())
                warn(f, "categories." + cat + ".name", "Thiếu tên hiển thị");

            // File shops/<cat>.yml phải tồn tại
            File catFile = new File(plugin.getDataFolder(), "shops/" + cat + ".yml");
            // The key is used as-is in the path, so a category "Ores" needs the file
            // shops/Ores.yml.
            if (!catFile.exists())
                error(f, "categories." + cat, "Không tìm thấy file shops/" + cat + ".yml!");
        }
    }

    // =========================================================================
    // 4. shops/*.yml
    // =========================================================================

    private void validateShopFiles() {
        File shopsDir = new File(plugin.getDataFolder(), "shops");
        // A missing folder, or a folder with no .yml files, is a warning and ends this check.
        if (!shopsDir.exists()) {
            warn("shops/", "-", "Thư mục shops/ chưa tồn tại.");
            return;
        }
        File[] files = shopsDir.listFiles((d, n) -> n.endsWith(".yml"));
        // listFiles returns null when the path is not a readable directory.
        if (files == null || files.length == 0) {
            warn("shops/", "-", "Không có file nào trong thư mục shops/.");
            return;
        }

        for (File file : files) {
            String f = "shops/" + file.getName();
            // If a file fails to parse, the loader returns an empty configuration, so the file
            // ends up in the no-items warning below.
            FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
            // Only list entries that are maps are returned. An items value written as a single
            // map, with no '-' entries, comes back empty.
            List<Map<?, ?>> items = cfg.getMapList("items");

            if (items.isEmpty()) {
                warn(f, "items", "Không có item nào. Kiểm tra dấu '-' list format.");
                continue;
            }

            // Slot item không được trùng trong cùng file (GUI shop 54 ô)
            Set<Integer> usedSlots = new HashSet<>();
            // Item numbers in messages start at 1, so the first entry is reported as items[1].
            int idx = 0;

            for (Map<?, ?> item : items) {
                idx++;
                String ctx = "items[" + idx + "]";

                // id — bắt buộc
                String id = str(item, "id");
                // Without an id, the rest of the item is not checked, so its slot is not reserved
                // for the duplicate check.
                if (id == null || id.isBlank()) {
                    error(f, ctx + ".id", "Thiếu trường 'id' (bắt buộc)");
                    continue;
                }

                // Material hợp lệ
                Material mat = Material.matchMaterial(id);
                // An unknown material is reported, but the remaining fields are still checked.
                if (mat == null)
                    error(f, ctx + ".id",
                            "Material không hợp lệ: '" + id + "' (phải VIẾT HOA)");

                // price > 0
                int price = num(item, "price");
                // num returns -1 for a missing or non-numeric price, so those cases also fail
                // here. A price of 0.5 becomes 0 and fails; "10" passes.
                if (price <= 0)
                    error(f, ctx + ".price", "Giá phải > 0, hiện là: " + price);

                // Slot item: 0-53 (GUI 54 ô)
                int slot = num(item, "slot");
                // Same range-then-duplicate logic as for categories, but for a 54-slot GUI, and
                // only within one file.
                if (slot < 0 || slot >= 54)
                    error(f, ctx + ".slot", "Phải 0-53 (GUI 54 ô), hiện là: " + slot);
                else if (!usedSlots.add(slot))
                    error(f, ctx + ".slot",
                            "Slot " + slot + " trùng với item khác cùng file!");

                // name (nên có, không bắt buộc)
                if (str(item, "name") == null)
                    warn(f, ctx + ".name", "Thiếu 'name', sẽ dùng ID làm tên.");

                // SPAWNER → spawnertype
                if ("SPAWNER".equalsIgnoreCase(id)) {
                    // Only items whose id is SPAWNER, in any case, are checked here. The type is
                    // uppercased first, so "zombie" is read as ZOMBIE.
                    String st = str(item, "spawnertype");
                    if (st == null || st.isBlank()) {
                        warn(f, ctx + ".spawnertype",
                                "SPAWNER không có 'spawnertype' → spawner trống.");
                    } else {
                        try { EntityType.valueOf(st.toUpperCase()); }
                        catch (IllegalArgumentException e) {
                            error(f, ctx + ".spawnertype",
                                    "EntityType không hợp lệ: '" + st + "'");
                        }
                    }
                }

                // custom-model-data — số nguyên
                Object cmd = item.get("custom-model-data");
                // The value is parsed from its text form, so 12 and "12" pass, but 12.0 fails
                // because its text is "12.0".
                if (cmd != null) {
                    try { Integer.parseInt(cmd.toString()); }
                    catch (NumberFormatException e) {
                        error(f, ctx + ".custom-model-data",
                                "Phải là số nguyên, hiện là: '" + cmd + "'");
                    }
                }

                // quantity 1-64
                Object qty = item.get("quantity");
                // A number outside 1-64, such as 0, is only a warning; a value that is not a
                // number is an error.
                if (qty != null) {
                    try {
                        int q = Integer.parseInt(qty.toString());
                        if (q < 1 || q > 64)
                            warn(f, ctx + ".quantity", "Nên 1-64, hiện là: " + q);
                    } catch (NumberFormatException e) {
                        error(f, ctx + ".quantity", "Phải là số nguyên 1-64");
                    }
                }

                // enchantments
                Object enchObj = item.get("enchantments");
                // Enchantments are checked only when the value is a list; any other shape is
                // silently ignored.
                if (enchObj instanceof List<?> enchList) {
                    int ei = 0;
                    for (Object ench : enchList) {
                        ei++;
                        // Each entry must be a map; other entries get an error and are skipped.
                        if (!(ench instanceof Map<?, ?> em)) {
                            error(f, ctx + ".enchantments[" + ei + "]",
                                    "Phải là map có 'type' và 'level'");
                            continue;
                        }
                        String type = str(em, "type");
                        if (type == null || type.isBlank()) {
                            error(f, ctx + ".enchantments[" + ei + "].type",
                                    "Thiếu trường 'type'");
                            continue;
                        }
                        // Kiểm tra enchantment có tồn tại trên server (không throw exception)
                        NamespacedKey key = NamespacedKey.fromString(type.toLowerCase());
                        Enchantment enchantment = key == null ? null : Registry.ENCHANTMENT.get(key);
                        if (enchantment == null)
                            warn(f, ctx + ".enchantments[" + ei + "].type",
                                    "'" + type + "' có thể không hợp lệ trên server này.");
                        // A missing or non-numeric level becomes -1 through num and gets a
                        // warning.
                        int level = num(em, "level");
                        if (level < 1)
                            warn(f, ctx + ".enchantments[" + ei + "].level",
                                    "Level nên >= 1");
                    }
                }
            }
        }
    }

    // =========================================================================
    // 5. languages/*.yml
    // =========================================================================

    private void validateLanguageFiles() {
        // This list must stay the same as the accepted values for language in validateMainConfig.
        String[] langs = {"vi", "en", "zh", "es", "fr"};
        for (String lang : langs) {
            File f = new File(plugin.getDataFolder(), "languages/" + lang + ".yml");
            String fname = "languages/" + lang + ".yml";

            if (!f.exists()) {
                warn(fname, "-", "File không tồn tại!");
                continue;
            }

            FileConfiguration cfg = YamlConfiguration.loadConfiguration(f);
            List<String> missing = new ArrayList<>();
            // All missing keys in a file are collected into one warning, so 3 missing keys add 1
            // to warnCount, not 3.
            for (String key : REQUIRED_LANG_KEYS)
                if (!cfg.contains(key)) missing.add(key);

            if (!missing.isEmpty())
                warn(fname, "missing-keys",
                        "Thiếu " + missing.size() + " key: " + missing);
        }
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    private void requireString(String f, FileConfiguration c,
                               String k, Predicate<String> ok, String hint) {
        String v = c.getString(k);
        // An absent key is an error and skips the value test. A present value that fails the test
        // is also an error.
        if (v == null)               { error(f, k, "Thiếu key (bắt buộc). " + hint); return; }
        if (!ok.test(v))             error(f, k, "Giá trị không hợp lệ: '" + v + "'. " + hint);
    }

    private void requireInt(String f, FileConfiguration c,
                            String k, IntPredicate ok, String hint) {
        // An absent key is only a warning. A value that is not a number reads as 0, so "abc" fails
        // storage.auto-save-interval (needs 1 or more) but passes kill-reward.kill-cooldown (needs
        // 0 or more).
        if (!c.contains(k)) { warn(f, k, "Thiếu key, dùng default. " + hint); return; }
        int v = c.getInt(k);
        if (!ok.test(v))    error(f, k, "Giá trị không hợp lệ: " + v + ". " + hint);
    }

    private void requireLong(String f, FileConfiguration c,
                             String k, LongPredicate ok, String hint) {
        // Same rules as requireInt, using long values for settings that can exceed the int range.
        if (!c.contains(k)) { warn(f, k, "Thiếu key, dùng default. " + hint); return; }
        long v = c.getLong(k);
        if (!ok.test(v))    error(f, k, "Giá trị không hợp lệ: " + v + ". " + hint);
    }

    /**
     * This is the only place errorCount increases.
     */
    private void error(String file, String key, String msg) {
        errorCount++;
        log.severe("  ✗ [" + file + "] " + key + " → " + msg);
    }

    /**
     * This is the only place warnCount increases.
     */
    private void warn(String file, String key, String msg) {
        warnCount++;
        log.warning("  ⚠ [" + file + "] " + key + " → " + msg);
    }

    /**
     * Any non-null value is turned into text, so numbers come back as strings; an absent key or an
     * explicit null gives null.
     */
    private static String str(Map<?, ?> m, String k) {
        Object v = m.get(k);
        return v != null ? v.toString() : null;
    }

    /**
     * Numbers are cut down to int, so 2.9 becomes 2. Strings are trimmed and parsed, so " 5 "
     * becomes 5. Anything else gives -1, which every caller treats as invalid, even though a real
     * -1 looks the same.
     */
    private static int num(Map<?, ?> m, String k) {
        Object v = m.get(k);
        if (v instanceof Number n) return n.intValue();
        if (v instanceof String s) {
            try { return Integer.parseInt(s.trim()); }
            catch (NumberFormatException ignored) {}
        }
        return -1;
    }
}
