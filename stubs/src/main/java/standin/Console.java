// Stand-in for the Paper server's console (not the real one): starts a StandinServer in the current folder, loads
// and enables plugins/*.jar, then runs one console line at a time from standard input until `stop` or its end.
//   java -jar paper-standin-server.jar [--with-placeholderapi]
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

public final class Console {

    private final StandinServer server;

    private Console(StandinServer server) { this.server = server; }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        boolean papi = List.of(args).contains("--with-placeholderapi");
        StandinServer server = new StandinServer(new File("."), papi, out);
        server.loadPlugins();
        server.enablePlugins();
        server.print("[Server] Done. Type a console line, or stop.");
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.strip().equals("stop")) break;
            try {
                console.run(line);
            } catch (RuntimeException e) {
                server.print("[Server] " + line + ": " + e);
            }
        }
        server.stop();
    }

    private void run(String line) {
        String[] a = line.split(" +");
        switch (a[0]) {
            case "as" -> server.dispatch(player(a[1]), line.split(" +", 3)[2]);
            case "tab" -> {
                String typed = line.split(" ", 3)[2];
                CommandSender sender = a[1].equalsIgnoreCase("console") ? server.getConsoleSender() : player(a[1]);
                server.print("[tab] " + server.tabComplete(sender, typed));
            }
            case "join" -> server.join(a[1], a.length > 2 ? a[2] : "world");
            case "quit" -> server.quit(player(a[1]));
            // This marks an online player as op and saves nothing, while Paper's /op stores the
            // operator in ops.json so it lasts across restarts.
            case "op" -> player(a[1]).setOp(true);
            case "perm" -> player(a[1]).grant(a[2]);
            case "view" -> {
                Player p = player(a[1]);
                if (p.getOpenInventory() == null) server.print("[view] " + p.getName() + " has no open view");
                else StandinServer.describe(p.getOpenInventory(), "[view] " + StandinServer.plain(p.getOpenInventory().title()))
                        .forEach(server::print);
            }
            case "click" -> report(server.click(player(a[1]), Integer.parseInt(a[2])));
            case "close" -> player(a[1]).closeInventory();
            case "inv" -> StandinServer.describe(player(a[1]).getInventory(), "[inv] " + a[1]).forEach(server::print);
            case "xp" -> {
                Player p = player(a[1]);
                server.print("[xp] " + p.getName() + " level " + p.getLevel() + " exp " + p.getExp());
            }
            case "tick" -> tick(Long.parseLong(a[1]));
            case "world" -> server.print("[world] " + server.world(a[1]).getName());
            case "tp" -> report(server.move(player(a[1]), a[2], d(a[3]), d(a[4]), d(a[5])));
            case "kill" -> report(server.kill(player(a[1]), player(a[2])));
            case "break" -> { Player p = player(a[1]); report(server.breakBlock(p, material(a[2]), p.getWorld().getName(), i(a[3]), i(a[4]), i(a[5]))); }
            case "place" -> { Player p = player(a[1]); report(server.placeBlock(p, material(a[2]), p.getWorld().getName(), i(a[3]), i(a[4]), i(a[5]))); }
            case "interact" -> { Player p = player(a[1]); report(server.interact(p, material(a[2]), p.getWorld().getName(), i(a[3]), i(a[4]), i(a[5]))); }
            case "chat" -> report(server.chat(player(a[1]), line.split(" +", 3)[2]));
            case "drop" -> report(server.drop(player(a[1])));
            case "hit" -> report(server.hit(player(a[1]), player(a[2])));
            case "damage" -> report(server.damage(player(a[1]), EntityDamageEvent.DamageCause.valueOf(a[2].toUpperCase())));
            case "hunger" -> report(server.hunger(player(a[1])));
            case "spawn" -> report(server.spawn(a[1], d(a[2]), d(a[3]), d(a[4])));
            case "explode" -> {
                EntityExplodeEvent e = server.explode(a[1], i(a[2]), i(a[3]), i(a[4]), a.length > 5 ? i(a[5]) : 0);
                report(e);
                server.print("[explode] " + (e.isCancelled() ? 0 : e.blockList().size()) + " block(s) broken");
            }
            case "decay" -> report(server.decay(a[1], i(a[2]), i(a[3]), i(a[4])));
            case "kick" -> report(server.kick(player(a[1]), line.split(" +", 3).length > 2 ? line.split(" +", 3)[2] : ""));
            case "papi" -> server.print("[papi] " + server.placeholders(server.getOfflinePlayer(a[1]), line.split(" +", 3)[2]));
            default -> server.dispatch(server.getConsoleSender(), line);
        }
    }

    /** Runs n ticks at 20 a second, as a server does: the AFK ticker times its rewards by the wall clock. */
    private void tick(long n) {
        long start = System.nanoTime();
        for (long k = 1; k <= n; k++) {
            server.tick(1);
            long waitMs = (start + k * 50_000_000L - System.nanoTime()) / 1_000_000L;
            if (waitMs > 0) {
                try {
                    Thread.sleep(waitMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private Player player(String name) {
        Player p = server.player(name);
        if (p == null) throw new IllegalArgumentException("no online player " + name);
        return p;
    }

    private void report(Event e) {
        if (e != null) server.print(StandinServer.outcome(e));
    }

    private static Material material(String s) {
        Material m = Material.matchMaterial(s);
        if (m == null) throw new IllegalArgumentException("unknown material " + s);
        return m;
    }

    private static double d(String s) { return Double.parseDouble(s); }

    private static int i(String s) { return Integer.parseInt(s); }
}
