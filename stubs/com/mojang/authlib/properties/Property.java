/* Stand-in of Mojang's authlib, which Paper ships and no registry serves here: only the members SolleNia reaches by reflection. */
package com.mojang.authlib.properties;

/**
 * A named property value, such as an encoded skin texture.
 */
public record Property(String name, String value) {
}
