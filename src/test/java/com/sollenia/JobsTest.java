/*
 * Exercises each feature end to end through TestServer. Each test feeds it text lines (join, cmd,
 * tick, click, chat, papi, kill, craft and others) and checks the text it returns. Output lines
 * are tagged by recipient and channel, such as "[Alex]", "[Alex menu]", "[Alex sound]" or
 * "[console]", and every command is echoed with a "> " prefix. announceAnd announces the named
 * quest and then plays the given lines. Closing the server in try-with-resources saves the plugin
 * data, which later tests read back from data.yml or reload by starting a new server on the same
 * directory.
 */
package com.sollenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test for each job of the plug-in, played on the stand-in server as a person plays it.
 */
class JobsTest {

    /**
     * The cooldown is in seconds: job05 expects at least 58 remaining right after completing a
     * quest.
     */
    private static final String CONFIG = "settings:\n  default-language: en\n  cooldown: 60\n";
    /**
     * Both quests use the inline map form. "zed" needs two kills and carries an item reward plus a
     * console command whose %player% becomes the player's name.
     */
    private static final String QUESTS = """
            quests:
              bake: {name: Baker, description: Bake bread., difficulty: EASY, goal-type: CRAFT_ITEM, goal-target: BREAD, amount: 5, time-limit: 300, rewards: ['WHEAT:10']}
              zed: {name: Zed Hunter, description: Kill zombies., difficulty: HARD, goal-type: KILL_MOB, goal-target: ZOMBIE, amount: 2, time-limit: 600, rewards: ['DIAMOND:2', 'eco give %player% 50']}
            """;

    /**
     * JUnit gives every test its own empty directory, so quests.yml and data.yml never leak
     * between tests. job14 restarts on the same directory on purpose.
     */
    @TempDir
    Path dir;

    /**
     * The usual setup, with the two quests above and English messages.
     */
    private TestServer server() throws Exception {
        return new TestServer(dir, QUESTS, CONFIG);
    }

    @Test
    void job01EnableWritesTheDefaultFilesAndRegistersEverything() throws Exception {
        // Null quests and null config make the plugin write its bundled defaults. Those defaults
        // evidently use German, since the menu title below is German.
        try (TestServer server = new TestServer(dir, null, null)) {
            assertTrue(server.file("config.yml").isFile() && server.file("lang/de.yml").isFile() && server.file("lang/en.yml").isFile());
            // getKeys(false) counts only the direct children of the quests section, which is one
            // key per quest.
            assertEquals(30, YamlConfiguration.loadConfiguration(server.file("quests.yml")).getConfigurationSection("quests").getKeys(false).size());
            assertTrue(server.output().contains("[SolleNia] INFO: Loaded 30 quests from quests.yml."));
            assertTrue(server.output().contains("[SolleNia] INFO: Quest validation completed without warnings."));
            assertTrue(server.run("join Alex", "cmd Alex /quest").contains("[Alex menu] opened \"Deine aktive Quest\""));
            assertTrue(server.run("papi Alex %sollenia_has_quest%").contains("[Alex placeholders] no"));
            // 36000 ticks is 30 minutes at Minecraft's 20 ticks per second, long enough for the
            // default schedule to announce a quest.
            assertTrue(server.run("tick 36000").contains("Neue Quest verfuegbar!"));
        }
        // Checked after the server is closed, so the file has to come from the save on shutdown.
        assertTrue(Files.isRegularFile(dir.resolve("SolleNia/data.yml")));
        // With false as the fourth argument the plugin runs without PlaceholderAPI, and the
        // placeholder comes back as its own raw text.
        try (TestServer withoutPlaceholderApi = new TestServer(dir.resolve("other"), null, null, false)) {
            assertTrue(withoutPlaceholderApi.run("join Alex", "papi Alex %sollenia_has_quest%").contains("[Alex placeholders] %sollenia_has_quest%"));
        }
    }

    @Test
    void job02AnnouncementComesAfterTheDelayAndExpires() throws Exception {
        // The added lines keep the two-space indent so they stay inside the settings section.
        String config = CONFIG + "  min-interval: 1\n  max-interval: 1\n  announcement-timeout: 30\n";
        try (TestServer server = new TestServer(dir, QUESTS, config)) {
            // With nobody online, 1300 ticks produce nothing but the echoed command.
            assertEquals("", server.run("tick 1300").replaceAll("> tick 1300\n", ""));
            server.run("join Alex", "join Bea");
            // 1200 ticks is one minute, which fits intervals of 1 if they are counted in minutes.
            String out = server.run("tick 1200");
            // The quest is read from the manager because the test does not assume which of the two
            // was picked.
            String id = server.manager().getCurrentPendingQuest().getId();
            String name = server.manager().getCurrentPendingQuest().getName();
            for (String player : new String[] {"Alex", "Bea"}) {
                assertTrue(out.contains("[" + player + "] Quest: " + name), out);
                assertTrue(out.contains("[" + player + "]   hover over \"" + name + "\": Description: "), out);
                assertTrue(out.contains("[" + player + "]   click \"[ACCEPT]\" runs /questaccept " + id), out);
                assertTrue(out.contains("[" + player + "]   click \"[DECLINE]\" runs /questdeny " + id), out);
                assertTrue(out.contains("[" + player + " sound] ENTITY_EXPERIENCE_ORB_PICKUP"), out);
            }
            // Bea declines so that the expiry notice must skip her. 600 ticks later is 30 seconds,
            // the configured announcement-timeout.
            server.run("cmd Bea /questdeny " + id);
            out = server.run("tick 600");
            assertTrue(out.contains("[Alex] [SolleNia] The quest " + name + " has expired."), out);
            assertFalse(out.contains("[Bea]"), out);
            assertFalse(server.manager().hasPendingQuestAnnouncement());
        }
    }

    @Test
    void job03FirstToAcceptGetsTheQuest() throws Exception {
        try (TestServer server = server()) {
            server.run("join Alex", "join Bea");
            // The order matters. Bea's accept wins, Alex's later accept is refused, his bare
            // command gets the usage line, and the last line has no "cmd" prefix, so it comes from
            // the console.
            String out = server.announceAnd("bake", "cmd Bea /questaccept bake", "cmd Alex /questaccept bake", "cmd Alex /questaccept", "questaccept bake");
            assertTrue(out.contains("[Bea] [SolleNia] You have accepted the quest: Baker!"), out);
            assertTrue(out.contains("[Alex] [SolleNia] Bea has accepted the quest Baker!"), out);
            assertTrue(out.contains("[Alex] [SolleNia] This quest announcement is no longer available or has already been accepted!"), out);
            assertTrue(out.contains("[Alex] Please use: /questaccept questId"), out);
            assertTrue(out.contains("[console] Only players can use this command."), out);
            // progress returns 0 for a freshly accepted quest and -1 for a player without an
            // active quest.
            assertEquals(0, server.progress("Bea"));
            assertEquals(-1, server.progress("Alex"));
        }
    }

    @Test
    void job04DeclineOnce() throws Exception {
        try (TestServer server = server()) {
            server.run("join Alex");
            // Covers a repeated decline, an unknown id and a missing id.
            String out = server.announceAnd("bake", "cmd Alex /questdeny bake", "cmd Alex /questdeny bake", "cmd Alex /questdeny nope", "cmd Alex /questdeny");
            // A split limit of -1 keeps trailing empty strings, so the piece count minus one
            // equals the number of matches even when the message ends the output.
            assertEquals(1, out.split("You declined the quest.", -1).length - 1, out);
            assertTrue(out.contains("[Alex] [SolleNia] This quest is no longer available."), out);
            assertTrue(out.contains("[Alex] Please use: /questdeny questId"), out);
            assertTrue(server.manager().hasDeclined(TestServer.uuid("Alex")));
        }
    }

    @Test
    void job05CompletionGivesRewardsAndStartsTheCooldown() throws Exception {
        try (TestServer server = server()) {
            server.run("join Alex");
            server.announceAnd("zed", "cmd Alex /questaccept zed");
            // One zombie out of two gives 1/2, shown as 50%.
            String out = server.run("kill Alex ZOMBIE");
            assertTrue(out.contains("[Alex actionbar] Zed Hunter | 1/2 (50%) | "), out);
            out = server.run("kill Alex ZOMBIE");
            assertTrue(out.contains("[Alex] [SolleNia] QUEST COMPLETED! You finished: Zed Hunter"), out);
            assertTrue(out.contains("[Alex inventory] +2x DIAMOND"), out);
            assertTrue(out.contains("[Alex] Received reward: 2x DIAMOND"), out);
            assertTrue(out.contains("[server] CONSOLE issued server command: /eco give Alex 50"), out);
            assertTrue(out.contains("[Alex sound] UI_TOAST_CHALLENGE_COMPLETE"), out);
            // The cooldown starts on completion. 58 rather than 60 leaves room for time passing
            // and whole-second rounding.
            assertTrue(server.manager().getCooldownRemaining(TestServer.uuid("Alex")) >= 58);
            assertEquals(1, server.manager().getCompletedQuestCount(TestServer.uuid("Alex")));
            assertEquals(List.of("Zed Hunter"), server.manager().getRecentCompletedQuestNames(TestServer.uuid("Alex")));
        }
    }

    @Test
    void job06LeavingFailsTheQuest() throws Exception {
        try (TestServer server = server()) {
            server.run("join Alex");
            // Quitting fails the quest here because fail-on-disconnect is not set to false, as it
            // is in QuestLifecycleTest.
            String out = server.announceAnd("zed", "cmd Alex /questaccept zed", "quit Alex");
            assertTrue(out.contains("[Alex] [SolleNia] QUEST FAILED! You failed: Zed Hunter"), out);
            assertTrue(out.contains("[Alex sound] ENTITY_VILLAGER_NO"), out);
            assertEquals(0, server.manager().getActiveQuestCount());
            // The failure also starts a cooldown, and it is already written to data.yml while the
            // server is still running.
            assertTrue(server.read("data.yml").contains("cooldown:"));
        }
    }

    @Test
    void job07QuestMenuShowsTheQuestAndAbandonsIt() throws Exception {
        try (TestServer server = server()) {
            server.run("join Alex", "join Bea");
            // Menu lines read "slot MATERIAL: title". Slot 13 shows the quest state.
            assertTrue(server.run("cmd Alex /quest").contains("[Alex menu]   13 BARRIER: No Active Quest"));
            server.announceAnd("bake", "cmd Alex /questaccept bake", "craft Alex BREAD 2");
            String out = server.run("cmd Alex /quest");
            // For 2 of 5 breads the progress is 40%, drawn as 4 filled and 6 empty marks. EASY is
            // shown as "Easy", and the reward WHEAT:10 as "- 10x WHEAT".
            for (String line : new String[] {"13 WRITTEN_BOOK: Baker", "Description: Bake bread.", "Difficulty: Easy",
                    "Goal Type: CRAFT_ITEM", "Target: BREAD", "Progress: 2/5", "####------ 40%", "Time Remaining: 0",
                    "- 10x WHEAT", "11 PLAYER_HEAD: Your Quest History", "Total Completed: 0",
                    "15 PLAYER_HEAD: Top Questers", "26 COMPARATOR: Settings"}) {
                assertTrue(out.contains(line), line + "\n" + out);
            }
            // Neither a plain click nor a drag moves items out of the menu. A shift-right click on
            // slot 13 abandons the quest, which counts as failing it.
            out = server.run("click Alex 13 LEFT", "drag Alex", "click Alex 13 SHIFT_RIGHT");
            assertFalse(out.contains("took"), out);
            assertTrue(out.contains("[Alex menu] the drag was refused"), out);
            assertTrue(out.contains("QUEST FAILED! You failed: Baker"), out);
            // Abandoning starts the cooldown, so slot 13 switches to the cooldown item.
            assertTrue(server.run("cmd Alex /quest").contains("13 CLOCK: Quest on Cooldown"));
        }
    }

    @Test
    void job08SettingsAreSavedPerPlayer() throws Exception {
        try (TestServer server = server()) {
            server.run("join Alex", "cmd Alex /quest");
            // Slot 26 opens the settings. The three clicks there switch the language to German and
            // turn off the persistent action bar and the sounds, so the later replies are already
            // in German.
            String out = server.run("click Alex 26", "click Alex 11", "click Alex 13", "click Alex 15");
            assertTrue(out.contains("[Alex] Sprache auf Deutsch gestellt."), out);
            assertTrue(out.contains("[Alex] Dauerhafte Quest-Actionbar deaktiviert."), out);
            assertTrue(out.contains("[Alex] Quest-Sounds deaktiviert."), out);
            assertTrue(out.contains("[Alex menu] opened \"Quest-Einstellungen\""), out);
            // Slot 22 of the settings menu leads back to the quest menu.
            assertTrue(server.run("click Alex 22").contains("[Alex menu] opened \"Deine aktive Quest\""));
            String data = server.read("data.yml");
            assertTrue(data.contains("language: de") && data.contains("actionbar-enabled: false") && data.contains("quest-sounds-enabled: false"), data);
            // The tick between the two kills gives the action bar a chance to show, which it must
            // not now that it is off.
            out = server.announceAnd("zed", "cmd Alex /questaccept zed", "kill Alex ZOMBIE", "tick 40", "kill Alex ZOMBIE");
            assertTrue(out.contains("QUEST ABGESCHLOSSEN!"), out);
            assertFalse(out.contains("actionbar]") || out.contains("sound]"), out);
        }
    }

    @Test
    void job09AdminMainMenu() throws Exception {
        try (TestServer server = server()) {
            // The "op" flag joins Alex as an operator. Bea has no admin rights.
            server.run("join Alex op", "join Bea");
            assertTrue(server.run("cmd Bea /questadmin").contains("[Bea] You do not have permission."));
            assertTrue(server.run("questadmin").contains("[console] Only players can use this command."));
            String out = server.run("cmd Alex /questadmin");
            assertTrue(out.contains("Loaded quests: 2") && out.contains("Pending announcement: no") && out.contains("No validation warnings."), out);
            out = server.run("click Alex 22");
            // Slot 22 reruns validation, reports to the clicking admin and logs the result.
            assertTrue(out.contains("[Alex] Quest validation completed without warnings.") && out.contains("[SolleNia] INFO: Quest validation"), out);
            out = server.run("click Alex 14");
            // Slot 14 announces a quest at once, so Bea receives it.
            assertTrue(out.contains("[Bea] Quest: "), out);
            // The added quest uses the short "goal" form. Slot 16 reloads it, and the count goes
            // from 2 to 3.
            Files.writeString(server.file("quests.yml").toPath(), QUESTS + "  extra: {name: Extra, goal: FISH}\n");
            out = server.run("cmd Alex /questadmin", "click Alex 16", "cmd Alex /questadmin");
            assertTrue(out.contains("[Alex] SolleNia configuration and data successfully reloaded!"), out);
            assertTrue(out.contains("Loaded quests: 3"), out);
        }
    }

    @Test
    void job10LoadedQuestsList() throws Exception {
        // Fifty quests fill more than one page.
        StringBuilder quests = new StringBuilder("quests:\n");
        for (int i = 1; i <= 50; i++) {
            quests.append("  q").append(i).append(": {name: Quest ").append(i).append(", goal: FISH}\n");
        }
        try (TestServer server = new TestServer(dir, quests.toString(), CONFIG)) {
            server.run("join Alex op", "cmd Alex /questadmin");
            String out = server.run("click Alex 10");
            // A page lists 45 quests in slots 0 to 44, so q45 ends page 1. Slot 49 shows the page
            // number and slot 50 the next-page arrow.
            assertTrue(out.contains("44 PAPER: Quest 45 (q45)") && out.contains("49 BOOK: Page 1 of 2") && out.contains("50 SPECTRAL_ARROW: Next Page"), out);
            out = server.run("click Alex 50");
            // Page 2 starts again at slot 0 with q46, and slot 48 holds the back arrow.
            assertTrue(out.contains("0 PAPER: Quest 46 (q46)") && out.contains("48 ARROW: ◀ Previous Page") && out.contains("Page 2 of 2"), out);
            assertTrue(server.run("click Alex 48").contains("Loaded Quests (Page 1)"));
            // A left click on a listed quest announces it. Slot 2 is the third quest.
            assertTrue(server.run("click Alex 2 LEFT").contains("[Alex] Quest: Quest 3"));
            server.run("cmd Alex /questadmin", "click Alex 10");
            // A right click opens the editor for that quest, here slot 1, which is q2.
            assertTrue(server.run("click Alex 1 RIGHT").contains("[Alex menu] opened \"Quest Editor: q2\""));
            // Slot 26 leaves the editor without saving.
            server.run("click Alex 26");
            // A shift-right click deletes the quest and redraws the list, so q2 moves up to slot
            // 0.
            out = server.run("click Alex 0 SHIFT_RIGHT");
            assertTrue(out.contains("[Alex] Deleted quest: Quest 1 (q1)") && out.contains("0 PAPER: Quest 2 (q2)"), out);
            // The newline stops "Quest 10" to "Quest 19" from matching.
            assertFalse(server.read("quests.yml").contains("Quest 1\n"));
        }
    }

    @Test
    void job11ActiveQuestsList() throws Exception {
        try (TestServer server = server()) {
            server.run("join Alex op", "join Bea");
            // One kill leaves Bea at 1 of 2, which the admin list shows.
            server.announceAnd("zed", "cmd Bea /questaccept zed", "kill Bea ZOMBIE");
            String out = server.run("cmd Alex /questadmin", "click Alex 12");
            assertTrue(out.contains("0 PLAYER_HEAD: Bea") && out.contains("Active Quest: Zed Hunter") && out.contains("Progress: 1/2")
                    && out.contains("Time Remaining: ") && out.contains("Language: EN"), out);
            // A shift-right click on a player's head cancels their quest. The player is told it
            // failed, and the emptied list shows a barrier in slot 22.
            out = server.run("click Alex 0 SHIFT_RIGHT");
            assertTrue(out.contains("[Bea] [SolleNia] QUEST FAILED! You failed: Zed Hunter"), out);
            assertTrue(out.contains("[Alex] Cancelled active quest for player Bea!") && out.contains("22 BARRIER: No Active Quests"), out);
        }
    }

    @Test
    void job12QuestEditor() throws Exception {
        try (TestServer server = server()) {
            // The quests are listed in file order, so slot 0 opens the editor for "bake".
            server.run("join Alex op", "join Bea", "cmd Alex /questadmin", "click Alex 10", "click Alex 0 RIGHT");
            // Text for an edit is read from the next chat line. "cancel" aborts that edit, the
            // target is upper-cased, and rewards are split on ';' only, so the comma in "say hi,
            // there" stays.
            String out = server.run("click Alex 10", "chat Alex Master Baker", "click Alex 11", "chat Alex cancel",
                    "click Alex 14", "chat Alex bread", "click Alex 17", "chat Alex DIAMOND:3; say hi, there");
            // Chat typed for the editor is not broadcast to other players.
            assertFalse(out.contains("[Bea]"), out);
            assertTrue(out.contains("Quest name set to: Master Baker") && out.contains("Quest editing cancelled."), out);
            assertTrue(out.contains("Quest target set to: BREAD") && out.contains("Quest rewards updated! (2 entries)"), out);
            // These clicks move the difficulty from EASY to MEDIUM, the amount from 5 to 15 and
            // the time limit from 300 to 270 seconds.
            server.run("click Alex 12", "click Alex 15 SHIFT_LEFT", "click Alex 16 RIGHT");
            // The editor works on a copy, so the loaded quest keeps its old name until it is
            // saved.
            assertEquals("Baker", server.manager().getQuestById("bake").getName());
            // Slot 22 saves to quests.yml and to the manager, then returns to the list.
            out = server.run("click Alex 22");
            assertTrue(out.contains("Successfully saved quest bake!") && out.contains("Loaded Quests (Page 1)"), out);
            YamlConfiguration saved = YamlConfiguration.loadConfiguration(server.file("quests.yml"));
            assertEquals("Master Baker", saved.getString("quests.bake.name"));
            assertEquals("MEDIUM", saved.getString("quests.bake.difficulty"));
            assertEquals(15, saved.getInt("quests.bake.amount"));
            assertEquals(270, saved.getInt("quests.bake.time-limit"));
            assertEquals(List.of("DIAMOND:3", "say hi, there"), saved.getStringList("quests.bake.rewards"));
            assertEquals("Master Baker", server.manager().getQuestById("bake").getName());
            // Leaving through slot 26 throws away the unsaved rename of "zed".
            server.run("click Alex 1 RIGHT", "click Alex 10", "chat Alex Thrown Away", "click Alex 26");
            assertEquals("Zed Hunter", server.manager().getQuestById("zed").getName());
        }
    }

    @Test
    void job13Placeholders() throws Exception {
        try (TestServer server = server()) {
            server.run("join Alex");
            // Seven placeholders joined by '|', so empty values show up as adjacent separators.
            String line = "%sollenia_has_quest%|%sollenia_quest_name%|%sollenia_quest_progress%|%sollenia_quest_goal%|"
                    + "%sollenia_quest_type%|%sollenia_quest_target%|%sollenia_quest_remaining_time%";
            // Without a quest, has_quest is "no" and the other six are empty.
            assertTrue(server.run("papi Alex " + line).contains("[Alex placeholders] no||||||\n"));
            server.announceAnd("zed", "cmd Alex /questaccept zed", "kill Alex ZOMBIE");
            String out = server.run("papi Alex " + line);
            // After one kill the progress is 1 of 2. The 600-second limit prints as "10m 0s", or a
            // few seconds less if a second has passed. (?s) lets '.' cross the other output lines.
            assertTrue(out.matches("(?s).*\\[Alex placeholders] yes\\|Zed Hunter\\|1\\|2\\|KILL_MOB\\|ZOMBIE\\|(10m 0s|9m 5[0-9]s)\n.*"), out);
        }
    }

    @Test
    void job14DataSurvivesARestart() throws Exception {
        try (TestServer server = server()) {
            // Alex switches to German and turns off the action bar and sounds. Later, Bea keeps an
            // unfinished quest at 3 breads.
            server.run("join Alex", "join Bea", "cmd Alex /quest", "click Alex 26", "click Alex 11", "click Alex 13", "click Alex 15");
            server.announceAnd("zed", "cmd Alex /questaccept zed", "kill Alex ZOMBIE", "kill Alex ZOMBIE");
            server.announceAnd("bake", "cmd Bea /questaccept bake", "craft Bea BREAD 3");
        }
        // A second server on the same directory has to restore everything from data.yml.
        try (TestServer server = server()) {
            assertEquals(3, server.progress("Bea"));
            String out = server.run("join Alex", "cmd Alex /quest");
            // "Abklingzeit: 5" means more than 50 of the 60 cooldown seconds are left.
            assertTrue(out.contains("Insgesamt abgeschlossen: 1") && out.contains("- Zed Hunter") && out.contains("Abklingzeit: 5"), out);
            out = server.run("click Alex 26");
            assertTrue(out.contains("Status: Deaktiviert") && !out.contains("Status: Aktiviert"), out);
        }
    }

    @Test
    void job15CustomQuestsLoadInBothForms() throws Exception {
        // Quests may use goal-type with goal-target, or a single "goal" that holds both, such as
        // MINE_IRON for mining IRON_ORE. Case is ignored for the type and the difficulty. An
        // unknown goal skips the quest, while an unknown difficulty or goal-type fails parsing. A,
        // b, c and g load, which makes 4.
        String quests = """
                quests:
                  a: {name: A, goal-type: mine_block, goal-target: 'COAL_ORE;IRON_ORE', amount: 3}
                  b: {name: B, goal: MINE_IRON}
                  c: {name: C, goal: WALK_NETHER, difficulty: legendary}
                  d: {name: D, goal: DANCE}
                  e: {name: E, goal: FISH, difficulty: INSANE}
                  f: {name: F, goal-type: JUMP}
                  g: {name: G, goal: KILL_DRAGON, amount: 0}
                """;
        try (TestServer server = new TestServer(dir, quests, CONFIG)) {
            String out = server.output();
            assertTrue(out.contains("Loaded 4 quests from quests.yml."), out);
            assertTrue(out.contains("Skipping quest 'd' due to invalid goal configuration."), out);
            assertTrue(out.contains("Failed to parse quest with ID 'e'") && out.contains("Failed to parse quest with ID 'f'"), out);
            // Quest g still loads with amount 0 and an unknown entity. Validation only warns about
            // them.
            assertTrue(out.contains("Quest validation [g / G]: Amount must be greater than 0."), out);
            assertTrue(out.contains("Quest validation [g / G]: Unknown entity target: DRAGON"), out);
            assertTrue(out.contains("Quest validation completed with 2 warning(s)."), out);
            assertEquals("IRON_ORE", server.manager().getQuestById("b").getGoalTarget());
            server.run("join Alex");
            // Deepslate coal matches COAL_ORE, IRON_ORE matches directly, and STONE matches
            // neither, so the progress is 2.
            server.announceAnd("a", "cmd Alex /questaccept a", "break Alex DEEPSLATE_COAL_ORE", "break Alex IRON_ORE", "break Alex STONE");
            assertEquals(2, server.progress("Alex"));
        }
    }

    @Test
    void job16Languages() throws Exception {
        Files.createDirectories(dir.resolve("SolleNia/lang"));
        // A user's de.yml with a single key overrides that key only. The other German texts, such
        // as "Aufgabe", still come from the bundled file.
        Files.writeString(dir.resolve("SolleNia/lang/de.yml"), "quest:\n  accepted: '<gold>Genommen: %name%'\n");
        // EN-US is accepted as English. An entry under messages in config.yml overrides that
        // message, and its <red> tag does not appear in the output.
        String config = "settings:\n  default-language: EN-US\nmessages:\n  quest-denied: '<red>Nope.'\n";
        try (TestServer server = new TestServer(dir, QUESTS, config)) {
            server.run("join Alex", "join Bea");
            // Alex switches to German before accepting, so he gets the custom German text while
            // Bea still gets the English broadcast.
            String out = server.announceAnd("bake", "cmd Bea /questdeny bake", "cmd Alex /quest", "click Alex 26", "click Alex 11", "cmd Alex /questaccept bake");
            assertTrue(out.contains("[Bea] [SolleNia] Nope."), out);
            assertTrue(out.contains("[Alex] [SolleNia] Genommen: Baker"), out);
            assertTrue(out.contains("[Bea] [SolleNia] Alex has accepted the quest Baker!"), out);
            out = server.run("cmd Alex /quest");
            // The goal line is translated too, including the item name BREAD as "Brot".
            assertTrue(out.contains("Aufgabe: 5x Brot herstellen.") && out.contains("Zieltyp: Item herstellen"), out);
        }
    }
}
