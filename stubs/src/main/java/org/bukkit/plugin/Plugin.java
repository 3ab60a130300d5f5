/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
    /** plugins/<name> */
    File getDataFolder();

    void onEnable();

    void onDisable();
}
