// Stand-in for the Paper API (not the real one): a tree of values addressed by dotted paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ConfigurationSection {

    /** Keys set in this section, in insertion order; with deep, nested paths too ("a", "a.b"). */
    Set<String> getKeys(boolean deep);

    boolean contains(String path);


    Object get(String path);

    Object get(String path, Object def);

    /** Sets a value, creating the sections on the way; null removes the key. */
    void set(String path, Object value);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path);

    long getLong(String path, long def);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);


    List<String> getStringList(String path);

    List<Map<?, ?>> getMapList(String path);
}
