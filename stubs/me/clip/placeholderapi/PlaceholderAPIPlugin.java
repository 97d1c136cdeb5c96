/* Stand-in of PlaceholderAPI (me.clip:placeholderapi), which no registry serves here: only the members SolleNia and the stand-in server use. */
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The PlaceholderAPI plug-in as the stand-in server loads it, so that other plug-ins find it.
 */
public class PlaceholderAPIPlugin extends JavaPlugin {
}
