/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit.block.data;

import org.bukkit.Material;

/** A block type with its state, e.g. light[level=15]. */
public interface BlockData {
    Material getMaterial();
}
