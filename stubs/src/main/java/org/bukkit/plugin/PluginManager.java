// Stand-in for the Paper API (not the real one): the plug-ins that are loaded, their listeners and permissions.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

import standin.EventBus;

public class PluginManager {

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    public List<Plugin> getPlugins() { return new ArrayList<>(plugins.values()); }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public boolean isPluginEnabled(String name) {
        Plugin p = plugins.get(name);
        return p != null && p.isEnabled();
    }

    public void registerEvents(Listener listener, Plugin plugin) { EventBus.register(listener, plugin); }

    public void callEvent(Event event) { EventBus.call(event); }

    /** The default of a permission node from the plugin.yml files; an undeclared node is op-only. */
    public String permissionDefault(String node) {
        for (Plugin p : plugins.values()) {
            String def = p.getDescription().getPermissionDefaults().get(node);
            if (def != null) return def;
        }
        return "op";
    }
}
