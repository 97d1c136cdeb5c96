/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.entity;

/**
 * The entity types SolleNia's quests and target names use, the rideable animals, and a few that a
 * player meets otherwise.
 */
public enum EntityType {
    PLAYER,
    ITEM,
    MINECART,
    SPIDER,
    SKELETON,
    ZOMBIE,
    ZOMBIE_VILLAGER,
    CREEPER,
    BLAZE,
    ENDERMAN,
    WITHER_SKELETON,
    WARDEN,
    RAVAGER,
    DROWNED,
    BREEZE,
    BOGGED,
    COW,
    SHEEP,
    WOLF,
    CAT,
    HORSE,
    DONKEY,
    MULE,
    CAMEL,
    PIG,
    STRIDER,
    SKELETON_HORSE,
    ZOMBIE_HORSE,
    LLAMA,
    TRADER_LLAMA
}
