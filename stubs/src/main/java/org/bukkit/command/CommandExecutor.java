/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit.command;

public interface CommandExecutor {
    /** Returns false to have the command's usage shown. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
