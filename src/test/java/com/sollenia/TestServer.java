package com.sollenia;

import com.sollenia.manager.QuestManager;
import com.sollenia.model.ActiveQuest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import standin.StandInServer;

/**
 * Starts SolleNia on the stand-in server with a temporary plugins folder, as the README's start
 * command does, and runs console lines against it.
 */
public class TestServer implements AutoCloseable {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final StandInServer server;
    private final Path dataFolder;
    private int mark;

    /**
     * Writes the given quests.yml and config.yml (null for the shipped ones) into the data folder
     * and starts the server.
     */
    public TestServer(Path pluginsFolder, String questsYml, String configYml, boolean withPlaceholderApi) throws IOException {
        dataFolder = pluginsFolder.resolve("SolleNia");
        Files.createDirectories(dataFolder);
        if (questsYml != null) {
            Files.writeString(dataFolder.resolve("quests.yml"), questsYml);
        }
        if (configYml != null) {
            Files.writeString(dataFolder.resolve("config.yml"), configYml);
        }
        server = new StandInServer(pluginsFolder.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8), withPlaceholderApi);
        server.start();
    }

    public TestServer(Path pluginsFolder, String questsYml, String configYml) throws IOException {
        this(pluginsFolder, questsYml, configYml, true);
    }

    /**
     * Runs the console lines and returns what was printed while they ran.
     */
    public String run(String... lines) {
        mark = bytes.size();
        for (String line : lines) {
            server.run(line);
        }
        return bytes.toString(StandardCharsets.UTF_8).substring(mark);
    }

    public String output() {
        return bytes.toString(StandardCharsets.UTF_8);
    }

    public QuestManager manager() {
        return ((SolleNia) server.getPlugin()).getQuestManager();
    }

    public static UUID uuid(String playerName) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The progress of the player's active quest, or -1 without one.
     */
    public int progress(String playerName) {
        ActiveQuest quest = manager().getActiveQuest(uuid(playerName));
        return quest == null ? -1 : quest.getCurrentProgress();
    }

    public File file(String name) {
        return dataFolder.resolve(name).toFile();
    }

    public String read(String name) throws IOException {
        return Files.readString(dataFolder.resolve(name));
    }

    /**
     * Announces the quest as the admin menu's loaded-quests list does, then runs the lines.
     */
    public String announceAnd(String questId, String... lines) {
        manager().announceQuest(manager().getQuestById(questId));
        return run(lines);
    }

    @Override
    public void close() {
        server.stop();
    }
}
