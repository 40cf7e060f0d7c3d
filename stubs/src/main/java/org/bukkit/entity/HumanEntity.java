// Stand-in for the Paper API (not the real one): a human, the kind of entity that clicks in inventories.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.InventoryHolder;

public class HumanEntity extends LivingEntity implements InventoryHolder {

    protected HumanEntity(UUID uuid, Location location) { super(uuid, EntityType.PLAYER, location); }
}
