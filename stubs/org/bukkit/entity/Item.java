/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/**
 * A dropped item, such as a fish on the hook.
 */
public interface Item extends Entity {

    ItemStack getItemStack();
}
