// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the server's main thread, 20 ticks a second. A delay of 0 or 1 means the next tick. */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick, nextId;

    private final class Task implements BukkitTask {
        final Runnable runnable;
        final long id, period;
        long due;
        boolean cancelled;

        Task(Runnable runnable, long delay, long period) {
            this.runnable = runnable;
            this.period = period;
            id = nextId++;
            due = currentTick + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }
    }

    private BukkitTask schedule(Runnable r, long delay, long period) {
        Task t = new Task(r, delay, period);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable r) { return schedule(r, 0, 0); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable r, long delay) { return schedule(r, delay, 0); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable r, long delay, long period) { return schedule(r, delay, period); }

    /** Runs one tick: runs every task that is due. */
    public void tick() {
        currentTick++;
        List<Task> due = tasks.stream().filter(t -> t.due <= currentTick)
                .sorted(Comparator.comparingLong((Task t) -> t.due).thenComparingLong(t -> t.id)).toList();
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.period > 0) t.due += t.period; else t.cancel();
            try {
                t.runnable.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
