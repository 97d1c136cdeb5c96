/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.plugin.Plugin;

/**
 * A command that plugin.yml declares, run by the executor the plug-in sets.
 */
public class PluginCommand extends Command {

    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, String usage, Plugin plugin) {
        super(name, usage);
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    /**
     * Runs the executor. When it returns false, the usage is sent with <command> replaced by the
     * typed label, as Paper does.
     */
    public void execute(CommandSender sender, String label, String[] args) {
        if (executor != null && !executor.onCommand(sender, this, label, args) && getUsage() != null) {
            sender.sendMessage(Component.text(getUsage().replace("<command>", label)));
        }
    }
}
