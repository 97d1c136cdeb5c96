/*
 * Routes three player commands by their registered name: /quest opens the QuestGUI status screen,
 * while /questaccept and /questdeny hand their first argument to QuestManager as a quest id to
 * accept or refuse. Non-player senders are stopped first with the configured only-player message,
 * and a missing id produces a localized usage message through QuestManager.message rather than
 * Bukkit's generic usage line.
 */
package com.sollenia.command;

import com.sollenia.SolleNia;
import com.sollenia.gui.QuestGUI;

import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /quest, /questaccept and /questdeny, which are all registered to this one executor in
 * SolleNia.
 */
public class QuestCommand implements CommandExecutor, TabCompleter {

    private final SolleNia plugin;

    public QuestCommand(SolleNia plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            // Console and command-block senders land here; the English default is used when
            // messages.only-player is missing from the config.
            sender.sendMessage(MiniMessage.miniMessage().deserialize(
                    plugin.getConfig().getString("messages.only-player", "<red>Only players can use this command.")
            ));
            return true;
        }

        // The branch is chosen by command.getName(), so the prefixed form (/sollenia:quest) and
        // aliases reach it too. Any other command falls through to return false.
        if (command.getName().equalsIgnoreCase("quest")) {
            player.openInventory(new QuestGUI(plugin, player).getInventory());
            return true;
        }

        if (command.getName().equalsIgnoreCase("questaccept")) {
            // Only the first argument matters: /questaccept abc xyz passes just abc, and this
            // class makes no check that the id names a real quest.
            if (args.length < 1) {
                player.sendMessage(MiniMessage.miniMessage().deserialize(
                        plugin.getQuestManager().message(
                                player,
                                "command.questaccept-usage",
                                "<red>Bitte nutze: <white>/questaccept questId</white>",
                                "<red>Please use: <white>/questaccept questId</white>"
                        )
                ));
                return true;
            }

            plugin.getQuestManager().acceptQuest(player, args[0]);
            return true;
        }

        if (command.getName().equalsIgnoreCase("questdeny")) {
            // Same shape as the accept branch; the usage text comes from the
            // command.questdeny-usage key with German and English defaults.
            if (args.length < 1) {
                player.sendMessage(MiniMessage.miniMessage().deserialize(
                        plugin.getQuestManager().message(
                                player,
                                "command.questdeny-usage",
                                "<red>Bitte nutze: <white>/questdeny questId</white>",
                                "<red>Please use: <white>/questdeny questId</white>"
                        )
                ));
                return true;
            }

            plugin.getQuestManager().declineQuest(player, args[0]);
            return true;
        }

        // Reached only for a command name that none of the branches match; false makes Bukkit
        // print that command's usage from plugin.yml.
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return Collections.emptyList();
    }
}
