// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A plugin's plugin.yml: name, version, main class, commands and permission defaults. */
public final class PluginDescriptionFile {

    private final Map<String, Object> yml;

    public PluginDescriptionFile(InputStream in) { yml = new Yaml().load(in); }

    public String getName() { return String.valueOf(yml.get("name")); }

    public String getVersion() { return String.valueOf(yml.get("version")); }

    public String getMain() { return String.valueOf(yml.get("main")); }

    /** Each command's name and its settings (description, usage). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
    }

    /** Each permission node and its default: true, false, op or not op. */
    public Map<String, String> getPermissionDefaults() {
        Map<String, String> defaults = new HashMap<>();
        if (yml.get("permissions") instanceof Map<?, ?> nodes) {
            nodes.forEach((node, info) -> {
                if (info instanceof Map<?, ?> m && m.get("default") != null)
                    defaults.put(String.valueOf(node), String.valueOf(m.get("default")));
            });
        }
        return defaults;
    }
}
