/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.scheduler;

/**
 * A task that runs once at a tick, or again every period ticks, until cancelled.
 */
public class BukkitTask {

    private final Runnable runnable;
    private final long period;
    private long nextTick;
    private boolean cancelled;

    BukkitTask(Runnable runnable, long nextTick, long period) {
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Runs the task if it is due at this tick; returns whether it is still scheduled afterwards.
     */
    boolean runIfDue(long tick) {
        if (!cancelled && nextTick <= tick) {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                System.err.println("A scheduled task threw an exception");
                e.printStackTrace();
            }
            if (period > 0) {
                nextTick += period;
            } else {
                cancelled = true;
            }
        }
        return !cancelled;
    }
}
