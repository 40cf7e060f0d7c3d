// Stand-in for the Paper API (not the real one): a fixed number of item slots with a title.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

public class Inventory {
    private final Component title;
    private final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, Component title) {
        if (size < 0) throw new IllegalArgumentException("Negative inventory size: " + size);
        this.title = title == null ? Component.empty() : title;
        this.slots = new ItemStack[size];
    }

    public Component title() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    /** The stack in the slot (live, not a copy), or null when the slot is empty. */
    public ItemStack getItem(int index) {
        return slots[index];
    }

    /** Puts a copy of the stack in the slot; null, air or an empty amount clears it. */
    public void setItem(int index, ItemStack item) {
        slots[index] = isEmpty(item) ? null : item.clone();
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    /** The first empty slot, or -1 when every slot holds something. */
    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) return i;
        }
        return -1;
    }

    /**
     * Adds the items: first onto similar stacks that are not full, then into empty slots, at most
     * the stack size per slot. Returns what did not fit, keyed by the argument's index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int argIndex = 0; argIndex < items.length; argIndex++) {
            ItemStack item = items[argIndex];
            if (item == null) throw new IllegalArgumentException("Cannot add a null item");
            if (isEmpty(item)) continue;
            int remaining = item.getAmount();
            int max = item.getMaxStackSize();

            for (int i = 0; i < slots.length && remaining > 0; i++) {
                ItemStack s = slots[i];
                if (s == null || !s.isSimilar(item) || s.getAmount() >= max) continue;
                int moved = Math.min(remaining, max - s.getAmount());
                s.setAmount(s.getAmount() + moved);
                remaining -= moved;
            }
            for (int i = 0; i < slots.length && remaining > 0; i++) {
                if (slots[i] != null) continue;
                ItemStack placed = item.clone();
                placed.setAmount(Math.min(remaining, max));
                slots[i] = placed;
                remaining -= placed.getAmount();
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(argIndex, rest);
            }
        }
        return leftover;
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }
}
