// Stand-in for the Paper API (not the real one): a scheduler whose ticks advance only when told (tick n).
// Asynchronous tasks run on the tick too, one after another, so runs are repeatable.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Any period below 1, including -1, becomes 1 here, so the task repeats every tick;
        // CraftBukkit's scheduler raises only 0 to 1 and runs a timer whose period is -1 or less
        // just once.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period);
    }

    public void cancelTasks(Plugin plugin) {
        for (Task t : new ArrayList<>(tasks)) if (t.plugin == plugin) t.cancel();
    }

    /** Runs n ticks: each runs, in order, every task that is due by then. */
    public void tick(long n) {
        for (long i = 0; i < n; i++) {
            currentTick++;
            List<Task> due = tasks.stream().filter(t -> t.due <= currentTick)
                    .sorted(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id)).toList();
            for (Task t : due) {
                if (t.cancelled) continue;
                if (t.period > 0) t.due += t.period; else t.cancel();
                try {
                    t.runnable.run();
                } catch (RuntimeException e) {
                    t.plugin.getLogger().log(java.util.logging.Level.WARNING, "Task #" + t.id + " threw", e);
                }
            }
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        Task t = new Task(nextId++, plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long due;
        boolean cancelled;

        Task(int id, Plugin plugin, Runnable runnable, long due, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        @Override public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }
    }
}
