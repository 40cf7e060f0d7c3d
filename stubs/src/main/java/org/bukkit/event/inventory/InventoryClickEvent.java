// Stand-in for the Paper API (not the real one): a click in an open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final HumanEntity who;
    private final int rawSlot;

    /**
     * {@code top} is the view's upper inventory. Raw slots 0..top size-1 are the top inventory,
     * higher ones the clicker's own inventory, and negative ones outside the window.
     */
    public InventoryClickEvent(HumanEntity who, Inventory top, int rawSlot) {
        super(top);
        this.who = who;
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public static HandlerList getHandlerList() { return HANDLERS; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }
}
