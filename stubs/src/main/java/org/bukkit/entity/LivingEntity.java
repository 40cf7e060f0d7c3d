// Stand-in for the Paper API (not the real one): an entity with health.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class LivingEntity extends Entity implements ProjectileSource {

    private double health = 20.0;

    public LivingEntity(EntityType type, Location location) { super(type, location); }

    protected LivingEntity(UUID uuid, EntityType type, Location location) { super(uuid, type, location); }

    public double getHealth() { return health; }
    public void setHealth(double health) { this.health = health; }
    public double getMaxHealth() { return 20.0; }
}
