/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface Block {
    void setType(Material type);

    /** Sets the type and the state the data names. */
    void setBlockData(BlockData data);
}
