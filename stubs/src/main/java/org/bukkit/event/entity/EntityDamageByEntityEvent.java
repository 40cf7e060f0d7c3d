// Stand-in for the Paper API (not the real one): an entity is damaged by another entity.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {

    // No HandlerList of its own: it is fired through EntityDamageEvent's list, so handlers for
    // EntityDamageEvent also see it (the dispatcher gives each handler only events of its type).

    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity damagee, DamageCause cause) {
        super(damagee, cause);
        this.damager = damager;
    }

    public Entity getDamager() {
        return damager;
    }
}
