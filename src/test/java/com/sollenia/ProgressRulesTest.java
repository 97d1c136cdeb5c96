/*
 * Checks which gameplay events add progress to a quest, one goal type and target at a time.
 * progressAfter starts a new server for each case with a single quest "q" that needs 100, has Alex
 * accept it, plays the given lines and returns his progress. Because 100 is never reached, the
 * returned number is exactly how many events counted.
 */
package com.sollenia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules by which gameplay counts towards a quest, played on the stand-in server.
 */
class ProgressRulesTest {

    /**
     * Cooldown 0, so nothing blocks accepting the quest.
     */
    private static final String CONFIG = "settings:\n  default-language: en\n  cooldown: 0\n";

    @TempDir
    Path dir;

    /**
     * Gives each server started in one test its own subfolder, so quest and player data from an
     * earlier case cannot affect the next.
     */
    private int servers;

    /**
     * Starts a server with one quest of that goal, has Alex accept it, plays the lines, and
     * returns Alex's progress.
     */
    private int progressAfter(String goalType, String target, String... lines) throws Exception {
        // The target sits in single quotes so that values like " " and ",;" reach the plugin
        // unchanged.
        String quests = "quests:\n  q: {name: Q, goal-type: " + goalType + ", goal-target: '" + target + "', amount: 100}\n";
        try (TestServer server = new TestServer(dir.resolve("server" + servers++), quests, CONFIG)) {
            server.run("join Alex");
            server.announceAnd("q", "cmd Alex /questaccept q");
            server.run(lines);
            return server.progress("Alex");
        }
    }

    @Test
    void craftTargetsFollowTheListRule() throws Exception {
        assertEquals(2, progressAfter("CRAFT_ITEM", "BREAD,CAKE", "craft Alex BREAD", "craft Alex CAKE", "craft Alex TORCH"));
        assertEquals(1, progressAfter("CRAFT_ITEM", "ANY", "craft Alex TORCH"));
    }

    @Test
    void everyGoalTypeCountsFromItsOwnEventOnly() throws Exception {
        assertEquals(1, progressAfter("KILL_MOB", "ZOMBIE", "kill Alex ZOMBIE", "kill Alex COW", "breed Alex ZOMBIE"));
        assertEquals(1, progressAfter("MINE_BLOCK", "STONE", "break Alex STONE", "place Alex STONE"));
        assertEquals(1, progressAfter("PLACE_BLOCK", "STONE", "place Alex STONE", "break Alex STONE"));
        assertEquals(1, progressAfter("CRAFT_ITEM", "BREAD", "craft Alex BREAD", "eat Alex BREAD"));
        assertEquals(1, progressAfter("FISH", "COD", "fish Alex COD", "eat Alex COD", "fish Alex SALMON"));
        assertEquals(1, progressAfter("EAT_ITEM", "APPLE", "eat Alex APPLE", "craft Alex APPLE"));
        assertEquals(1, progressAfter("ENCHANT_ITEM", "BOW", "enchant Alex BOW", "craft Alex BOW"));
        assertEquals(1, progressAfter("BREED_ANIMAL", "COW", "breed Alex COW", "tame Alex COW"));
        assertEquals(1, progressAfter("TAME_ANIMAL", "WOLF", "tame Alex WOLF", "breed Alex WOLF"));
        // Only walking counts for WALK_DISTANCE. Two blocks walked give 2, and swimming, flying
        // and riding add nothing.
        assertEquals(2, progressAfter("WALK_DISTANCE", "ANY", "walk Alex 2", "swim Alex 1", "fly Alex 1", "ride Alex HORSE 1"));
        assertEquals(2, progressAfter("SWIM_DISTANCE", "ANY", "swim Alex 2", "walk Alex 1"));
        assertEquals(2, progressAfter("RIDE_DISTANCE", "ANY", "ride Alex HORSE 2", "walk Alex 1"));
        // Progress counts once, on entering DESERT. Walking before and after does not count.
        assertEquals(1, progressAfter("ENTER_BIOME", "DESERT", "walk Alex 1", "biome Alex DESERT", "walk Alex 1", "biome Alex FOREST"));
    }

    @Test
    void targetsMatchListsAnyAndBlankIgnoringCase() throws Exception {
        assertEquals(2, progressAfter("KILL_MOB", "zombie; SKELETON", "kill Alex SKELETON", "kill Alex ZOMBIE", "kill Alex COW"));
        // ANY inside a list matches everything, and a blank target does too, but a target made
        // only of separators matches nothing.
        assertEquals(1, progressAfter("KILL_MOB", "COW,ANY", "kill Alex SPIDER"));
        assertEquals(1, progressAfter("KILL_MOB", " ", "kill Alex SPIDER"));
        assertEquals(0, progressAfter("KILL_MOB", ",;", "kill Alex SPIDER"));
    }

    @Test
    void deepslateOresMatchTheirPlainOresBothWays() throws Exception {
        // Deepslate and plain ores match each other either way and regardless of case, but only
        // for mining, never for placing.
        assertEquals(1, progressAfter("MINE_BLOCK", "IRON_ORE", "break Alex DEEPSLATE_IRON_ORE", "break Alex DEEPSLATE_GOLD_ORE"));
        assertEquals(1, progressAfter("MINE_BLOCK", "DEEPSLATE_GOLD_ORE", "break Alex GOLD_ORE", "break Alex IRON_ORE"));
        assertEquals(1, progressAfter("MINE_BLOCK", "deepslate_gold_ore", "break Alex GOLD_ORE"));
        assertEquals(0, progressAfter("PLACE_BLOCK", "IRON_ORE", "place Alex DEEPSLATE_IRON_ORE"));
    }

    @Test
    void distanceTargetsNameTheWorldOrItsEnvironment() throws Exception {
        // A distance target can name the world or its environment. Moves made before switching
        // worlds do not count.
        assertEquals(2, progressAfter("WALK_DISTANCE", "world_nether", "walk Alex 1", "world Alex NETHER", "walk Alex 2"));
        assertEquals(2, progressAfter("SWIM_DISTANCE", "THE_END", "swim Alex 1", "world Alex THE_END", "swim Alex 2"));
    }

    @Test
    void onlyRideableAnimalsCountForRiding() throws Exception {
        // With ANY, 2 comes only from the strider ride, so minecart travel does not count.
        assertEquals(2, progressAfter("RIDE_DISTANCE", "ANY", "ride Alex MINECART 3", "ride Alex STRIDER 2"));
        assertEquals(0, progressAfter("RIDE_DISTANCE", "HORSE", "ride Alex PIG 2"));
    }

    @Test
    void movesOfMoreThanFiveBlocksAtOnceDoNotCount() throws Exception {
        // The 6-block jump counts for nothing and the 5-block one counts in full.
        assertEquals(5, progressAfter("WALK_DISTANCE", "ANY", "tp Alex 6", "tp Alex 5"));
    }

    @Test
    void shiftCraftingCountsTheBatchTheSmallestStackAllows() throws Exception {
        // A shift-craft makes as many batches as the smallest ingredient stack allows. STICK:5
        // limits it to 5 crafts, and 5 times 4 torches gives 20.
        assertEquals(20, progressAfter("CRAFT_ITEM", "TORCH", "craft Alex TORCH 4 shift COAL:12 STICK:5"));
    }
}
