/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.profile;

import java.util.UUID;

/**
 * A player's identity with skin textures, as used for textured heads.
 */
public class PlayerProfile {

    private final UUID uniqueId;
    private final String name;
    private PlayerTextures textures = new PlayerTextures();

    public PlayerProfile(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    public PlayerTextures getTextures() {
        return textures;
    }

    public void setTextures(PlayerTextures textures) {
        this.textures = textures;
    }
}
