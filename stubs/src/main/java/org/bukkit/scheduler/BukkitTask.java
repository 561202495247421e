package org.bukkit.scheduler;

/** Stand-in for Bukkit's BukkitTask: a scheduled run that cancel() stops. */
public class BukkitTask {
    private final Runnable runnable;
    private final long period;
    private long nextRun;
    private boolean cancelled;

    BukkitTask(Runnable runnable, long nextRun, long period) {
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Runs the task when it is due at this tick; returns whether it is finished. */
    boolean runIfDue(long tick) {
        if (!cancelled && tick >= nextRun) {
            runnable.run();
            if (period <= 0) {
                cancelled = true;
            }
            nextRun = tick + period;
        }
        return cancelled;
    }
}
