/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.command;

public interface CommandExecutor {

    /**
     * Returns false to have the command's usage from plugin.yml sent to the sender.
     */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
