/* Stand-in for the Bukkit API, which no registry here serves: only what Paragon Elevators and adventure-platform-bukkit call. */
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, BLOCK_NOTE_BLOCK_HARP, ENTITY_ENDERMAN_TELEPORT, ENTITY_PLAYER_LEVELUP, UI_BUTTON_CLICK
}
