// Stand-in for the Paper API (not the real one): an armor stand.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends LivingEntity {

    public ArmorStand(Location location) { super(EntityType.ARMOR_STAND, location); }

    protected ArmorStand(EntityType type, Location location) { super(type, location); }
}
