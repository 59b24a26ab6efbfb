// Stand-in for Bukkit's FileConfiguration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> root;

    public FileConfiguration(File file) {
        try {
            // An empty file gives a null root here, while Bukkit loads it as an empty
            // configuration.
            root = new Yaml().load(Files.readString(file.toPath()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void save(File file) {
        try {
            Files.writeString(file.toPath(), new Yaml().dump(root));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object get(String path) {
        Object value = root;

        for (String part : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(part) : null;
        }

        return value;
    }

    public int getInt(String path, int def) { return get(path) instanceof Number number ? number.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number number ? number.longValue() : def; }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> values ? values.stream().map(String::valueOf).toList() : List.of();
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> section = root;
        String[] parts = path.split("\\.");

        for (int i = 0; i < parts.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(parts[i], key -> new LinkedHashMap<>());
        }

        // A null value is stored as an entry; Bukkit's set removes the key.
        section.put(parts[parts.length - 1], value);
    }
}
