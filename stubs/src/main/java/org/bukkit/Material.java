/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit;

/** The materials RenvoVel and its default config name. */
public enum Material {
    AIR, BEDROCK, GRASS_BLOCK, LIGHT, DIAMOND_SWORD, IRON_SWORD, DIAMOND_HELMET, DIAMOND_CHESTPLATE,
    DIAMOND_LEGGINGS, DIAMOND_BOOTS, SHIELD;

    /** The material of exactly that name, or null. */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
