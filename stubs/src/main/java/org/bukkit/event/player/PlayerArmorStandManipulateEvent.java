// Stand-in for the Paper API (not the real one): a player changes an armor stand's equipment.
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {

    // Its own HandlerList: PlayerInteractEntityEvent handlers do not see this event.
    private static final HandlerList HANDLERS = new HandlerList();

    public PlayerArmorStandManipulateEvent(Player player, ArmorStand stand) {
        super(player, stand);
    }

    @Override
    public ArmorStand getRightClicked() {
        return (ArmorStand) clicked;
    }

    public static HandlerList getHandlerList() { return HANDLERS; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }
}
