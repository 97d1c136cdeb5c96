/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit;

/**
 * The sounds SolleNia plays.
 */
public enum Sound {
    UI_BUTTON_CLICK,
    UI_TOAST_CHALLENGE_COMPLETE,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO,
    ENTITY_FIREWORK_ROCKET_LAUNCH,
    ENTITY_ITEM_BREAK,
    ENTITY_BLAZE_DEATH,
    BLOCK_NOTE_BLOCK_BASS,
    BLOCK_NOTE_BLOCK_PLING,
    BLOCK_NOTE_BLOCK_HAT,
    BLOCK_ANVIL_USE,
    BLOCK_CHEST_OPEN
}
