/* Stand-in of Mojang's authlib, which Paper ships and no registry serves here: only the members SolleNia reaches by reflection. */
package com.mojang.authlib;

import java.util.UUID;

import com.mojang.authlib.properties.PropertyMap;

/**
 * A player's identity with its properties, such as the "textures" of a head's skin.
 */
public class GameProfile {

    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public PropertyMap getProperties() {
        return properties;
    }
}
