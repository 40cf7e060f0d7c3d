// Stand-in for the Paper API (not the real one): a thrown potion splashes.
package org.bukkit.event.entity;

import java.util.Collection;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PotionSplashEvent extends EntityEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Collection<LivingEntity> affected;

    /** {@code potion} is the thrown potion; {@code affected} is kept and handed out as is (pass a mutable one). */
    public PotionSplashEvent(Entity potion, Collection<LivingEntity> affected) {
        super(potion);
        this.affected = affected;
    }

    /** The live collection of entities the potion will affect; handlers may remove from it. */
    public Collection<LivingEntity> getAffectedEntities() {
        return affected;
    }

    public static HandlerList getHandlerList() { return HANDLERS; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }
}
