/* Stand-in for the Bukkit API, which no registry here serves: only what Paragon Elevators and adventure-platform-bukkit call. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** The fields of plugin.yml that the stand-in uses: name, main, version, soft dependencies, commands and permission defaults. */
public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final Map<String, Object> commands;
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    /** Not final: adventure-platform-bukkit adds its soft dependencies to it by reflection. */
    private List<String> softDepend = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> yaml = (Map<String, Object>) new Yaml().load(stream);
        if (yaml == null || yaml.get("name") == null || yaml.get("main") == null) {
            throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        }
        name = String.valueOf(yaml.get("name"));
        main = String.valueOf(yaml.get("main"));
        version = String.valueOf(yaml.get("version"));
        Object declared = yaml.get("commands");
        commands = declared instanceof Map ? (Map<String, Object>) declared : Collections.<String, Object>emptyMap();
        if (yaml.get("softdepend") instanceof List) {
            for (Object name : (List<Object>) yaml.get("softdepend")) softDepend.add(String.valueOf(name));
        }
        Object permissions = yaml.get("permissions");
        if (permissions instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) permissions).entrySet()) {
                Object value = entry.getValue() instanceof Map ? ((Map<String, Object>) entry.getValue()).get("default") : null;
                if (value != null) permissionDefaults.put(entry.getKey(), String.valueOf(value));
            }
        }
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public Map<String, Object> getCommands() { return commands; }
    public List<String> getSoftDepend() { return softDepend; }
    /** "true", "false", "op" or "not op" by permission node. */
    public Map<String, String> getPermissionDefaults() { return permissionDefaults; }
}
