/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

/** The vanilla enchantments with their maximum levels. */
public class Enchantment {
    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();

    static {
        // Maximum levels come from this fixed table, whereas Paper reads them from the enchantment
        // registry.
        String[] all = {"PROTECTION:4", "FIRE_PROTECTION:4", "FEATHER_FALLING:4", "BLAST_PROTECTION:4",
            "PROJECTILE_PROTECTION:4", "RESPIRATION:3", "AQUA_AFFINITY:1", "THORNS:3", "DEPTH_STRIDER:3",
            "FROST_WALKER:2", "BINDING_CURSE:1", "SOUL_SPEED:3", "SWIFT_SNEAK:3", "SHARPNESS:5", "SMITE:5",
            "BANE_OF_ARTHROPODS:5", "KNOCKBACK:2", "FIRE_ASPECT:2", "LOOTING:3", "SWEEPING_EDGE:3",
            "EFFICIENCY:5", "SILK_TOUCH:1", "UNBREAKING:3", "FORTUNE:3", "POWER:5", "PUNCH:2", "FLAME:1",
            "INFINITY:1", "LUCK_OF_THE_SEA:3", "LURE:3", "LOYALTY:3", "IMPALING:5", "RIPTIDE:3", "CHANNELING:1",
            "MULTISHOT:1", "QUICK_CHARGE:3", "PIERCING:4", "MENDING:1", "VANISHING_CURSE:1", "DENSITY:5",
            "BREACH:4", "WIND_BURST:3"};
        for (String entry : all) {
            String[] parts = entry.split(":");
            BY_NAME.put(parts[0], new Enchantment(parts[0], Integer.parseInt(parts[1])));
        }
    }

    /**
     * Only this constant is declared here, whereas Paper's Enchantment has a constant for each
     * enchantment.
     */
    public static final Enchantment KNOCKBACK = BY_NAME.get("KNOCKBACK");

    private final String name;
    private final int maxLevel;

    private Enchantment(String name, int maxLevel) {
        this.name = name;
        this.maxLevel = maxLevel;
    }

    /** The enchantment of exactly that name, or null. */
    public static Enchantment getByName(String name) {
        return BY_NAME.get(name);
    }

    public String getName() {
        return name;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public String toString() {
        return name;
    }
}
