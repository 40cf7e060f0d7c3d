// Stand-in for the Paper API (not the real one): the meta of an item that carries a block state (a spawner).
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;

public class BlockStateMeta extends ItemMeta {
    private BlockState state;

    public BlockStateMeta(BlockState state) {
        this.state = copyOf(state);
    }

    /** A copy of the held block state; change it and hand it back with setBlockState. */
    public BlockState getBlockState() {
        return copyOf(state);
    }

    public void setBlockState(BlockState blockState) {
        this.state = copyOf(blockState);
    }

    @Override
    public BlockStateMeta clone() {
        BlockStateMeta copy = new BlockStateMeta(state);
        copyInto(copy);
        return copy;
    }

    private static BlockState copyOf(BlockState s) {
        if (s instanceof CreatureSpawner cs) {
            CreatureSpawner c = new CreatureSpawner();
            c.setSpawnedType(cs.getSpawnedType());
            return c;
        }
        return s == null ? null : new BlockState(s.getType());
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(state, ((BlockStateMeta) o).state);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(state);
    }
}
