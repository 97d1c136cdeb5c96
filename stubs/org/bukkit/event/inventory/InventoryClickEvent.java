/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/**
 * A click in an open menu. Raw slots below the menu's size are the menu's own.
 */
public class InventoryClickEvent extends Event implements Cancellable {

    private final Inventory inventory;
    private final HumanEntity whoClicked;
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(Inventory inventory, HumanEntity whoClicked, int rawSlot, ClickType click) {
        this.inventory = inventory;
        this.whoClicked = whoClicked;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }
}
