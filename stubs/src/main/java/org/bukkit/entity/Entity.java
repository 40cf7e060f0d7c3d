// Stand-in for the Paper API (not the real one): an entity standing somewhere in a world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final UUID uuid;
    private final EntityType type;
    protected Location location;

    public Entity(EntityType type, Location location) {
        this(UUID.randomUUID(), type, location);
    }

    protected Entity(UUID uuid, EntityType type, Location location) {
        this.uuid = uuid;
        this.type = type;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public String getName() { return type.name(); }

    /**
     * This stub always returns true, while Paper's teleport returns false, for example for a
     * removed entity.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }
}
