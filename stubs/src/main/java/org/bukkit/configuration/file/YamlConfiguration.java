package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's YamlConfiguration, on SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return map.isEmpty() ? "" : new Yaml(options).dump(map);
    }

    @Override
    public void loadFromString(String contents) {
        Object loaded = new Yaml().load(contents);
        map = loaded instanceof Map<?, ?> values ? withStringKeys(values) : new LinkedHashMap<>();
    }

    /** YAML keys such as 1 or yes load as numbers or booleans; a configuration path is text. */
    private static Map<String, Object> withStringKeys(Map<?, ?> values) {
        Map<String, Object> result = new LinkedHashMap<>();
        values.forEach((key, value) -> result.put(String.valueOf(key), value instanceof Map<?, ?> child ? withStringKeys(child) : value));
        return result;
    }

    /** Loads the file, or an empty configuration when it is missing or cannot be read. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                config.load(file);
            } catch (IOException | RuntimeException failure) {
                Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load " + file, failure);
            }
        }
        return config;
    }
}
