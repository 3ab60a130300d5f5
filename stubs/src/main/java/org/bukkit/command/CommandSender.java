/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** A player or the console; components come through Adventure's Audience. */
public interface CommandSender extends Audience {
    /** Plain text; colour codes are section-sign pairs. */
    void sendMessage(String message);

    String getName();

    boolean isOp();
}
