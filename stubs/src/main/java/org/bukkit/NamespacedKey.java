// Stand-in for the Paper API (not the real one): a "namespace:key" identifier.
package org.bukkit;

import java.util.Objects;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    private NamespacedKey(String namespace, String key) {
        // Same character rules a server applies: lower-case letters, digits, '.', '_', '-' (and '/' in keys).
        if (namespace == null || namespace.isEmpty() || !namespace.matches("[a-z0-9._-]+"))
            throw new IllegalArgumentException("Invalid namespace: " + namespace);
        if (key == null || key.isEmpty() || !key.matches("[a-z0-9._/-]+"))
            throw new IllegalArgumentException("Invalid key: " + key);
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
