/* Stand-in of Mojang's authlib, which Paper ships and no registry serves here: only the members SolleNia reaches by reflection. */
package com.mojang.authlib.properties;

import java.util.HashMap;

/**
 * A profile's properties by name.
 */
public class PropertyMap extends HashMap<String, Property> {
}
