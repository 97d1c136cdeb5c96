/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Static access to the running server, as plug-ins use it.
 */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    /**
     * Sets the running server. Unlike Paper, the stand-in lets a later server replace an earlier
     * one, so that several servers can run one after another in a single JVM.
     */
    public static void setServer(Server newServer) {
        server = newServer;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayer(UUID uuid) {
        return server.getPlayer(uuid);
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        return server.getOfflinePlayer(uuid);
    }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return server.createInventory(holder, size, title);
    }

    public static PlayerProfile createPlayerProfile(UUID uuid, String name) {
        return server.createPlayerProfile(uuid, name);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    public static CommandSender getConsoleSender() {
        return server.getConsoleSender();
    }
}
