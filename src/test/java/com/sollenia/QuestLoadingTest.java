/*
 * Checks how the quest manager reads quests.yml into quests and what its validation reports. The
 * first test builds a quests.yml with one quest for each shorthand goal string. It starts a
 * TestServer on it in a temporary folder and compares each loaded quest's goal type and target. It
 * also checks the defaults of a quest given only a goal, and which form wins when both are given.
 * The second test loads two ids that differ only in case, then passes hand-built quests straight
 * to getQuestValidationWarnings.
 */
package com.sollenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollenia.manager.QuestManager;
import com.sollenia.model.GoalType;
import com.sollenia.model.Quest;
import com.sollenia.model.QuestDifficulty;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * How quests.yml is read and what validation warns of.
 */
class QuestLoadingTest {

    @TempDir
    Path dir;

    @Test
    void singleGoalStringsGiveTypeAndTarget() throws Exception {
        // Each row holds the shorthand goal, the expected goal type and the expected target. For
        // example, a bare "FISH" gives FISH with target ANY, and "WALK_NETHER" gives WALK_DISTANCE
        // with target NETHER.
        String[][] cases = {
                {"KILL_ZOMBIE", "KILL_MOB", "ZOMBIE"}, {"MINE_IRON", "MINE_BLOCK", "IRON_ORE"},
                {"MINE_DIAMOND", "MINE_BLOCK", "DIAMOND_ORE"},
                {"MINE_COBBLESTONE", "MINE_BLOCK", "COBBLESTONE"}, {"CRAFT_BREAD", "CRAFT_ITEM", "BREAD"},
                {"FISH", "FISH", "ANY"}, {"FISH_COD", "FISH", "COD"}, {"EAT_APPLE", "EAT_ITEM", "APPLE"},
                {"WALK", "WALK_DISTANCE", "ANY"}, {"WALK_NETHER", "WALK_DISTANCE", "NETHER"},
                {"SWIM_NORMAL", "SWIM_DISTANCE", "NORMAL"}, {"RIDE", "RIDE_DISTANCE", "ANY"},
                {"BIOME_DESERT", "ENTER_BIOME", "DESERT"}, {"ENTER_BIOME_FOREST", "ENTER_BIOME", "FOREST"},
                {"PLACE_TORCH", "PLACE_BLOCK", "TORCH"}, {"ENCHANT", "ENCHANT_ITEM", "ANY"},
                {"BREED_COW", "BREED_ANIMAL", "COW"}, {"TAME_WOLF", "TAME_ANIMAL", "WOLF"}};
        StringBuilder quests = new StringBuilder("quests:\n");
        for (int i = 0; i < cases.length; i++) {
            // Ids follow the row index so that the check below finds each row's quest; row 0
            // becomes "  q0: {goal: KILL_ZOMBIE}".
            quests.append("  q").append(i).append(": {goal: ").append(cases[i][0]).append("}\n");
        }
        // This quest gives goal-type and goal-target next to a goal string, and the check at the
        // end expects the explicit FISH SALMON to win over KILL_ZOMBIE.
        quests.append("  both: {goal-type: FISH, goal-target: SALMON, goal: KILL_ZOMBIE}\n");
        try (TestServer server = new TestServer(dir, quests.toString(), null)) {
            QuestManager manager = server.manager();
            for (int i = 0; i < cases.length; i++) {
                Quest quest = manager.getQuestById("q" + i);
                // The shorthand is the failure message, so a failing row names itself.
                assertEquals(cases[i][1] + " " + cases[i][2], quest.getGoalType() + " " + quest.getGoalTarget(), cases[i][0]);
            }
            Quest defaults = manager.getQuestById("q0");
            // q0 sets nothing but its goal, so every other field shows its default: amount 1, time
            // limit 300, no rewards.
            assertEquals("Unnamed Quest|No description provided.|EASY|1|300|[]", defaults.getName() + "|" + defaults.getDescription()
                    + "|" + defaults.getDifficulty() + "|" + defaults.getTargetAmount() + "|" + defaults.getTimeLimit() + "|" + defaults.getRewards());
            assertEquals("FISH SALMON", manager.getQuestById("both").getGoalType() + " " + manager.getQuestById("both").getGoalTarget());
        }
    }

    /**
     * Only type, target, amount, time limit and rewards vary, since those are what the validation
     * checks below look at.
     */
    private static Quest quest(GoalType type, String target, int amount, int timeLimit, String... rewards) {
        return new Quest("v", "V", "", QuestDifficulty.EASY, type, target, amount, timeLimit, List.of(rewards));
    }

    @Test
    void validationWarnsOfEachKindOfFault() throws Exception {
        // The ids "a" and "A" count as duplicates despite their case, and the warning names the
        // second one, "A".
        try (TestServer server = new TestServer(dir, "quests:\n  a: {goal: FISH}\n  A: {goal: FISH}\n", null)) {
            QuestManager manager = server.manager();
            assertTrue(server.output().contains("Quest validation [A / Unnamed Quest]: Duplicate quest id detected."));
            // The duplicate is the only warning counted, so a quest with just a FISH goal raises
            // none of its own.
            assertEquals(1, manager.getTotalQuestValidationWarningCount());
            // A blank target " " counts as empty, and the warnings come in the order amount, time
            // limit, target.
            assertEquals(List.of("Amount must be greater than 0.", "Time limit must be greater than 0 seconds.",
                    "Goal target is empty. Use ANY if this is intentional."),
                    manager.getQuestValidationWarnings(quest(GoalType.FISH, " ", 0, 0)));
            // Targets split at ';' and are read ignoring case. UNICORN is unknown, and cow is
            // known but not rideable, so it is reported upper-cased as COW. ANY and horse pass.
            assertEquals(List.of("Unknown ride target: UNICORN", "Ride target is not counted as rideable by SolleNia: COW"),
                    manager.getQuestValidationWarnings(quest(GoalType.RIDE_DISTANCE, "UNICORN;cow;ANY;horse", 1, 1)));
            // Commas split targets too, so only STEAK is reported and bread passes.
            assertEquals(List.of("Unknown material target: STEAK"),
                    manager.getQuestValidationWarnings(quest(GoalType.EAT_ITEM, "STEAK, bread", 1, 1)));
            assertEquals(List.of("Unknown biome target: MOON"),
                    manager.getQuestValidationWarnings(quest(GoalType.ENTER_BIOME, "MOON,desert", 1, 1)));
            // A walk target such as MARS draws no warning, and neither does a reward that is not
            // MATERIAL:amount, such as "say hi".
            assertEquals(List.of(), manager.getQuestValidationWarnings(quest(GoalType.WALK_DISTANCE, "MARS", 1, 1, "say hi")));
            // Each faulty entry gets one warning, in entry order. "diamond:2" passes, so reward
            // materials are matched ignoring case.
            assertEquals(List.of("Empty reward entry.", "Unknown reward material: FOO", "Reward amount must be greater than 0: DIAMOND:0",
                    "Reward amount is not a number: DIAMOND:x"),
                    manager.getQuestValidationWarnings(quest(GoalType.FISH, "ANY", 1, 1, "", "FOO:1", "DIAMOND:0", "DIAMOND:x", "diamond:2")));
        }
    }
}
