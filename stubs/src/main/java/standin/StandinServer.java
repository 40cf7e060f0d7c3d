// Stand-in for the Paper server (not the real one): worlds, players, plug-in loading, commands, events and ticks,
// held in memory. The console and the tests drive it through the same public methods.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.LeavesDecayEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import io.papermc.paper.event.player.AsyncChatEvent;

public class StandinServer implements Server {

    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private final File root;
    private final PrintStream printTo;
    private final List<String> output = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this::print);
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<UUID, String> seenNames = new HashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    /**
     * A server on the folder root (plug-ins in root/plugins, their data in root/plugins/NAME). printTo may be null
     * (tests read getOutput()). withPlaceholderApi adds the PlaceholderAPI stand-in plug-in.
     */
    public StandinServer(File root, boolean withPlaceholderApi, PrintStream printTo) {
        this.root = root;
        this.printTo = printTo;
        Bukkit.setServer(this);
        EventBus.reset();
        world("world");
        if (withPlaceholderApi) {
            PlaceholderAPIPlugin papi = new PlaceholderAPIPlugin();
            String yml = "name: PlaceholderAPI\nversion: standin\nmain: " + PlaceholderAPIPlugin.class.getName() + "\n";
            PluginDescriptionFile desc = new PluginDescriptionFile(new java.io.ByteArrayInputStream(yml.getBytes()));
            papi.init(this, desc, new File(root, "plugins/PlaceholderAPI"), new URLClassLoader(new URL[0]), logger("PlaceholderAPI"));
            pluginManager.addPlugin(papi);
        }
    }

    // ── Output ───────────────────────────────────────────────────────────────

    public void print(String line) {
        synchronized (output) {
            output.add(line);
        }
        if (printTo != null) printTo.println(line);
    }

    /** Every line printed so far: log lines and messages. */
    public List<String> getOutput() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    private Logger logger(String name) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String time = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
                print("[" + time + " " + r.getLevel() + "]: [" + name + "] " + r.getMessage());
                if (r.getThrown() != null) {
                    StringWriter sw = new StringWriter();
                    r.getThrown().printStackTrace(new PrintWriter(sw));
                    print(sw.toString().stripTrailing());
                }
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
        return log;
    }

    // ── Plug-ins ─────────────────────────────────────────────────────────────

    /** Loads every jar in root/plugins. */
    public void loadPlugins() {
        File[] jars = new File(root, "plugins").listFiles((d, n) -> n.endsWith(".jar"));
        if (jars == null) return;
        // Plug-ins load in file-name order, while Paper orders them by the depend, softdepend and
        // loadbefore entries of their plugin.yml files.
        Arrays.sort(jars);
        for (File jar : jars) loadPlugin(jar);
    }

    /** Loads a plug-in from a jar or a classes folder holding plugin.yml; null when it cannot be loaded. */
    public Plugin loadPlugin(File jarOrFolder) {
        try {
            URLClassLoader cl = new URLClassLoader(new URL[]{jarOrFolder.toURI().toURL()}, getClass().getClassLoader());
            URL yml = cl.findResource("plugin.yml");
            if (yml == null) throw new IllegalArgumentException("no plugin.yml in " + jarOrFolder);
            PluginDescriptionFile desc;
            try (InputStream in = yml.openStream()) {
                desc = new PluginDescriptionFile(in);
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(desc.getMain(), true, cl).getDeclaredConstructor().newInstance();
            plugin.init(this, desc, new File(root, "plugins/" + desc.getName()), cl, logger(desc.getName()));
            desc.getCommands().forEach((name, entry) -> {
                PluginCommand cmd = new PluginCommand(name, PluginDescriptionFile.aliases(entry),
                        String.valueOf(entry.getOrDefault("usage", "/" + name)), plugin);
                // A command is kept only under its own name and aliases, and a later plug-in's
                // command replaces an earlier one of the same name. Bukkit also registers
                // plugin:command and lets the first plug-in keep a clashing name.
                commands.put(name.toLowerCase(), cmd);
                cmd.getAliases().forEach(a -> commands.putIfAbsent(a.toLowerCase(), cmd));
            });
            pluginManager.addPlugin(plugin);
            print("[Server] Loaded " + desc.getName() + " v" + desc.getVersion());
            return plugin;
        } catch (Exception e) {
            print("[Server] Could not load " + jarOrFolder + ": " + e);
            return null;
        }
    }

    public void enablePlugins() {
        for (Plugin p : pluginManager.getPlugins()) {
            if (p.isEnabled()) continue;
            print("[Server] Enabling " + p.getName() + " v" + p.getDescription().getVersion());
            try {
                ((JavaPlugin) p).setEnabled(true);
                p.onEnable();
            } catch (Throwable t) {
                p.getLogger().log(java.util.logging.Level.SEVERE, "Error occurred while enabling " + p.getName(), t);
                disablePlugin(p);
            }
        }
    }

    public void disablePlugin(Plugin p) {
        if (!p.isEnabled()) return;
        print("[Server] Disabling " + p.getName());
        try {
            p.onDisable();
        } catch (Throwable t) {
            p.getLogger().log(java.util.logging.Level.SEVERE, "Error occurred while disabling " + p.getName(), t);
        }
        scheduler.cancelTasks(p);
        EventBus.unregisterAll(p);
        ((JavaPlugin) p).setEnabled(false);
    }

    /** Disables the plug-ins, last loaded first; the players are then dropped without events, as on a shutdown. */
    public void stop() {
        List<Plugin> plugins = pluginManager.getPlugins();
        for (int i = plugins.size() - 1; i >= 0; i--) disablePlugin(plugins.get(i));
        online.values().forEach(p -> p.setOnline(false));
        online.clear();
        print("[Server] Stopped.");
    }

    public PluginCommand getCommand(Plugin owner, String name) {
        PluginCommand cmd = commands.get(name.toLowerCase());
        return cmd != null && cmd.getPlugin() == owner && cmd.getName().equalsIgnoreCase(name) ? cmd : null;
    }

    // ── Commands ─────────────────────────────────────────────────────────────

    /** Runs a command line ("shard give Steve 5", with or without the slash) for the sender. */
    public void dispatch(CommandSender sender, String line) {
        line = line.startsWith("/") ? line.substring(1) : line;
        if (sender instanceof Player p) {
            PlayerCommandPreprocessEvent e = callEvent(new PlayerCommandPreprocessEvent(p, "/" + line));
            if (e.isCancelled()) return;
        }
        // The line is parsed as given, so a handler's setMessage on the preprocess event has no
        // effect, while Paper runs the changed message.
        String[] parts = line.trim().split(" +");
        PluginCommand cmd = commands.get(parts[0].toLowerCase());
        if (cmd == null || cmd.getExecutor() == null || !cmd.getPlugin().isEnabled()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        // No permission from plugin.yml is checked before the executor runs, while Bukkit's
        // PluginCommand first tests it and sends the permission message to a sender who lacks it.
        try {
            if (!cmd.getExecutor().onCommand(sender, cmd, parts[0], args)) {
                sender.sendMessage(cmd.getUsage().replace("<command>", parts[0]));
            }
        } catch (RuntimeException e) {
            cmd.getPlugin().getLogger().log(java.util.logging.Level.SEVERE,
                    "Unhandled exception executing '" + line + "'", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    /** What the command's completer suggests for a partly typed line; a trailing space starts a new argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        line = line.startsWith("/") ? line.substring(1) : line;
        String[] parts = line.split(" ", -1);
        PluginCommand cmd = commands.get(parts[0].toLowerCase());
        // With no tab completer this gives an empty list, while Bukkit's PluginCommand falls back
        // to an executor that is also a TabCompleter, then to matching online player names.
        if (parts.length < 2 || cmd == null || cmd.getTabCompleter() == null) return List.of();
        List<String> out = cmd.getTabCompleter().onTabComplete(sender, cmd, parts[0],
                Arrays.copyOfRange(parts, 1, parts.length));
        return out == null ? List.of() : out;
    }

    // ── Worlds and players ───────────────────────────────────────────────────

    /** The world of that name, made when it does not exist yet. */
    public World world(String name) { return worlds.computeIfAbsent(name, World::new); }

    public Player join(String name, String worldName) {
        // Joining fires no event, while Paper fires PlayerLoginEvent and PlayerJoinEvent, so join
        // listeners never run on this path.
        Player p = new Player(name, world(worldName == null ? "world" : worldName).getSpawnLocation(), this::print);
        seenNames.put(p.getUniqueId(), name);
        online.put(name.toLowerCase(), p);
        print(name + " joined the game");
        return p;
    }

    public void quit(Player p) {
        callEvent(new PlayerQuitEvent(p));
        online.remove(p.getName().toLowerCase());
        p.setOnline(false);
        print(p.getName() + " left the game");
    }

    /** The online player of that name (any letter case), or null. */
    public Player player(String name) { return online.get(name.toLowerCase()); }

    // ── Actions the console offers; each fires what a server fires and returns the event ────────────────

    /** A player walks (or is moved) to x y z of a world: PlayerMoveEvent, then the world change if any. */
    public PlayerMoveEvent move(Player p, String worldName, double x, double y, double z) {
        Location to = new Location(world(worldName), x, y, z, p.getLocation().getYaw(), p.getLocation().getPitch());
        PlayerMoveEvent e = callEvent(new PlayerMoveEvent(p, p.getLocation(), to));
        if (!e.isCancelled()) p.teleport(e.getTo());
        return e;
    }

    public PlayerDeathEvent kill(Player victim, Player killer) {
        victim.setKiller(killer);
        // Only the event fires here: the victim's health is not set to zero and nothing drops, as
        // it would on a Paper death.
        PlayerDeathEvent e = callEvent(new PlayerDeathEvent(victim));
        victim.setKiller(null);
        return e;
    }

    public BlockBreakEvent breakBlock(Player p, Material type, String worldName, int x, int y, int z) {
        Block b = world(worldName).getBlockAt(x, y, z);
        b.setType(type);
        BlockBreakEvent e = callEvent(new BlockBreakEvent(b, p));
        if (!e.isCancelled()) b.setType(Material.AIR);
        return e;
    }

    public BlockPlaceEvent placeBlock(Player p, Material type, String worldName, int x, int y, int z) {
        Block b = world(worldName).getBlockAt(x, y, z);
        Material before = b.getType();
        b.setType(type);
        BlockPlaceEvent e = callEvent(new BlockPlaceEvent(b, p));
        if (e.isCancelled()) b.setType(before);
        return e;
    }

    public PlayerInteractEvent interact(Player p, Material type, String worldName, int x, int y, int z) {
        Block b = world(worldName).getBlockAt(x, y, z);
        b.setType(type);
        return callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, b));
    }

    public AsyncChatEvent chat(Player p, String text) {
        AsyncChatEvent e = callEvent(new AsyncChatEvent(p, Component.text(text)));
        // This prints the original text whatever the handlers changed, while Paper renders the
        // event's message through its renderer and fires a player's chat event off the main
        // thread.
        if (!e.isCancelled()) print("<" + p.getName() + "> " + text);
        return e;
    }

    public PlayerDropItemEvent drop(Player p) {
        return callEvent(new PlayerDropItemEvent(p));
    }

    public EntityDamageByEntityEvent hit(Entity attacker, Entity victim) {
        EntityDamageByEntityEvent e = callEvent(new EntityDamageByEntityEvent(attacker, victim,
                EntityDamageEvent.DamageCause.ENTITY_ATTACK));
        // This always takes away one health point, while on Paper the loss is the event's final
        // damage, which handlers may change.
        if (!e.isCancelled() && victim instanceof LivingEntity le) le.setHealth(Math.max(0, le.getHealth() - 1));
        return e;
    }

    public EntityDamageEvent damage(Player p, EntityDamageEvent.DamageCause cause) {
        EntityDamageEvent e = callEvent(new EntityDamageEvent(p, cause));
        if (!e.isCancelled()) p.setHealth(Math.max(0, p.getHealth() - 1));
        return e;
    }

    public FoodLevelChangeEvent hunger(Player p) {
        FoodLevelChangeEvent e = callEvent(new FoodLevelChangeEvent(p, Math.max(0, p.getFoodLevel() - 1)));
        if (!e.isCancelled()) p.setFoodLevel(e.getFoodLevel());
        return e;
    }

    public CreatureSpawnEvent spawn(String worldName, double x, double y, double z) {
        return callEvent(new CreatureSpawnEvent(new LivingEntity(EntityType.ZOMBIE, new Location(world(worldName), x, y, z))));
    }

    /**
     * TNT goes off at x y z: every block within r of it on each axis is in the blast (air there is made stone
     * first, so there is something to break); the event's block list says what breaks.
     */
    public EntityExplodeEvent explode(String worldName, int x, int y, int z, int r) {
        World w = world(worldName);
        List<Block> blocks = new ArrayList<>();
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    Block b = w.getBlockAt(x + dx, y + dy, z + dz);
                    if (b.getType() == Material.AIR) b.setType(Material.STONE);
                    blocks.add(b);
                }
        Location at = new Location(w, x, y, z);
        EntityExplodeEvent e = callEvent(new EntityExplodeEvent(new Entity(EntityType.TNT, at), at, blocks));
        if (!e.isCancelled()) e.blockList().forEach(bl -> bl.setType(Material.AIR));
        return e;
    }

    /** Leaves at x y z decay: the block turns to air unless the event is cancelled. */
    public LeavesDecayEvent decay(String worldName, int x, int y, int z) {
        Block b = world(worldName).getBlockAt(x, y, z);
        b.setType(Material.OAK_LEAVES);
        LeavesDecayEvent e = callEvent(new LeavesDecayEvent(b));
        if (!e.isCancelled()) b.setType(Material.AIR);
        return e;
    }

    public PlayerKickEvent kick(Player p, String reason) {
        PlayerKickEvent e = callEvent(new PlayerKickEvent(p, reason));
        if (!e.isCancelled()) quit(p);
        return e;
    }

    /** A click on a raw slot of the player's open view (slots past the chest are the player's own inventory). */
    public InventoryClickEvent click(Player p, int rawSlot) {
        Inventory top = p.getOpenInventory();
        // This method moves no item after the event, allowed or not, while on Paper an allowed
        // click changes the slots.
        return top == null ? null : callEvent(new InventoryClickEvent(p, top, rawSlot));
    }

    public <T extends Event> T callEvent(T event) {
        return EventBus.call(event);
    }

    /** A one-line report of an event's outcome, as the console prints it. */
    public static String outcome(Event e) {
        return "[event] " + e.getEventName() + (e instanceof Cancellable c && c.isCancelled() ? " cancelled" : " allowed");
    }

    /** The lines `view` and `inv` print: the title, then each filled slot. */
    public static List<String> describe(Inventory inv, String title) {
        List<String> lines = new ArrayList<>();
        lines.add(title);
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item == null) continue;
            StringBuilder sb = new StringBuilder("  " + i + ": " + item.getType() + " x" + item.getAmount());
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.displayName() != null) sb.append(" \"").append(PLAIN.serialize(meta.displayName())).append('"');
            if (meta != null && meta.lore() != null) {
                for (Component l : meta.lore()) sb.append(" | ").append(PLAIN.serialize(l));
            }
            lines.add(sb.toString());
        }
        return lines;
    }

    public static String plain(Component c) { return PLAIN.serialize(c); }

    public String placeholders(OfflinePlayer player, String text) {
        if (!pluginManager.isPluginEnabled("PlaceholderAPI")) return "PlaceholderAPI is not enabled";
        return PlaceholderAPI.setPlaceholders(player, text);
    }

    public void tick(long n) { scheduler.tick(n); }

    // ── Server ───────────────────────────────────────────────────────────────

    @Override
    public Player getPlayer(UUID uuid) {
        return online.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    @Override public Player getPlayerExact(String name) { return player(name); }
    @Override public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player p = getPlayer(uuid);
        return p != null ? p : new KnownPlayer(uuid, seenNames.get(uuid));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = player(name);
        return p != null ? p : new KnownPlayer(Player.offlineUuid(name), name);
    }

    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        Player p = player(name);
        if (p != null) return p;
        return seenNames.entrySet().stream().filter(en -> en.getValue().equalsIgnoreCase(name)).findFirst()
                .map(en -> (OfflinePlayer) new KnownPlayer(en.getKey(), en.getValue())).orElse(null);
    }

    @Override public World getWorld(String name) { return name == null ? null : worlds.get(name); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(owner, size, title);
    }

    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }

    /** A player the server knows by UUID (and name, once seen) while not online. */
    private record KnownPlayer(UUID uuid, String name) implements OfflinePlayer {
        @Override public UUID getUniqueId() { return uuid; }
        @Override public String getName() { return name; }
        @Override public boolean isOnline() { return Bukkit.getPlayer(uuid) != null; }
        @Override public Player getPlayer() { return Bukkit.getPlayer(uuid); }
    }
}
