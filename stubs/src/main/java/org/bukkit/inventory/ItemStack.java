/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

public class ItemStack implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Material type;
    private final int amount;
    /** By enchantment name, so that the stack serializes. */
    private final Map<String, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    /** As in the game, a level outside 1 to the enchantment's maximum is refused. */
    public void addEnchantment(Enchantment enchantment, int level) {
        if (level < 1 || level > enchantment.getMaxLevel()) {
            throw new IllegalArgumentException("Enchantment level is either too low or too high (given " + level
                    + ", bounds are 1 to " + enchantment.getMaxLevel() + ")");
        }
        enchantments.put(enchantment.getName(), level);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && type == s.type && amount == s.amount && enchantments.equals(s.enchantments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, enchantments);
    }

    @Override
    public String toString() {
        return type + " x" + amount + (enchantments.isEmpty() ? "" : " " + enchantments);
    }
}
