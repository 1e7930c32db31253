// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A tree of values under dotted paths; a path whose value is missing or of another kind gives the default. */
public class ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) { return get(path, null); }
    /**
     * Unlike Paper, an empty path gives def rather than this section, the separator is always '.',
     * and no default configuration is consulted when a value is missing.
     */
    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.getOrDefault(path, def);
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection child ? child.get(path.substring(dot + 1), def) : def;
    }
    /** Null removes the path. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path); else values.put(path, value);
            return;
        }
        String head = path.substring(0, dot);
        if (!(values.get(head) instanceof ConfigurationSection)) {
            if (value == null) return;
            values.put(head, new ConfigurationSection());
        }
        ((ConfigurationSection) values.get(head)).set(path.substring(dot + 1), value);
    }
    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection();
        set(path, section);
        return section;
    }
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection section ? section : null; }
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection child) child.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
        });
        return keys;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }
    public int getInt(String path, int def) { return get(path) instanceof Number number ? number.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number number ? number.longValue() : def; }
    public double getDouble(String path) { return getDouble(path, 0); }
    public double getDouble(String path, double def) { return get(path) instanceof Number number ? number.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }
    public List<?> getList(String path) { return getList(path, null); }
    public List<?> getList(String path, List<?> def) { return get(path) instanceof List<?> list ? list : def; }
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        // Character values are skipped here, while Paper also turns them into strings.
        for (Object value : getList(path, List.of())) if (value instanceof String || value instanceof Number || value instanceof Boolean) result.add(value.toString());
        return result;
    }
    public ItemStack getItemStack(String path) { return get(path) instanceof ItemStack item ? item : null; }
    public Location getLocation(String path) { return get(path) instanceof Location location ? location : null; }
}
