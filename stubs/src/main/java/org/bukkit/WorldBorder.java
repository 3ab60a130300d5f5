/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit;

/** The border of one world, seen by every player in it. */
public interface WorldBorder {
    void setCenter(double x, double z);

    /** The side length in blocks. */
    void setSize(double size);
}
