// Stand-in for the Paper API (not the real one): a stack of items of one material, with optional meta.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    /** Null until a meta is set; then a private copy. */
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /**
     * An independent copy of the item's meta (changes show only after setItemMeta). A spawner's
     * meta is a BlockStateMeta holding a CreatureSpawner. Air has none (null).
     */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta != null ? meta.clone() : emptyMeta(type);
    }

    /** Stores a copy of the given meta (null clears it). Returns false for air. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (type == Material.AIR) return false;
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        meta = itemMeta.clone();
        return true;
    }

    /** Same material and same meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        if (other == null) return false;
        if (other == this) return true;
        return type == other.type && Objects.equals(effectiveMeta(), other.effectiveMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && s.amount == amount && isSimilar(s);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, effectiveMeta());
    }

    /** The stored meta, or the empty one for this type (so "no meta" equals "empty meta"). */
    private ItemMeta effectiveMeta() {
        if (meta != null) return meta;
        return type == Material.AIR ? new ItemMeta() : emptyMeta(type);
    }

    private static ItemMeta emptyMeta(Material type) {
        return type == Material.SPAWNER ? new BlockStateMeta(new CreatureSpawner()) : new ItemMeta();
    }
}
