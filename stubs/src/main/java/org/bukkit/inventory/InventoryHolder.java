// Stand-in for the Paper API (not the real one): whatever owns an inventory (marker only here).
package org.bukkit.inventory;

public interface InventoryHolder {
}
