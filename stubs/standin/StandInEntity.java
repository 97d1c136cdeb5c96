/* Part of the stand-in server for the Paper API (see StandInServer). */
package standin;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A mob, animal, mount or dropped item that a console line brings into play.
 */
public class StandInEntity implements LivingEntity, Item {

    private final EntityType type;
    private final Player killer;
    private final ItemStack itemStack;

    public StandInEntity(EntityType type, Player killer, ItemStack itemStack) {
        this.type = type;
        this.killer = killer;
        this.itemStack = itemStack;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public ItemStack getItemStack() {
        return itemStack;
    }
}
