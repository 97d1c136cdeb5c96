/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

import standin.TextOutput;

/**
 * A player of the stand-in server. What the player sees and hears is printed on the server's
 * output, one line per chat line, action bar, sound and menu. An operator has every permission,
 * anyone else none.
 */
public class Player implements HumanEntity, CommandSender, OfflinePlayer, AnimalTamer {

    private final String name;
    private final UUID uuid;
    private final boolean op;
    private final PrintStream out;
    private final PlayerInventory inventory;
    private Location location;
    private Inventory openInventory;
    private Entity vehicle;
    private boolean online = true;
    private boolean swimming;
    private boolean flying;

    public Player(String name, UUID uuid, boolean op, Location location, PrintStream out) {
        this.name = name;
        this.uuid = uuid;
        this.op = op;
        this.location = location;
        this.out = out;
        this.inventory = new PlayerInventory(this);
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    /**
     * Always null in this stub, unlike Paper, which gives the player who killed this one.
     */
    @Override
    public Player getKiller() {
        return null;
    }

    /**
     * Gives the operator flag whatever the permission name, unlike Paper, where permission
     * defaults and attachments decide and an operator can lack one.
     */
    public boolean hasPermission(String permission) {
        return op;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Prints a line as this player sees it.
     */
    public void show(String channel, String text) {
        out.println("[" + name + channel + "] " + text);
    }

    @Override
    public void sendMessage(Component message) {
        TextOutput.printMessage(line -> show("", line), message);
    }

    public void sendActionBar(Component message) {
        show(" actionbar", TextOutput.plain(message));
    }

    /**
     * Location, volume and pitch are ignored here; only the sound's name is printed.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show(" sound", sound.name());
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        TextOutput.printInventory(this, inventory);
    }

    public void closeInventory() {
        if (openInventory != null) {
            openInventory = null;
            show(" menu", "closed");
        }
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public void setVehicle(Entity vehicle) {
        this.vehicle = vehicle;
    }

    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    /**
     * Always false in this stub, unlike Paper, which reports elytra gliding.
     */
    public boolean isGliding() {
        return false;
    }
}
