/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server a plug-in runs in. standin.StandInServer implements it.
 */
public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID uuid);

    OfflinePlayer getOfflinePlayer(UUID uuid);

    Inventory createInventory(InventoryHolder holder, int size, Component title);

    PlayerProfile createPlayerProfile(UUID uuid, String name);

    boolean dispatchCommand(CommandSender sender, String commandLine);

    CommandSender getConsoleSender();

    PluginCommand getPluginCommand(String name);
}
