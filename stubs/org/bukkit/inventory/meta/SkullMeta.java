/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.inventory.meta;

import com.mojang.authlib.GameProfile;

import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

/**
 * The meta of a player head: whose skin it shows.
 */
public class SkullMeta extends ItemMeta {

    private OfflinePlayer owningPlayer;
    private PlayerProfile ownerProfile;
    private GameProfile profile;

    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owningPlayer = owner;
        return true;
    }

    public void setOwnerProfile(PlayerProfile profile) {
        this.ownerProfile = profile;
    }

    /**
     * Paper's own head meta takes an authlib profile here; it is no API, and plug-ins reach it by
     * reflection.
     */
    private void setProfile(GameProfile profile) {
        this.profile = profile;
    }
}
