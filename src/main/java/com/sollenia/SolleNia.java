/*
 * Bukkit entry point that wires the quest system together: on enable it writes the default config,
 * builds and initializes one QuestManager, registers the GUI and progress listeners, binds the
 * quest commands and hooks into PlaceholderAPI when that plugin is loaded. On disable it stops the
 * announcement scheduler and then saves data. Other classes reach the shared manager through
 * getQuestManager.
 */
package com.sollenia;

import com.sollenia.command.QuestAdminCommand;
import com.sollenia.command.QuestCommand;
import com.sollenia.expansion.SolleNiaExpansion;
import com.sollenia.listener.GUIListener;
import com.sollenia.listener.QuestProgressListener;
import com.sollenia.manager.QuestManager;

import org.bukkit.plugin.java.JavaPlugin;

public class SolleNia extends JavaPlugin {

    /**
     * Assigned in onEnable; it stays null if enabling throws before that assignment, which is why
     * onDisable checks it before use.
     */
    private QuestManager questManager;

    @Override
    public void onEnable() {
        // 1. Generate config.yml if it doesn't exist
        saveDefaultConfig();

        // 2. Initialize Manager
        questManager = new QuestManager(this);
        // The manager is created and initialized before any listener or command is registered, so
        // every handler that calls getQuestManager afterwards finds a ready instance.
        questManager.initialize();

        // 3. Register Listeners
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        getServer().getPluginManager().registerEvents(new QuestProgressListener(this), this);

        // 4. Register Commands
        QuestCommand questCommand = new QuestCommand(this);
        // One executor serves three commands and tells them apart by command name.
        getCommand("quest").setExecutor(questCommand);
        getCommand("quest").setTabCompleter(questCommand);
        getCommand("questaccept").setExecutor(questCommand);
        getCommand("questaccept").setTabCompleter(questCommand);
        getCommand("questdeny").setExecutor(questCommand);
        getCommand("questdeny").setTabCompleter(questCommand);
        QuestAdminCommand questAdminCommand = new QuestAdminCommand(this);
        getCommand("questadmin").setExecutor(questAdminCommand);
        getCommand("questadmin").setTabCompleter(questAdminCommand);

        // 5. Register PlaceholderAPI Expansion if present
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new SolleNiaExpansion(this).register();
        }
    }

    @Override
    public void onDisable() {
        if (questManager != null) {
            questManager.stopAnnouncementScheduler();
            // Daten beim Abschalten speichern
            questManager.saveData();
        }
    }

    public QuestManager getQuestManager() {
        return questManager;
    }
}
