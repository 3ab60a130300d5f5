/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_BIT, BLOCK_NOTE_BLOCK_PLING, ENTITY_PLAYER_HURT, ENTITY_PLAYER_LEVELUP, UI_TOAST_CHALLENGE_COMPLETE
}
