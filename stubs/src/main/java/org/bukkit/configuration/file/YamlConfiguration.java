// Bukkit API stand-in (see README).
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.yaml.snakeyaml.Yaml;

// A file or one of its sections; paths are plain keys.
public class YamlConfiguration {
    private final Map<String, Object> map;

    public YamlConfiguration() { this(new LinkedHashMap<>()); }

    private YamlConfiguration(Map<String, Object> map) { this.map = map; }

    public static YamlConfiguration loadConfiguration(File file) {
        try {
            Map<String, Object> map = new Yaml().load(Files.readString(file.toPath()));
            return map == null ? new YamlConfiguration() : new YamlConfiguration(map);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    public YamlConfiguration getConfigurationSection(String path) {
        return map.get(path) instanceof Map<?, ?> section ? new YamlConfiguration((Map<String, Object>) section) : null;
    }

    public YamlConfiguration createSection(String path) {
        YamlConfiguration section = new YamlConfiguration();
        map.put(path, section.map);
        return section;
    }

    /**
     * Ignores deep and returns the live key set, unlike Bukkit, which returns a copy and, when
     * deep is true, nested paths.
     */
    public Set<String> getKeys(boolean deep) { return map.keySet(); }

    public String getString(String path) { return Objects.toString(map.get(path), null); }

    public int getInt(String path, int def) { return map.get(path) instanceof Number n ? n.intValue() : def; }

    public void set(String path, Object value) { map.put(path, value); }

    public void save(File file) throws IOException { Files.writeString(file.toPath(), new Yaml().dump(map)); }
}
