/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit.event;

/** Something the server tells its listeners. */
public abstract class Event {
}
