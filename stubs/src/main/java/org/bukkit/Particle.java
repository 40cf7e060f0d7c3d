// Stand-in for the Paper API (not the real one): particle kinds a player can be shown.
package org.bukkit;

public enum Particle {
    TOTEM_OF_UNDYING
}
