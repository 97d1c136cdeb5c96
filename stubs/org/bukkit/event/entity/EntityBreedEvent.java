/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityBreedEvent extends Event implements Cancellable {

    private final LivingEntity child;
    private final LivingEntity breeder;

    public EntityBreedEvent(LivingEntity child, LivingEntity breeder) {
        this.child = child;
        this.breeder = breeder;
    }

    public LivingEntity getEntity() {
        return child;
    }

    public LivingEntity getBreeder() {
        return breeder;
    }
}
