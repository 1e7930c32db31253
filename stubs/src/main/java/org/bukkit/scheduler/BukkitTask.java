// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A scheduled task: it runs on the tick it is due, then again every period ticks if it repeats. */
public class BukkitTask {
    private final int taskId;
    private final Plugin owner;
    private final Runnable runnable;
    private final long period;
    private long due;
    private volatile boolean cancelled;

    BukkitTask(int taskId, Plugin owner, Runnable runnable, long due, long period) {
        this.taskId = taskId; this.owner = owner; this.runnable = runnable; this.due = due; this.period = period;
    }

    public int getTaskId() { return taskId; }
    public Plugin getOwner() { return owner; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }

    long due() { return due; }
    /** Runs the task; false once it is done. */
    boolean run(long tick) {
        runnable.run();
        due = tick + period;
        return period > 0 && !cancelled;
    }
}
