/*
 * Checks which stored languages count as English, the German quest texts, and the admin quest
 * editor driven through console lines. Each test starts a TestServer in a temporary folder with
 * the four quests in QUESTS. The editor tests script a player who joins as op, opens /questadmin
 * and clicks inventory slots, then read the saved quest back from the manager. The order of the
 * clicks matters, because each click acts on the menu the one before it opened.
 */
package com.sollenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollenia.manager.QuestManager;
import com.sollenia.model.Quest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Languages, German texts and the quest editor's rules.
 */
class TextAndMenusTest {

    /**
     * k mixes commas and semicolons in its target, w mixes upper and lower case, and t lists two
     * animals for the plural German list.
     */
    private static final String QUESTS = """
            quests:
              k: {name: K, goal-type: KILL_MOB, goal-target: 'ZOMBIE,SKELETON;CREEPER', amount: 5, time-limit: 20}
              r: {name: R, goal-type: RIDE_DISTANCE, goal-target: 'HORSE', amount: 300}
              w: {name: W, goal-type: WALK_DISTANCE, goal-target: 'NETHER;warped_forest', amount: 200}
              t: {name: T, goal-type: TAME_ANIMAL, goal-target: 'WOLF,CAT', amount: 2}
            """;

    @TempDir
    Path dir;

    @Test
    void languageNamesMeanEnglishOnlyForEnOrEnglish() throws Exception {
        // Only the first four of these should read as English: "en" or "english", also with a
        // region suffix. "fr" and "DE" read as German.
        String[] stored = {"en", "EN-US", "english", "en_us", "fr", "DE"};
        StringBuilder data = new StringBuilder("players:\n");
        for (int i = 0; i < stored.length; i++) {
            data.append("  ").append(TestServer.uuid("P" + i)).append(": {language: '").append(stored[i]).append("'}\n");
        }
        // data.yml is written before the server starts so that the stored languages are loaded
        // with it; TestServer itself writes only quests.yml and config.yml.
        Files.createDirectories(dir.resolve("SolleNia"));
        Files.writeString(dir.resolve("SolleNia/data.yml"), data.toString());
        try (TestServer server = new TestServer(dir, QUESTS, null)) {
            StringBuilder german = new StringBuilder();
            for (int i = 0; i < stored.length; i++) {
                german.append(server.manager().isGerman(TestServer.uuid("P" + i)) ? "de " : "en ");
            }
            assertEquals("en en en en de de ", german.toString());
            // A player with no stored language is treated as German.
            assertTrue(server.manager().isGerman(TestServer.uuid("Nobody")));
        }
    }

    @Test
    void germanTextsNameTheTargetsAsAList() throws Exception {
        try (TestServer server = new TestServer(dir, QUESTS, null)) {
            QuestManager manager = server.manager();
            // With null as the second argument the texts come out in German. The three targets,
            // split at both ',' and ';', are joined with commas and "oder" before the last.
            assertEquals("5x Zombies, Skelette oder Creeper besiegen.", manager.getQuestDescription(manager.getQuestById("k"), null));
            assertEquals("300 Bloecke mit einem Pferd reiten.", manager.getQuestDescription(manager.getQuestById("r"), null));
            // The lower-case warped_forest comes out as "Warped Forest".
            assertEquals("200 Bloecke laufen in dem Nether oder Warped Forest.", manager.getQuestDescription(manager.getQuestById("w"), null));
            assertEquals("Woelfe oder Katzen", manager.formatQuestTarget(manager.getQuestById("t"), null));
        }
    }

    @Test
    void theEditorKeepsItsFloorsAndResetsTheTargetWithTheGoalType() throws Exception {
        try (TestServer server = new TestServer(dir, QUESTS, null)) {
            // After joining, the player opens the admin menu and reaches the quest list, where
            // slot 3 holds t, the fourth quest, and a right click opens it in the editor.
            server.run("join Alex op", "cmd Alex /questadmin", "click Alex 10", "click Alex 3 RIGHT");
            // Repeated decreases on slots 15 and 16 push amount and time limit down to their
            // floors of 1 and 10. Slot 13 then switches the goal type, which resets the target.
            server.run("click Alex 15 RIGHT", "click Alex 15 SHIFT_RIGHT", "click Alex 16 SHIFT_RIGHT", "click Alex 16 MIDDLE", "click Alex 13");
            String out = server.run("click Alex 22");
            Quest saved = server.manager().getQuestById("t");
            // The output of the save click is the failure message. The target ZOMBIE comes from
            // the reset after the switch from TAME_ANIMAL to KILL_MOB.
            assertEquals("1 10 KILL_MOB ZOMBIE", saved.getTargetAmount() + " " + saved.getTimeLimit() + " " + saved.getGoalType() + " " + saved.getGoalTarget(), out);
            // Slot 0 now holds k, so slot 13 moves it from KILL_MOB to MINE_BLOCK, with the target
            // reset to STONE.
            server.run("click Alex 0 RIGHT", "click Alex 13", "click Alex 22");
            assertEquals("MINE_BLOCK STONE", server.manager().getQuestById("k").getGoalType() + " " + server.manager().getQuestById("k").getGoalTarget());
        }
    }

    @Test
    void rewardsTypedInChatSplitAtSemicolonsBeforeCommas() throws Exception {
        try (TestServer server = new TestServer(dir, QUESTS, null)) {
            server.run("join Alex op", "cmd Alex /questadmin", "click Alex 10", "click Alex 0 RIGHT");
            // Semicolons split first, so "say a, b" stays one entry. Commas split only when no
            // semicolon appears. Empty pieces are dropped, and "None" or "clear" empty the list.
            Object[][] cases = {{"say a, b; DIAMOND:1", List.of("say a, b", "DIAMOND:1")}, {"DIAMOND:1, BREAD:2", List.of("DIAMOND:1", "BREAD:2")},
                    {"DIAMOND:3;; BREAD:2;", List.of("DIAMOND:3", "BREAD:2")}, {"None", List.of()}, {"DIAMOND:1", List.of("DIAMOND:1")}, {"clear", List.of()}};
            for (Object[] typed : cases) {
                // A saved quest moves to the end of the list, slot 3.
                server.run("click Alex 17", "chat Alex " + typed[0], "click Alex 22", "click Alex 3 RIGHT");
                assertEquals(typed[1], server.manager().getQuestById("k").getRewards(), typed[0].toString());
            }
            // The typed lines are taken by the editor and never shown as public chat.
            assertFalse(server.output().contains("<Alex>"));
        }
    }
}
