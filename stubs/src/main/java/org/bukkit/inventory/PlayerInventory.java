/* Stand-in for the Paper API, written for RenvoVel's stand-in server; not Paper's code. */
package org.bukkit.inventory;

/**
 * 41 slots: 0-8 the hotbar, 9-35 the rest, 36-39 boots, leggings, chestplate and helmet, 40 the
 * off-hand. Empty slots are null.
 */
public interface PlayerInventory {
    ItemStack[] getContents();

    ItemStack getItem(int slot);

    /** Null or air empties the slot. */
    void setItem(int slot, ItemStack item);

    /** Boots, leggings, chestplate, helmet. */
    ItemStack[] getArmorContents();

    void setArmorContents(ItemStack[] items);

    void setHelmet(ItemStack item);

    void setChestplate(ItemStack item);

    void setLeggings(ItemStack item);

    void setBoots(ItemStack item);

    /** Air when empty. */
    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    void clear();
}
