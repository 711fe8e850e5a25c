/* Stand-in for a Spigot server, which no registry here serves: one world, players driven by hand or by tests, plug-ins loaded from their JARs. */
package net.jallavik.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Runs tasks on the thread that calls tick(), in the order they fall due. */
final class StandInScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int lastId;

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 0L); }

    @Override public synchronized BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        Task scheduled = new Task(++lastId, plugin, task, currentTick + Math.max(1L, delay));
        tasks.add(scheduled);
        return scheduled;
    }

    /** Tasks scheduled while this tick runs fall due on a later tick. */
    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : tasks) if (task.due <= currentTick) due.add(task);
            tasks.removeAll(due);
        }
        due.sort(Comparator.comparingLong((Task task) -> task.due).thenComparingInt(task -> task.id));
        for (Task task : due) {
            if (task.cancelled) continue;
            try {
                task.body.run();
            } catch (Throwable error) {
                task.owner.getLogger().log(Level.WARNING, "Task #" + task.id + " generated an exception", error);
            }
        }
    }

    synchronized void cancelTasks(Plugin plugin) {
        for (Task task : tasks) if (task.owner == plugin) task.cancelled = true;
        tasks.removeIf(task -> task.owner == plugin);
    }

    private static final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable body;
        private final long due;
        private volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable body, long due) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.due = due;
        }

        @Override public int getTaskId() { return id; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }
    }
}
