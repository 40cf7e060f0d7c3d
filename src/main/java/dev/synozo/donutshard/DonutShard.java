/*
 * Starts the plugin and shuts it down. On enable it extracts the default config, shop and language
 * files and validates them. It then opens the chosen storage, builds the managers around it and
 * publishes the API provider. After that it registers the listeners and commands and starts the
 * AFK ticker and a periodic async save. Shop data is held twice: the single shop.yml and a
 * per-category map filled from the shops folder. onDisable works in reverse: it stops AFK, saves
 * and closes storage, clears the provider and cancels scheduled tasks.
 */
package dev.synozo.donutshard;

import dev.synozo.donutshard.api.DonutShardAPI;
import dev.synozo.donutshard.api.DonutShardProvider;
import dev.synozo.donutshard.command.AfkCommand;
import dev.synozo.donutshard.command.AfkSettingCommand;
import dev.synozo.donutshard.command.DonutShardCommand;
import dev.synozo.donutshard.command.ShardShopCommand;
import dev.synozo.donutshard.listener.AfkProtectionListener;
import dev.synozo.donutshard.listener.AfkWarpZoneListener;
import dev.synozo.donutshard.listener.EntityDeathListener;
import dev.synozo.donutshard.listener.PlayerListener;
import dev.synozo.donutshard.manager.AfkConfigManager;
import dev.synozo.donutshard.manager.AfkManager;
import dev.synozo.donutshard.manager.ConfigManager;
import dev.synozo.donutshard.manager.LanguageManager;
import dev.synozo.donutshard.manager.ShardManager;
import dev.synozo.donutshard.placeholder.ShardPlaceholder;
import dev.synozo.donutshard.storage.SQLiteStorage;
import dev.synozo.donutshard.storage.Storage;
import dev.synozo.donutshard.storage.YamlStorage;
import dev.synozo.donutshard.util.ConfigValidator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class DonutShard extends JavaPlugin {

    /**
     * Assigned at the start of onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static DonutShard instance;
    private ConfigManager configManager;
    private AfkConfigManager afkConfigManager;
    private LanguageManager languageManager;
    private Storage storage;
    private ShardManager shardManager;
    private AfkManager afkManager;
    private AfkProtectionListener afkProtectionListener;
    private DonutShardProvider apiProvider;
    private FileConfiguration shopConfig;
    /**
     * Keyed by category name, which is the file name without ".yml"; emptied and refilled on each
     * loadShopCategories call.
     */
    private final Map<String, FileConfiguration> shopConfigCache = new HashMap<>();

    public static final MiniMessage MM = MiniMessage.miniMessage();

    @Override
    public void onEnable() {
        // Set before any manager is built, so constructors below can already reach the plugin
        // through getInstance.
        instance = this;

        // Configs
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        afkConfigManager = new AfkConfigManager(this);

        // Shop: shop.yml + thư mục plugins/DonutShard/shops/
        saveResource("shop.yml", false);
        // saveResource with false leaves an existing shop.yml alone, so this loads the server's
        // edited copy when there is one.
        shopConfig = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "shop.yml"));
        loadShopCategories();

        // Languages — tự động tạo vi.yml, en.yml, zh.yml, es.yml, fr.yml
        for (String lang : new String[]{"vi", "en", "zh", "es", "fr"}) {
            // Each language file is written only when it is missing, so edited translations are
            // kept.
            saveResource("languages/" + lang + ".yml", false);
        }

        // Validate configs
        new ConfigValidator(this).validateAll();

        // Storage
        String storageType = getConfig().getString("storage.type", "YAML").toUpperCase();
        // Any value other than SQLITE, in any letter case, falls back to YAML; for example
        // "sqlite" selects SQLite and "mysql" selects YAML.
        storage = storageType.equals("SQLITE") ? new SQLiteStorage(this) : new YamlStorage(this);
        // Data is loaded before ShardManager wraps this storage, so balances exist before any
        // listener or command can read them.
        storage.load();
        getLogger().info("Storage: " + storageType);

        // Managers
        languageManager = new LanguageManager(this);
        shardManager = new ShardManager(storage);
        afkManager = new AfkManager(this, shardManager);
        apiProvider = new DonutShardProvider(shardManager);
        // From this point DonutShardAPI forwards calls to the provider instead of logging warnings
        // and returning defaults.
        DonutShardAPI.setProvider(apiProvider);

        // Listeners
        afkProtectionListener = new AfkProtectionListener(this);
        getServer().getPluginManager().registerEvents(new EntityDeathListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        // The instance kept in the field is the one registered, so getAfkProtectionListener
        // returns the live listener.
        getServer().getPluginManager().registerEvents(afkProtectionListener, this);
        getServer().getPluginManager().registerEvents(new AfkWarpZoneListener(this), this);

        // Commands
        var cmd = new DonutShardCommand(this);
        // Each command name must be declared in the plugin descriptor, because getCommand returns
        // null for unknown names.
        getCommand("donutshard").setExecutor(cmd);
        getCommand("donutshard").setTabCompleter(cmd);

        var afkCmd = new AfkCommand(this);
        getCommand("afk").setExecutor(afkCmd);
        getCommand("afk").setTabCompleter(afkCmd);

        var shopCmd = new ShardShopCommand(this);
        getCommand("shardshop").setExecutor(shopCmd);
        getCommand("shardshop").setTabCompleter(shopCmd);

        var settingCmd = new AfkSettingCommand(this);
        getCommand("afk-setting").setExecutor(settingCmd);
        getCommand("afk-setting").setTabCompleter(settingCmd);

        // PAPI hook
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            // Checked once at enable, so the hook is registered only if PlaceholderAPI is already
            // enabled at this point.
            new ShardPlaceholder(this).register();
            getLogger().info("PlaceholderAPI hooked!");
        }

        // AFK ticker
        afkManager.startAfkTicker();

        // Auto-save
        long saveInterval = configManager.getAutoSaveInterval() * 60L * 20L;
        // Minutes are turned into ticks as minutes × 60 × 20, so 5 gives 6000 ticks. The first
        // save happens after one full interval and runs off the main thread.
        Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> storage.saveAll(), saveInterval, saveInterval);

        getLogger().info("════════════════════════════════════");
        getLogger().info("  DonutShard v" + getDescription().getVersion() + " đã khởi động!");
        getLogger().info("════════════════════════════════════");
    }

    // Quét plugins/DonutShard/shops/*.yml
    private void loadShopCategories() {
        // Clearing first means categories whose files were deleted vanish on reload.
        shopConfigCache.clear();
        File shopsDir = new File(getDataFolder(), "shops");
        // Sample categories are copied only when the folder is absent; an existing empty folder
        // stays empty.
        if (!shopsDir.exists()) {
            shopsDir.mkdirs();
            // Copy ví dụ mẫu
            saveResource("shops/Spawners.yml", false);
            saveResource("shops/Ores.yml", false);
            saveResource("shops/Farm.yml", false);
        }
        File[] files = shopsDir.listFiles((dir, name) -> name.endsWith(".yml"));
        // listFiles returns null when the path is not a readable directory.
        if (files == null) return;
        for (File f : files) {
            // replace removes every ".yml" in the name, so "Ores.yml" becomes "Ores" and
            // "a.yml.yml" becomes "a".
            String cat = f.getName().replace(".yml", "");
            FileConfiguration cfg = YamlConfiguration.loadConfiguration(f);
            shopConfigCache.put(cat, cfg);
            // getMapList gives an empty list when there is no items key, so such a file logs 0
            // items.
            getLogger().info("[Shop] Loaded category: " + cat + " (" + cfg.getMapList("items").size() + " items)");
        }
    }

    /**
     * Reloads only the shop files; the main config and the languages are left as they are.
     */
    public void reloadShopConfig() {
        saveResource("shop.yml", false);
        shopConfig = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "shop.yml"));
        loadShopCategories();
    }

    @Override
    public void onDisable() {
        // The null checks cover a shutdown after onEnable stopped partway.
        if (afkManager != null) afkManager.disableAll();
        if (storage != null) {
            // The final save runs before the backend is closed.
            storage.saveAll();
            storage.close();
        }
        // From here on DonutShardAPI calls take their fallback paths.
        DonutShardAPI.setProvider(null);
        Bukkit.getScheduler().cancelTasks(this);
        getLogger().info("DonutShard đã tắt. Data đã lưu.");
    }

    public static DonutShard getInstance() { return instance; }
    public ConfigManager getConfigManager() { return configManager; }
    public AfkConfigManager getAfkConfigManager() { return afkConfigManager; }
    public Storage getStorage() { return storage; }
    public ShardManager getShardManager() { return shardManager; }
    public AfkManager getAfkManager() { return afkManager; }
    public AfkProtectionListener getAfkProtectionListener() { return afkProtectionListener; }
    public FileConfiguration getShopConfig() { return shopConfig; }
    // Shop config theo category riêng
    public FileConfiguration getShopConfig(String cat) { return shopConfigCache.get(cat); }
    public LanguageManager getLanguageManager() { return languageManager; }
    public DonutShardProvider getApiProvider() { return apiProvider; }
}
