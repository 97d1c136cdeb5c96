/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * A block of a world column.
 */
public class Block {

    private final World world;
    private final int x;
    private final int z;
    private final Material type;

    public Block(World world, int x, int z, Material type) {
        this.world = world;
        this.x = x;
        this.z = z;
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public Biome getBiome() {
        return world.getBiome(x, z);
    }

    public boolean isLiquid() {
        return type == Material.WATER || type == Material.LAVA;
    }
}
