/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit;

import java.util.UUID;

/**
 * A player the server knows, online or not. The name is null for a player never seen.
 */
public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();
}
