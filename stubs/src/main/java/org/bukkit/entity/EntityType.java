// Stand-in for the Paper API (not the real one): the kinds of entity (spawner types, the server's entities).
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, SKELETON, BLAZE, IRON_GOLEM, ARMOR_STAND, ITEM_FRAME, GLOW_ITEM_FRAME, PAINTING, ARROW,
    SPLASH_POTION, MINECART, OAK_BOAT, TNT
}
