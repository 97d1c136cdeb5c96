/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A configuration that is read from and saved to a file.
 */
public abstract class FileConfiguration extends ConfigurationSection {

    public abstract void save(File file) throws IOException;
}
