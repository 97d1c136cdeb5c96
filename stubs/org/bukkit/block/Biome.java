/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.block;

/**
 * The biomes the worlds of the stand-in server use and the ones SolleNia names.
 */
public enum Biome {
    PLAINS,
    FOREST,
    DESERT,
    CHERRY_GROVE,
    DEEP_DARK,
    MANGROVE_SWAMP,
    MUSHROOM_FIELDS,
    BADLANDS,
    ERODED_BADLANDS,
    WOODED_BADLANDS,
    ICE_SPIKES,
    PALE_GARDEN,
    NETHER_WASTES,
    BASALT_DELTAS,
    WARPED_FOREST,
    THE_END
}
