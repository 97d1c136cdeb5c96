/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Recipe;

/**
 * Taking the result out of a crafting grid; a shift-click crafts as many as the grid allows.
 */
public class CraftItemEvent extends Event implements Cancellable {

    private final Recipe recipe;
    private final CraftingInventory inventory;
    private final HumanEntity whoClicked;
    private final boolean shiftClick;

    public CraftItemEvent(Recipe recipe, CraftingInventory inventory, HumanEntity whoClicked, boolean shiftClick) {
        this.recipe = recipe;
        this.inventory = inventory;
        this.whoClicked = whoClicked;
        this.shiftClick = shiftClick;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public CraftingInventory getInventory() {
        return inventory;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public boolean isShiftClick() {
        return shiftClick;
    }
}
