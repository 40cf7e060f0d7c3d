// Stand-in for the Paper API (not the real one): an item's extra data (name, lore, model data, enchantments, flags).
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public class ItemMeta {
    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    public ItemMeta() {
    }

    /** The display name, or null when the item has none. */
    public Component displayName() {
        return displayName;
    }

    /** Sets the display name; null removes it. */
    public void displayName(Component name) {
        this.displayName = name;
    }

    /** A copy of the lore lines, or null when the item has none. */
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    /** Sets the lore lines; null removes them. */
    public void lore(List<? extends Component> lines) {
        this.lore = lines == null ? null : new ArrayList<>(lines);
    }

    /** Sets the custom model data; null removes it. */
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    /**
     * Adds (or replaces) an enchantment. Without ignoreLevelRestriction a level outside
     * 1..max is refused. Returns whether the meta changed.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        Objects.requireNonNull(enchantment, "enchantment");
        if (!ignoreLevelRestriction && (level < 1 || level > enchantment.getMaxLevel())) return false;
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }

    /** The enchantments and their levels (an unmodifiable copy). */
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchants));
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    /** An independent copy of this meta. */
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copyInto(copy);
        return copy;
    }

    /** Copies the common fields into another meta (used by clone). */
    void copyInto(ItemMeta target) {
        target.displayName = displayName;
        target.lore = lore == null ? null : new ArrayList<>(lore);
        target.customModelData = customModelData;
        target.enchants.clear();
        target.enchants.putAll(enchants);
        target.flags.clear();
        target.flags.addAll(flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        ItemMeta m = (ItemMeta) o;
        return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore)
                && Objects.equals(customModelData, m.customModelData)
                && enchants.equals(m.enchants) && flags.equals(m.flags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, enchants, flags);
    }
}
