package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's PluginDescriptionFile: what a plug-in's plugin.yml says of it. */
public class PluginDescriptionFile {
    private final Map<String, Object> values;

    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> loaded = new Yaml().load(stream);
        // Bukkit throws its checked InvalidDescriptionException for a bad plugin.yml; this stub
        // throws IllegalArgumentException and checks only name and main.
        if (loaded == null || loaded.get("name") == null || loaded.get("main") == null) {
            throw new IllegalArgumentException("plugin.yml must give name and main");
        }
        this.values = loaded;
    }

    public String getName() {
        return String.valueOf(values.get("name"));
    }

    public String getVersion() {
        return String.valueOf(values.get("version"));
    }

    public String getMain() {
        return String.valueOf(values.get("main"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = values.get("commands");
        return commands == null ? Map.of() : (Map<String, Map<String, Object>>) commands;
    }
}
