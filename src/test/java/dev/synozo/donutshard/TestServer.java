package dev.synozo.donutshard;

import java.io.File;
import java.util.List;

import org.bukkit.entity.Player;

import standin.StandinServer;

/**
 * The stand-in server on a test folder, with DonutShard loaded from the build's classes the way the server loads a
 * plug-in. Players named in joinFirst are online before the plug-in is enabled (as on a plug-in reload).
 */
final class TestServer implements AutoCloseable {

    final File dir;
    final StandinServer server;
    final DonutShard plugin;
    private boolean stopped;

    TestServer(File dir, boolean withPlaceholderApi, String... joinFirst) {
        this.dir = dir;
        server = new StandinServer(dir, withPlaceholderApi, null);
        plugin = (DonutShard) server.loadPlugin(new File("target/classes"));
        for (String name : joinFirst) server.join(name, "world");
        awayFromMinuteBoundary();
        server.enablePlugins();
    }

    TestServer(File dir) { this(dir, false); }

    Player join(String name) { return server.join(name, "world"); }

    Player op(String name) {
        Player p = join(name);
        p.setOp(true);
        return p;
    }

    /** An op sets an AFK warp, named after the world, at that world's 0 64 0; returns the op. */
    Player warp(String world) {
        Player admin = op("Admin");
        server.move(admin, world, 0, 64, 0);
        as(admin, "shard set-afk-warp " + world);
        return admin;
    }

    /** The player opens /afk and clicks the first warp. */
    void goAfk(Player p) {
        as(p, "afk");
        server.click(p, 0);
    }

    /** Runs a console command and returns what the console was told. */
    List<String> console(String line) {
        List<String> msgs = server.getConsoleSender().getMessages();
        int from = msgs.size();
        server.dispatch(server.getConsoleSender(), line);
        return List.copyOf(msgs.subList(from, msgs.size()));
    }

    /** The player types a command; returns what the player was told. */
    List<String> as(Player p, String line) {
        int from = p.getMessages().size();
        server.dispatch(p, line);
        return List.copyOf(p.getMessages().subList(from, p.getMessages().size()));
    }

    long balance(Player p) { return plugin.getShardManager().getBalance(p.getUniqueId()); }

    /** Ticks until the AFK ticker's next reward reaches the player (its action bar), at most 1300 ticks. */
    void untilReward(Player p) {
        awayFromMinuteBoundary();
        int before = p.getActionBars().size();
        for (int i = 0; i < 1300 && p.getActionBars().size() == before; i++) server.tick(1);
    }

    /**
     * The AFK ticker times its rewards by the wall clock while ticks here run at once, so within a few seconds of
     * a minute boundary it would pay after a few ticks: wait until the boundary has passed.
     */
    static void awayFromMinuteBoundary() {
        long toBoundary = 60_000 - System.currentTimeMillis() % 60_000;
        if (toBoundary > 5_000) return;
        try {
            Thread.sleep(toBoundary + 50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    boolean logged(String text) { return server.getOutput().stream().anyMatch(l -> l.contains(text)); }

    File file(String path) { return new File(plugin.getDataFolder(), path); }

    @Override
    public void close() {
        if (stopped) return;
        stopped = true;
        server.stop();
    }
}
