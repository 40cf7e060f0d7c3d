// Stand-in for the Paper API (not the real one): a glow item frame.
package org.bukkit.entity;

import org.bukkit.Location;

public class GlowItemFrame extends ItemFrame {

    public GlowItemFrame(Location location) { super(EntityType.GLOW_ITEM_FRAME, location); }

    protected GlowItemFrame(EntityType type, Location location) { super(type, location); }
}
