// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** Tasks may be scheduled from any thread; they run on the server thread, on the tick they are due. */
public class BukkitScheduler {
    private final Server server;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private int nextId = 1;

    public BukkitScheduler(Server server) { this.server = server; }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 1, 0); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, 0); }
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(nextId++, plugin, task, server.getCurrentTick() + Math.max(1, delay), period <= 0 ? 0 : period);
        tasks.add(scheduled);
        return scheduled;
    }
    public synchronized void cancelTasks(Plugin plugin) { tasks.forEach(task -> { if (task.getOwner() == plugin) task.cancel(); }); }

    /** Stand-in: runs what is due at this tick, earliest first, then in the order scheduled. */
    public void tick(long tick) {
        List<BukkitTask> due;
        synchronized (this) {
            tasks.removeIf(BukkitTask::isCancelled);
            due = new ArrayList<>(tasks.stream().filter(task -> task.due() <= tick).toList());
        }
        due.sort(Comparator.comparingLong(BukkitTask::due).thenComparingInt(BukkitTask::getTaskId));
        for (BukkitTask task : due) {
            if (task.isCancelled()) continue;
            boolean again;
            try {
                again = task.run(tick);
            } catch (RuntimeException error) {
                server.getLogger().log(Level.WARNING, "Task #" + task.getTaskId() + " of " + task.getOwner().getName() + " failed", error);
                again = false;
            }
            if (!again) task.cancel();
        }
    }
}
