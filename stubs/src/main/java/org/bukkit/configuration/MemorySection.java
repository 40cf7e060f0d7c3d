// Stand-in for the Paper API (not the real one): a configuration section kept in memory.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values live in an insertion-ordered map; nested sections are MemorySection children. The root
 * may carry defaults (another section) that fill in paths it does not set: get(path), contains,
 * getConfigurationSection and the typed getters without a default argument consult them;
 * getKeys and saving see only the values actually set.
 */
public class MemorySection implements ConfigurationSection {

    private final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String fullPath;        // "" for the root, else "a.b" from the root
    private ConfigurationSection defaults; // used on the root only

    /** A root section. */
    public MemorySection() {
        this.root = this;
        this.fullPath = "";
    }

    /** A child section named {@code name} under {@code parent}. */
    protected MemorySection(MemorySection parent, String name) {
        this.root = parent.root;
        this.fullPath = parent.fullPath.isEmpty() ? name : parent.fullPath + "." + name;
    }

    /** Sets the defaults of the whole tree this section belongs to. */
    public void setDefaults(ConfigurationSection defaults) {
        root.defaults = defaults;
    }

    // ── Raw access ────────────────────────────────────────────────────

    /** The value set at the path, or null (no defaults). */
    private Object getOwn(String path) {
        if (path == null) return null;
        if (path.isEmpty()) return this;
        String[] parts = path.split("\\.", -1);
        MemorySection sec = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(sec.map.get(parts[i]) instanceof MemorySection child)) return null;
            sec = child;
        }
        return sec.map.get(parts[parts.length - 1]);
    }

    /** The defaults' value for a path relative to this section, or null. */
    private Object getDefault(String path) {
        ConfigurationSection d = root.defaults;
        if (d == null || path == null || path.isEmpty()) return null;
        return d.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    /** Turns maps and foreign sections into children of this section; other values stay. */
    private Object wrap(String key, Object value) {
        if (value instanceof Map<?, ?> m) {
            MemorySection child = new MemorySection(this, key);
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (e.getValue() != null) {
                    String k = String.valueOf(e.getKey());
                    child.map.put(k, child.wrap(k, e.getValue()));
                }
            }
            return child;
        }
        if (value instanceof ConfigurationSection cs) {
            MemorySection child = new MemorySection(this, key);
            for (String k : cs.getKeys(false)) {
                Object v = cs.get(k);
                if (v != null) child.map.put(k, child.wrap(k, v));
            }
            return child;
        }
        return value;
    }

    /** Replaces everything set in this section by the entries of {@code values}. */
    protected void replaceValues(Map<?, ?> values) {
        map.clear();
        for (Map.Entry<?, ?> e : values.entrySet()) {
            if (e.getValue() != null) {
                String k = String.valueOf(e.getKey());
                map.put(k, wrap(k, e.getValue()));
            }
        }
    }

    /** The values set in this section as plain nested maps and lists, ready for a YAML dumper. */
    protected Map<String, Object> toPlainMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, plain(v)));
        return out;
    }

    private static Object plain(Object v) {
        if (v instanceof MemorySection s) return s.toPlainMap();
        if (v instanceof Map<?, ?> m) {
            Map<Object, Object> out = new LinkedHashMap<>();
            m.forEach((k, x) -> out.put(k, plain(x)));
            return out;
        }
        if (v instanceof Collection<?> c) {
            List<Object> out = new ArrayList<>();
            for (Object x : c) out.add(plain(x));
            return out;
        }
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean
                || v instanceof Date || v instanceof byte[]) return v;
        if (v instanceof Enum<?> e) return e.name();
        return v.toString();
    }

    // ── ConfigurationSection ──────────────────────────────────────────

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof MemorySection child) {
                for (String sub : child.getKeys(true)) keys.add(e.getKey() + "." + sub);
            }
        }
        return keys;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }


    @Override
    public Object get(String path) {
        Object v = getOwn(path);
        return v != null ? v : getDefault(path);
    }

    @Override
    public Object get(String path, Object def) {
        Object v = getOwn(path);
        return v != null ? v : def;
    }

    @Override
    public void set(String path, Object value) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Cannot set an empty path");
        String[] parts = path.split("\\.", -1);
        MemorySection sec = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (sec.map.get(parts[i]) instanceof MemorySection child) {
                sec = child;
            } else {
                if (value == null) return; // nothing there to remove
                MemorySection child = new MemorySection(sec, parts[i]);
                sec.map.put(parts[i], child);
                sec = child;
            }
        }
        String key = parts[parts.length - 1];
        if (value == null) sec.map.remove(key);
        else sec.map.put(key, sec.wrap(key, value));
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection cs ? cs : null;
    }

    @Override
    public String getString(String path) {
        return getString(path, asString(getDefault(path)));
    }

    @Override
    public String getString(String path, String def) {
        // Only strings, numbers, booleans and characters convert, so a list or section value gives
        // def in this stub, whereas Bukkit's getString returns that value's toString().
        String s = asString(getOwn(path));
        return s != null ? s : def;
    }

    @Override
    public int getInt(String path) {
        Number d = asNumber(getDefault(path));
        return getInt(path, d != null ? d.intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        // A numeric string such as "12" counts as 12 in this stub, as it does in getLong and
        // getDouble. Bukkit's number getters accept only Number values and return the default for
        // strings.
        Number n = asNumber(getOwn(path));
        return n != null ? n.intValue() : def;
    }

    @Override
    public long getLong(String path) {
        Number d = asNumber(getDefault(path));
        return getLong(path, d != null ? d.longValue() : 0L);
    }

    @Override
    public long getLong(String path, long def) {
        Number n = asNumber(getOwn(path));
        return n != null ? n.longValue() : def;
    }

    @Override
    public double getDouble(String path) {
        Number d = asNumber(getDefault(path));
        return getDouble(path, d != null ? d.doubleValue() : 0.0);
    }

    @Override
    public double getDouble(String path, double def) {
        Number n = asNumber(getOwn(path));
        return n != null ? n.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        Boolean d = asBoolean(getDefault(path));
        return getBoolean(path, d != null && d);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        // The strings "true" and "false", in any case, count as booleans in this stub. Bukkit's
        // getBoolean takes only Boolean values.
        Boolean b = asBoolean(getOwn(path));
        return b != null ? b : def;
    }


    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) {
            // This stub adds every non-null element through toString(). Bukkit's getStringList
            // keeps only strings and primitive wrappers and skips maps and lists.
            for (Object o : l) if (o != null) out.add(o.toString());
        }
        return out;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) {
            for (Object o : l) if (o instanceof Map<?, ?> m) out.add(m);
        }
        return out;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "']";
    }

    // ── Conversions ───────────────────────────────────────────────────

    private static String asString(Object v) {
        if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character) {
            return v.toString();
        }
        return null;
    }

    private static Number asNumber(Object v) {
        if (v instanceof Number n) return n;
        if (v instanceof String s) {
            String t = s.trim();
            try { return Long.parseLong(t); } catch (NumberFormatException ignored) { }
            try { return Double.parseDouble(t); } catch (NumberFormatException ignored) { }
        }
        return null;
    }

    private static Boolean asBoolean(Object v) {
        if (v instanceof Boolean b) return b;
        if (v instanceof String s) {
            String t = s.trim();
            if (t.equalsIgnoreCase("true")) return Boolean.TRUE;
            if (t.equalsIgnoreCase("false")) return Boolean.FALSE;
        }
        return null;
    }
}
