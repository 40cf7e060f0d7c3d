// Stand-in for the Paper API (not the real one): a boat or minecart.
package org.bukkit.entity;

import org.bukkit.Location;

public class Vehicle extends Entity {

    public Vehicle(EntityType type, Location location) { super(type, location); }
}
