/*
 * Gatekeeps the admin GUI: console senders get the configured only-player message, players lacking
 * the permission get a localized refusal, and everyone else is shown QuestAdminGUI's MAIN view,
 * with any arguments ignored.
 */
package com.sollenia.command;

import com.sollenia.SolleNia;
import com.sollenia.gui.QuestAdminGUI;

import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Opens the admin GUI for players holding sollenia.admin. It takes no arguments.
 */
public class QuestAdminCommand implements CommandExecutor, TabCompleter {

    private final SolleNia plugin;

    public QuestAdminCommand(SolleNia plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MiniMessage.miniMessage().deserialize(
                    plugin.getConfig().getString("messages.only-player", "<red>Only players can use this command.")
            ));
            return true;
        }

        if (!player.hasPermission("sollenia.admin")) {
            // localize receives a fixed German text and the English text from
            // messages.no-permission, which falls back to the built-in default when that key is
            // absent from the config.
            player.sendMessage(MiniMessage.miniMessage().deserialize(
                    plugin.getQuestManager().localize(player, "<red>Dafuer hast du keine Berechtigung.",
                            plugin.getConfig().getString("messages.no-permission", "<red>You do not have permission."))
            ));
            return true;
        }

        player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.MAIN, null, 0).getInventory());
        // Every path returns true, so Bukkit never prints the plugin.yml usage line for this
        // command.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // An empty list, unlike null, suppresses Bukkit's default player-name suggestions.
        return Collections.emptyList();
    }
}
