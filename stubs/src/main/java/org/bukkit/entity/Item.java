// Stand-in for the Paper API (not the real one): an item lying on the ground.
package org.bukkit.entity;

import org.bukkit.Location;

public class Item extends Entity {

    public Item(Location location) { super(EntityType.ITEM, location); }

    protected Item(EntityType type, Location location) { super(type, location); }
}
