/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Tasks run on the server thread between ticks; they may be scheduled from any thread. */
public interface BukkitScheduler {
    void runTask(Plugin plugin, Runnable task);

    void runTaskLater(Plugin plugin, Runnable task, long delay);

    /** Runs the task after delay ticks, then every period ticks; returns its id. */
    int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);
}
