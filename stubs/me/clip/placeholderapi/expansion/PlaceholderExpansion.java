/* Stand-in of PlaceholderAPI (me.clip:placeholderapi), which no registry serves here: only the members SolleNia and the stand-in server use. */
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

/**
 * An expansion answers the placeholders %<identifier>_<params>%.
 */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /**
     * Returns the placeholder's value, or null to leave the placeholder as written.
     */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
