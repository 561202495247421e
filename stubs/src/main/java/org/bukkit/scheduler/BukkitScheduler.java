package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's BukkitScheduler: tasks run on the server thread at the ticks they are due (a delay
 * of 0 or 1 runs on the next tick). The stand-in server calls tick() 20 times a second.
 */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0L, 0L);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0L);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1L, delay), period <= 0 ? 0L : period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Stand-in only: the ticks run so far. */
    public long getCurrentTick() {
        return currentTick;
    }

    /** Stand-in only: advances one tick and runs what is due, in the order it was scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.runIfDue(currentTick)) {
                tasks.remove(task);
            }
        }
    }

    /** Stand-in only: how many tasks are waiting to run. */
    public int getPendingCount() {
        tasks.removeIf(BukkitTask::isCancelled);
        return tasks.size();
    }
}
