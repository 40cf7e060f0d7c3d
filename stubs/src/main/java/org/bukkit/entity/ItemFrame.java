// Stand-in for the Paper API (not the real one): an item frame.
package org.bukkit.entity;

import org.bukkit.Location;

public class ItemFrame extends Hanging {

    public ItemFrame(Location location) { super(EntityType.ITEM_FRAME, location); }

    protected ItemFrame(EntityType type, Location location) { super(type, location); }
}
