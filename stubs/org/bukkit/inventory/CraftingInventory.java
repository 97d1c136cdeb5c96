/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.inventory;

/**
 * A crafting grid; the matrix is the grid's ingredient stacks.
 */
public class CraftingInventory extends Inventory {

    private final ItemStack[] matrix;

    public CraftingInventory(ItemStack[] matrix) {
        super(null, matrix.length, null);
        this.matrix = matrix;
    }

    public ItemStack[] getMatrix() {
        return matrix.clone();
    }
}
