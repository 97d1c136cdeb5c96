package com.sollenia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules by which gameplay counts towards a quest, played on the stand-in server.
 */
class ProgressRulesTest {

    private static final String CONFIG = "settings:\n  default-language: en\n  cooldown: 0\n";

    @TempDir
    Path dir;

    private int servers;

    /**
     * Starts a server with one quest of that goal, has Alex accept it, plays the lines, and
     * returns Alex's progress.
     */
    private int progressAfter(String goalType, String target, String... lines) throws Exception {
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
}
