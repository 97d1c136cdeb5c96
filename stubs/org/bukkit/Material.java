/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit;

import java.util.Locale;

/**
 * The materials SolleNia's menus, built-in quests, rewards and target names use, with the blocks,
 * ores and ingredients that go with them. The number is the largest stack of the material.
 */
public enum Material {
    AIR,
    WATER,
    LAVA,
    STONE,
    COBBLESTONE,
    STONE_BRICKS,
    OBSIDIAN,
    COAL_ORE,
    DEEPSLATE_COAL_ORE,
    COPPER_ORE,
    DEEPSLATE_COPPER_ORE,
    IRON_ORE,
    DEEPSLATE_IRON_ORE,
    GOLD_ORE,
    DEEPSLATE_GOLD_ORE,
    REDSTONE_ORE,
    DEEPSLATE_REDSTONE_ORE,
    LAPIS_ORE,
    DEEPSLATE_LAPIS_ORE,
    EMERALD_ORE,
    DEEPSLATE_EMERALD_ORE,
    DIAMOND_ORE,
    DEEPSLATE_DIAMOND_ORE,
    ANCIENT_DEBRIS,
    OAK_LOG,
    OAK_PLANKS,
    HAY_BLOCK,
    DIAMOND_BLOCK,
    TNT,
    TORCH,
    BEACON,
    BREWING_STAND,
    BOOKSHELF,
    CHEST,
    NOTE_BLOCK,
    TARGET,
    EMERALD_BLOCK,
    REDSTONE_BLOCK,
    GRAY_STAINED_GLASS_PANE,
    BARRIER,
    COAL,
    IRON_INGOT,
    GOLD_INGOT,
    DIAMOND,
    NETHERITE_SCRAP,
    NETHERITE_INGOT,
    LAPIS_LAZULI,
    REDSTONE,
    WHEAT,
    STICK,
    BONE,
    INK_SAC,
    KELP,
    PAPER,
    BOOK,
    ARROW,
    SPECTRAL_ARROW,
    ENDER_PEARL(16),
    NETHER_STAR,
    EXPERIENCE_BOTTLE,
    FIREWORK_ROCKET,
    GRAY_DYE,
    LIME_DYE,
    REDSTONE_TORCH,
    NAME_TAG,
    CLOCK,
    COMPASS,
    COMPARATOR,
    SPYGLASS(1),
    WRITTEN_BOOK(16),
    WRITABLE_BOOK(1),
    PLAYER_HEAD,
    APPLE,
    BREAD,
    CAKE(1),
    COD,
    SALMON,
    PUFFERFISH,
    COOKED_BEEF,
    GOLDEN_CARROT,
    GOLDEN_APPLE,
    IRON_CHESTPLATE(1),
    LEATHER_BOOTS(1),
    SHIELD(1),
    IRON_PICKAXE(1),
    DIAMOND_PICKAXE(1),
    GOLDEN_SWORD(1),
    DIAMOND_SWORD(1),
    NETHERITE_SWORD(1),
    IRON_SPEAR(1),
    COPPER_SPEAR(1),
    DIAMOND_SPEAR(1),
    NETHERITE_SPEAR(1),
    TRIDENT(1),
    MACE(1),
    BOW(1);

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /**
     * Finds a material by name, ignoring case, with spaces read as underscores and an optional
     * "minecraft:" prefix. Returns null for a name that is no material.
     */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", "_");
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
