// Stand-in for the Paper API (not the real one): a detached snapshot of a block's state.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Material;

public class BlockState {
    private final Material type;

    public BlockState(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((BlockState) o).type == type;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type);
    }
}
