/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A section of a configuration: keys in the order they were set, whose values are plain values,
 * lists or nested sections. Paths join keys with '.', and setting a path to null deletes it.
 */
public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object child = values.get(path.substring(0, dot));
        return child instanceof ConfigurationSection section ? section.get(path.substring(dot + 1)) : null;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                values.remove(path);
            } else {
                values.put(path, value instanceof Map<?, ?> map ? fromMap(map) : value);
            }
            return;
        }
        String key = path.substring(0, dot);
        Object child = values.get(key);
        if (!(child instanceof ConfigurationSection)) {
            if (value == null) {
                return;
            }
            child = new ConfigurationSection();
            values.put(key, child);
        }
        ((ConfigurationSection) child).set(path.substring(dot + 1), value);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /**
     * The keys of this section, and with deep also the paths of every nested key.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection section) {
                for (String nested : section.getKeys(true)) {
                    keys.add(entry.getKey() + "." + nested);
                }
            }
        }
        return keys;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null && !(value instanceof ConfigurationSection) ? value.toString() : def;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path) {
        return getLong(path, 0L);
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    /**
     * The entries of a list as strings; numbers and booleans are written out, other entries
     * skipped. Anything but a list gives an empty list.
     */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object entry : list) {
                if (entry instanceof String || entry instanceof Number || entry instanceof Boolean) {
                    result.add(entry.toString());
                }
            }
        }
        return result;
    }

    /**
     * This section as nested maps, the form YAML is written from.
     */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof ConfigurationSection section ? section.toMap() : value);
        }
        return map;
    }

    /**
     * Builds a section from nested maps as YAML reads them. Keys such as quest ids 1 and 2 are read
     * as numbers by YAML and kept as strings here.
     */
    protected static ConfigurationSection fromMap(Map<?, ?> map) {
        ConfigurationSection section = new ConfigurationSection();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            section.values.put(String.valueOf(entry.getKey()), value instanceof Map<?, ?> nested ? fromMap(nested) : value);
        }
        return section;
    }

    protected void replaceWith(ConfigurationSection other) {
        values.clear();
        values.putAll(other.values);
    }
}
