/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit;

/** Chat colours; each prints as the section sign and its code. */
public enum ChatColor {
    AQUA('b'), DARK_RED('4'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), WHITE('f'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
