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

    /** "namespace:key", or a bare key in the minecraft namespace; null when either part is not valid. */
    public static NamespacedKey fromString(String s) {
        int colon = s.indexOf(':');
        try {
            return colon < 0 ? minecraft(s) : new NamespacedKey(s.substring(0, colon), s.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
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
