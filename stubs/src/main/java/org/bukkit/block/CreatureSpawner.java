// Stand-in for the Paper API (not the real one): the state of a spawner block (which entity it spawns).
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

public class CreatureSpawner extends BlockState {
    private EntityType spawnedType;

    /** An empty spawner (no spawned type yet). */
    public CreatureSpawner() {
        super(Material.SPAWNER);
    }

    public EntityType getSpawnedType() {
        return spawnedType;
    }

    public void setSpawnedType(EntityType type) {
        this.spawnedType = type;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && ((CreatureSpawner) o).spawnedType == spawnedType;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(spawnedType);
    }
}
