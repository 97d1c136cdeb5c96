package com.sollenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Accepting, declining, completing and failing quests, with their cooldowns, history and data.
 */
class QuestLifecycleTest {

    private static final String CONFIG = "settings:\n  default-language: en\n  cooldown: 60\n";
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
            assertTrue(out.indexOf("QUEST FAILED! You failed: Short") < out.indexOf("Quest on Cooldown"), out);
            assertTrue(out.contains("Cooldown remaining: 5"), out);
        }
    }

    @Test
    void theTimerFailsAQuestWhoseTimeRanOutWhileItsPlayerIsOffline() throws Exception {
        try (TestServer server = new TestServer(dir, QUESTS, CONFIG + "  fail-on-disconnect: false\n")) {
            server.run("join Alex");
            server.announceAnd("short", "cmd Alex /questaccept short", "quit Alex");
            assertEquals(0, server.manager().getCooldownRemaining(TestServer.uuid("Alex")));
            Thread.sleep(1100);
            server.run("tick 20");
            assertEquals(0, server.manager().getActiveQuestCount());
            assertTrue(server.manager().getCooldownRemaining(TestServer.uuid("Alex")) >= 58);
        }
    }

    @Test
    void aSavedQuestWhoseTimeRanOutWhileTheServerWasDownFailsAfterTheStart() throws Exception {
        Files.createDirectories(dir.resolve("SolleNia"));
        Files.writeString(dir.resolve("SolleNia/data.yml"), "players:\n  " + TestServer.uuid("Alex")
                + ":\n    active-quest: {id: short, progress: 2, start-time: 1000, status: ACTIVE}\n");
        try (TestServer server = new TestServer(dir, QUESTS, CONFIG)) {
            server.run("tick 20");
            assertEquals(0, server.manager().getActiveQuestCount());
            assertTrue(server.manager().getCooldownRemaining(TestServer.uuid("Alex")) >= 58);
        }
    }
}
