/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    /** Null while that player is offline. */
    Player getPlayer(UUID id);

    /** The online player of that name, ignoring case, or null. */
    Player getPlayer(String name);

    Collection<? extends Player> getOnlinePlayers();

    World getWorld(String name);

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    /** Parses block data such as "light[level=15]". */
    BlockData createBlockData(String data);
}
