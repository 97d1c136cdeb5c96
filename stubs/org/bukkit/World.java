/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

/**
 * A world of the stand-in server. It keeps no blocks, only the biome of each column that differs
 * from the world's own, and it reports dropped items on the server's output.
 */
public class World {

    public enum Environment {
        NORMAL,
        NETHER,
        THE_END
    }

    private final String name;
    private final Environment environment;
    private final Biome defaultBiome;
    private final Map<String, Biome> biomes = new HashMap<>();
    private final PrintStream out;

    public World(String name, Environment environment, Biome defaultBiome, PrintStream out) {
        this.name = name;
        this.environment = environment;
        this.defaultBiome = defaultBiome;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, z, Material.AIR);
    }

    public Biome getBiome(int x, int z) {
        return biomes.getOrDefault(x + "," + z, defaultBiome);
    }

    public void setBiome(int x, int z, Biome biome) {
        biomes.put(x + "," + z, biome);
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        out.println("[world " + name + "] dropped " + item.getAmount() + "x " + item.getType().name()
                + " at " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
    }
}
