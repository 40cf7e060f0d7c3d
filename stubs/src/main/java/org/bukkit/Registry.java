// Stand-in for the Paper API (not the real one): lookup of keyed game objects by key.
package org.bukkit;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public interface Registry<T extends Keyed> {

    /** The object with this key, or null when there is none. */
    T get(NamespacedKey key);

    Registry<Enchantment> ENCHANTMENT = constantsOf(Enchantment.class)::get;

    /** Collects the public static constants of a class, by key. */
    private static <T extends Keyed> Map<NamespacedKey, T> constantsOf(Class<T> type) {
        Map<NamespacedKey, T> byKey = new HashMap<>();
        for (Field f : type.getFields()) {
            int mod = f.getModifiers();
            if (!Modifier.isStatic(mod) || f.getType() != type) continue;
            try {
                T value = type.cast(f.get(null));
                if (value != null) byKey.put(value.getKey(), value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return byKey;
    }
}
