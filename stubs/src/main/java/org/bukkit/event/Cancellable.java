/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit.event;

/** A cancelled event does not happen. */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
