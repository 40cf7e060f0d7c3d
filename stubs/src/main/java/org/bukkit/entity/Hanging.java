// Stand-in for the Paper API (not the real one): an entity hung on a block.
package org.bukkit.entity;

import org.bukkit.Location;

public class Hanging extends Entity {

    public Hanging(EntityType type, Location location) { super(type, location); }
}
