/*
 * Follows quests from announcement through acceptance or refusal to completion or failure. It
 * covers time limits, including for offline players and across a restart, cooldown arithmetic, how
 * rewards are handed out, the completion history and leaderboard, and pruning of expired data.
 * Some tests write data.yml before the server starts to set up saved state. Others call manager
 * methods such as setCooldown directly to reach a case without playing it out.
 */
package com.sollenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Accepting, declining, completing and failing quests, with their cooldowns, history and data.
 */
class QuestLifecycleTest {

    private static final String CONFIG = "settings:\n  default-language: en\n  cooldown: 60\n";
    /**
     * A time limit of 1 second lets the tests run the clock out with a short sleep.
     */
    private static final String QUESTS = """
            quests:
              short: {name: Short, goal-type: KILL_MOB, goal-target: ZOMBIE, amount: 5, time-limit: 1}
            """;

    @TempDir
    Path dir;

    @Test
    void aQuestWhoseTimeRanOutFailsWhenTheMenuOpens() throws Exception {
        try (TestServer server = new TestServer(dir, QUESTS, CONFIG)) {
            server.run("join Alex");
            server.announceAnd("short", "cmd Alex /questaccept short");
            Thread.sleep(1100);
            String out = server.run("cmd Alex /quest");
            // The expired quest is failed before the menu is drawn, so the menu already shows the
            // cooldown.
            assertTrue(out.indexOf("QUEST FAILED! You failed: Short") < out.indexOf("Quest on Cooldown"), out);
            assertTrue(out.contains("Cooldown remaining: 5"), out);
        }
    }

    @Test
    void theTimerFailsAQuestWhoseTimeRanOutWhileItsPlayerIsOffline() throws Exception {
        // With fail-on-disconnect off, quitting keeps the quest, and no cooldown starts until the
        // limit runs out.
        try (TestServer server = new TestServer(dir, QUESTS, CONFIG + "  fail-on-disconnect: false\n")) {
            server.run("join Alex");
            server.announceAnd("short", "cmd Alex /questaccept short", "quit Alex");
            assertEquals(0, server.manager().getCooldownRemaining(TestServer.uuid("Alex")));
            Thread.sleep(1100);
            // 20 ticks is one second, enough for the timer to fail the offline player's quest.
            server.run("tick 20");
            assertEquals(0, server.manager().getActiveQuestCount());
            assertTrue(server.manager().getCooldownRemaining(TestServer.uuid("Alex")) >= 58);
        }
    }

    @Test
    void aSavedQuestWhoseTimeRanOutWhileTheServerWasDownFailsAfterTheStart() throws Exception {
        Files.createDirectories(dir.resolve("SolleNia"));
        // A start time of 1000 ms after the epoch is far in the past, so the saved quest is
        // already out of time.
        Files.writeString(dir.resolve("SolleNia/data.yml"), "players:\n  " + TestServer.uuid("Alex")
                + ":\n    active-quest: {id: short, progress: 2, start-time: 1000, status: ACTIVE}\n");
        try (TestServer server = new TestServer(dir, QUESTS, CONFIG)) {
            server.run("tick 20");
            assertEquals(0, server.manager().getActiveQuestCount());
            assertTrue(server.manager().getCooldownRemaining(TestServer.uuid("Alex")) >= 58);
        }
    }

    /**
     * The short goal form with no amount. One kill completes each of these quests.
     */
    private static final String KILL_QUESTS = """
            quests:
              a: {name: A, goal: KILL_ZOMBIE}
              b: {name: B, goal: KILL_ZOMBIE}
              c: {name: C, goal: KILL_ZOMBIE}
              d: {name: D, goal: KILL_ZOMBIE}
            """;

    @Test
    void acceptanceIsRefusedForAWrongIdThenADeclineThenACooldownThenAnActiveQuest() throws Exception {
        try (TestServer server = new TestServer(dir, KILL_QUESTS, CONFIG)) {
            server.run("join Alex", "join Bea", "join Cara", "join Dan");
            // Alex, Bea and Cara each take quest b. Cara keeps hers active, and the next two lines
            // give cooldowns to Alex and Bea only.
            server.announceAnd("b", "cmd Alex /questaccept b");
            server.announceAnd("b", "cmd Bea /questaccept b");
            server.announceAnd("b", "cmd Cara /questaccept b");
            server.manager().setCooldown(TestServer.uuid("Alex"), 60);
            server.manager().setCooldown(TestServer.uuid("Bea"), 60);
            // Alex's wrong-case id "A" is refused as unavailable. His later accept reports the
            // decline instead of his cooldown.
            String out = server.announceAnd("a", "cmd Alex /questdeny a", "cmd Alex /questaccept A", "cmd Alex /questaccept a",
                    "cmd Bea /questaccept a", "cmd Cara /questaccept a", "cmd Dan /questaccept a");
            assertTrue(out.contains("[Alex] [SolleNia] This quest announcement is no longer available or has already been accepted!"), out);
            assertTrue(out.contains("[Alex] [SolleNia] You have already declined this quest."), out);
            assertTrue(out.contains("[Bea] [SolleNia] You must wait 5"), out);
            assertTrue(out.contains("[Cara] [SolleNia] You already have an active quest! Finish or fail it first."), out);
            assertTrue(out.contains("[Dan] [SolleNia] You have accepted the quest: A!"), out);
        }
    }

    @Test
    void cooldownsCountWholeSecondsLeft() throws Exception {
        try (TestServer server = new TestServer(dir, KILL_QUESTS, CONFIG)) {
            server.run("join Alex");
            server.manager().setCooldown(TestServer.uuid("Alex"), 2);
            // 2 seconds less a few milliseconds is reported as 1, since partial seconds are
            // dropped.
            assertTrue(server.announceAnd("a", "cmd Alex /questaccept a").contains("You must wait 1 seconds"));
            server.manager().setCooldown(TestServer.uuid("Alex"), 1);
            // Once a 1-second cooldown has partly run, the whole seconds left come to 0 and
            // acceptance goes through.
            Thread.sleep(10);
            assertTrue(server.run("cmd Alex /questaccept a").contains("You have accepted the quest: A!"));
        }
    }

    @Test
    void rewardsAreItemsOrElseConsoleCommands() throws Exception {
        // "diamond" is accepted in lower case. FOO:1 and DIAMOND:x are not valid items, so they
        // are run as commands and warned about. The leading '/' is kept in the issued command.
        String quests = "quests:\n  r: {name: R, goal: KILL_ZOMBIE, rewards: ['diamond:2400', 'FOO:1', 'DIAMOND:x', '/give %player% STONE 2']}\n";
        try (TestServer server = new TestServer(dir, quests, CONFIG)) {
            server.run("join Alex");
            String out = server.announceAnd("r", "cmd Alex /questaccept r", "kill Alex ZOMBIE");
            // The inventory holds 2304 diamonds, 36 slots of 64. The other 96 of the 2400 are
            // dropped at the player's position.
            assertTrue(out.contains("[Alex inventory] +2304x DIAMOND") && out.contains("[world world] dropped 96x DIAMOND at 0 64 0"), out);
            assertTrue(out.contains("[Alex] Received reward: 2400x DIAMOND"), out);
            assertTrue(out.contains("WARNING: Reward command did not execute successfully: FOO:1"), out);
            assertTrue(out.contains("WARNING: Reward command did not execute successfully: DIAMOND:x"), out);
            assertTrue(out.contains("[server] CONSOLE issued server command: /give Alex STONE 2") && out.contains("[console] Gave 2 [STONE] to Alex"), out);
        }
    }

    @Test
    void theHistoryKeepsTheLastThreeNewestFirst() throws Exception {
        // Cooldown 0 lets the four quests run back to back.
        try (TestServer server = new TestServer(dir, KILL_QUESTS, "settings:\n  default-language: en\n  cooldown: 0\n")) {
            server.run("join Alex");
            for (String id : new String[] {"a", "b", "c", "d"}) {
                server.announceAnd(id, "cmd Alex /questaccept " + id, "kill Alex ZOMBIE");
            }
            // Only the last three names are kept, newest first, while the count includes all four.
            assertEquals(List.of("D", "C", "B"), server.manager().getRecentCompletedQuestNames(TestServer.uuid("Alex")));
            assertEquals(4, server.manager().getCompletedQuestCount(TestServer.uuid("Alex")));
        }
    }

    @Test
    void theLeaderboardRanksByCountThenByUuid() throws Exception {
        // Counts are written straight into data.yml. Eve's 0 makes her a viewer who does not rank.
        StringBuilder data = new StringBuilder("players:\n");
        String[] names = {"Alex", "Bea", "Cara", "Dan", "Eve"};
        int[] counts = {1, 3, 1, 1, 0};
        for (int i = 0; i < names.length; i++) {
            data.append("  ").append(TestServer.uuid(names[i])).append(": {completed-count: ").append(counts[i]).append("}\n");
        }
        Files.createDirectories(dir.resolve("SolleNia"));
        Files.writeString(dir.resolve("SolleNia/data.yml"), data.toString());
        try (TestServer server = new TestServer(dir, KILL_QUESTS, CONFIG)) {
            List<String> ones = new ArrayList<>(List.of("Alex", "Cara", "Dan"));
            // Ties on a count are ordered by ascending UUID, so the test sorts the tied names the
            // same way.
            ones.sort((first, second) -> TestServer.uuid(first).compareTo(TestServer.uuid(second)));
            for (String name : names) {
                server.run("join " + name);
            }
            String out = server.run("cmd Eve /quest");
            // The board shows three places, so the last of the three tied players is left out.
            assertTrue(out.contains("#1 Bea - 3\n") && out.contains("#2 " + ones.get(0) + " - 1\n")
                    && out.contains("#3 " + ones.get(1) + " - 1\n") && !out.contains(ones.get(2) + " - 1"), out);
        }
    }

    @Test
    void expiredCooldownsAreDroppedFromTheData() throws Exception {
        UUID past = TestServer.uuid("Alex");
        UUID future = TestServer.uuid("Bea");
        Files.createDirectories(dir.resolve("SolleNia"));
        // Alex's cooldown ended long ago, and Bea's runs for 100 more seconds.
        Files.writeString(dir.resolve("SolleNia/data.yml"), "players:\n  " + past + ": {cooldown: 1000}\n  " + future
                + ": {cooldown: " + (System.currentTimeMillis() + 100_000) + "}\n");
        try (TestServer server = new TestServer(dir, KILL_QUESTS, CONFIG)) {
            assertEquals(1, server.manager().getCooldownCount());
        }
        String saved = Files.readString(dir.resolve("SolleNia/data.yml"));
        // The whole entry for the expired player is gone, not just the cooldown value.
        assertTrue(saved.contains(future.toString()) && !saved.contains(past.toString()), saved);
    }
}
