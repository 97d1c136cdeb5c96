/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * A configuration in YAML, read and written through SnakeYAML.
 */
public class YamlConfiguration extends FileConfiguration {

    /**
     * Reads a file. A missing, empty or unreadable file gives an empty configuration; a file that is
     * no valid YAML is reported on standard error, as Paper logs it.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) {
            return config;
        }
        try {
            Object data = new Yaml().load(Files.readString(file.toPath()));
            if (data instanceof Map<?, ?> map) {
                config.replaceWith(fromMap(map));
            }
        } catch (IOException | YAMLException e) {
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.writeString(file.toPath(), new Yaml(options).dump(toMap()));
    }
}
