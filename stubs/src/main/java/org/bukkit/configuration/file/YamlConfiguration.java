// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * A configuration read from and written to YAML with SnakeYAML. Items and locations are written as
 * maps marked with "==" and read back as ItemStack and Location.
 */
public class YamlConfiguration extends ConfigurationSection {
    private static final String TYPE_KEY = "==";

    /** A missing or unreadable file gives an empty configuration; the latter is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        if (!file.isFile()) return configuration;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            configuration.load(reader);
        } catch (IOException | YAMLException error) {
            Bukkit.getServer().getLogger().severe("Cannot load " + file + ": " + error.getMessage());
        }
        return configuration;
    }
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration configuration = new YamlConfiguration();
        // Unlike Paper, which logs a read or YAML error, this lets a YAMLException reach the
        // caller.
        configuration.load(reader);
        return configuration;
    }

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return new Yaml(options).dump(plain(this));
    }

    private void load(Reader reader) {
        // A root that is not a map is ignored here, where Paper reports an invalid configuration;
        // comments in the file are not kept.
        if (new Yaml().load(reader) instanceof Map<?, ?> root) root.forEach((key, value) -> values.put(key.toString(), read(value)));
    }
    private static Object read(Object value) {
        if (value instanceof Map<?, ?> map) {
            // Only these two marked types are rebuilt, while Paper rebuilds any registered
            // serializable class.
            if ("org.bukkit.inventory.ItemStack".equals(map.get(TYPE_KEY))) return ItemStack.deserialize(map);
            if ("org.bukkit.Location".equals(map.get(TYPE_KEY))) return Location.deserialize(map);
            ConfigurationSection section = new ConfigurationSection();
            map.forEach((key, child) -> section.set(key.toString(), read(child)));
            return section;
        }
        if (value instanceof List<?> list) return new ArrayList<>(list.stream().map(YamlConfiguration::read).toList());
        return value;
    }
    private static Object plain(Object value) {
        if (value instanceof ConfigurationSection section) {
            Map<String, Object> map = new LinkedHashMap<>();
            section.getKeys(false).forEach(key -> map.put(key, plain(section.get(key))));
            return map;
        }
        if (value instanceof ItemStack item) return marked("org.bukkit.inventory.ItemStack", item.serialize());
        if (value instanceof Location location) return marked("org.bukkit.Location", location.serialize());
        if (value instanceof List<?> list) return new ArrayList<>(list.stream().map(YamlConfiguration::plain).toList());
        return value;
    }
    private static Map<String, Object> marked(String type, Map<String, Object> fields) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(TYPE_KEY, type);
        map.putAll(fields);
        return map;
    }
}
