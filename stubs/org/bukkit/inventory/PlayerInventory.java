/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.entity.Player;

/**
 * A player's 36 storage slots. Items that are added are reported to the player.
 */
public class PlayerInventory extends Inventory {

    private final Player owner;

    public PlayerInventory(Player owner) {
        super(null, 36, null);
        this.owner = owner;
    }

    public ItemStack[] getStorageContents() {
        return getContents();
    }

    /**
     * Adds each item, topping up similar stacks first and then filling empty slots, each up to the
     * material's stack size. Returns what did not fit, keyed by the index of the item given.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftOvers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int left = item.getAmount();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < getSize() && left > 0; slot++) {
                ItemStack stack = getItem(slot);
                if (stack != null && stack.isSimilar(item) && stack.getAmount() < max) {
                    int moved = Math.min(left, max - stack.getAmount());
                    stack.setAmount(stack.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < getSize() && left > 0; slot++) {
                if (getItem(slot) == null) {
                    int moved = Math.min(left, max);
                    ItemStack stack = item.clone();
                    stack.setAmount(moved);
                    setItem(slot, stack);
                    left -= moved;
                }
            }
            if (item.getAmount() > left) {
                owner.show(" inventory", "+" + (item.getAmount() - left) + "x " + item.getType().name());
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftOvers.put(i, rest);
            }
        }
        return leftOvers;
    }
}
