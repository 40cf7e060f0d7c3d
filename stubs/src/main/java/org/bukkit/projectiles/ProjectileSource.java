// Stand-in for the Paper API (not the real one): whatever can shoot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
