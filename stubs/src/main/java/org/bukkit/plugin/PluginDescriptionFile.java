// Stand-in for the Paper API (not the real one): what a plug-in's plugin.yml declares.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream in) {
        Map<String, Object> map = new Yaml().load(in);
        // A missing name, version or main turns into the text "null" here, while Bukkit's
        // PluginDescriptionFile rejects such a plugin.yml with an InvalidDescriptionException.
        name = String.valueOf(map.get("name"));
        version = String.valueOf(map.get("version"));
        main = String.valueOf(map.get("main"));
        Object cmds = map.get("commands");
        if (cmds instanceof Map<?, ?> m) {
            m.forEach((k, v) -> commands.put(String.valueOf(k),
                    v instanceof Map<?, ?> vm ? (Map<String, Object>) vm : Map.of()));
        }
        Object perms = map.get("permissions");
        if (perms instanceof Map<?, ?> m) {
            m.forEach((k, v) -> {
                Object def = v instanceof Map<?, ?> vm ? vm.get("default") : null;
                permissionDefaults.put(String.valueOf(k), def == null ? "op" : String.valueOf(def).toLowerCase());
            });
        }
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }

    /** Command name to its plugin.yml entry (aliases, usage, ...). */
    public Map<String, Map<String, Object>> getCommands() { return commands; }

    /** Permission node to its default: true, false, op or not op. */
    public Map<String, String> getPermissionDefaults() { return permissionDefaults; }

    @SuppressWarnings("unchecked")
    public static List<String> aliases(Map<String, Object> command) {
        Object a = command.get("aliases");
        if (a instanceof List<?> l) return (List<String>) l;
        return a == null ? List.of() : List.of(String.valueOf(a));
    }
}
