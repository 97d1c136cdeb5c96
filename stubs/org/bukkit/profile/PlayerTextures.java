/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.profile;

import java.net.URL;

public class PlayerTextures {

    private URL skin;

    public void setSkin(URL skin) {
        this.skin = skin;
    }
}
