// Stand-in for the Paper API (not the real one): a player's own 36-slot inventory.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class PlayerInventory extends Inventory {
    private static final int SIZE = 36;

    public PlayerInventory(InventoryHolder holder) {
        super(holder, SIZE, Component.text("Inventory"));
    }
}
