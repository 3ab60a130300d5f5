/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit;

import java.util.concurrent.CompletableFuture;

import org.bukkit.block.Block;

public interface World {
    String getName();

    /** A handle on the block there; safe to take from any thread. */
    Block getBlockAt(int x, int y, int z);

    /** Loads the chunk; completes once it is loaded. */
    CompletableFuture<?> getChunkAtAsync(int x, int z);

    WorldBorder getWorldBorder();
}
