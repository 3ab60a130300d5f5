/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
