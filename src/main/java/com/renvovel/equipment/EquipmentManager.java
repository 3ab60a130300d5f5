/*
 * Equips a player from the equipment section of a game mode's configuration, or with a fixed
 * diamond kit when that section is absent. giveEquipment clears the inventory and then fills the
 * hotbar, the main inventory, the armor and the offhand, building every stack through
 * createItemStack. createItemStack takes either a plain material name or a map with item, count
 * and enchantments. Enchantments pass through addEnchantmentUnsafe, which uses reflective handles
 * set up once in the static initializer. When those handles are unavailable or a reflective call
 * fails, it falls back to Bukkit's addEnchantment with the level capped.
 */
package com.renvovel.equipment;

import com.renvovel.config.GameModeConfig;
import com.renvovel.config.PVPConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Manages equipment (items, armor, enchantments) for players
 * Uses NMS (Minecraft internals) to add any enchantment, including custom ones
 */
public class EquipmentManager {

    /**
     * Reflective handles shared by every call; they are assigned only in the static block and are
     * used only while nmsAvailable is true.
     */
    private static Class<?> nmsItemStackClass;
    private static Class<?> nmsEnchantmentClass;
    private static Class<?> nmsEnchantmentManagerClass;
    private static Method asNmsCopyMethod;
    private static Method asBukkitCopyMethod;
    private static Method getByIdMethod;
    private static Method addEnchantmentMethod;
    private static Field keyField;
    /**
     * Becomes true only after every lookup in the static block has succeeded, so handles from a
     * partly failed setup are never invoked.
     */
    private static boolean nmsAvailable = false;
    
    static {
        try {
            // Try to initialize NMS access
            String packageName = Bukkit.getServer().getClass().getPackage().getName();
            // Takes the last dot-separated segment of the server class's package, so a package
            // "org.bukkit.craftbukkit.x" gives "x", which is then used to build the CraftItemStack
            // class name.
            String version = packageName.substring(packageName.lastIndexOf('.') + 1);
            
            // Load NMS classes
            nmsItemStackClass = Class.forName("net.minecraft.world.item.ItemStack");
            nmsEnchantmentClass = Class.forName("net.minecraft.world.item.enchantment.Enchantment");
            nmsEnchantmentManagerClass = Class.forName("net.minecraft.world.item.enchantment.EnchantmentHelper");
            
            // Load CraftBukkit classes
            Class<?> craftItemStackClass = Class.forName("org.bukkit.craftbukkit." + version + ".inventory.CraftItemStack");
            
            // Get CraftItemStack methods
            asNmsCopyMethod = craftItemStackClass.getMethod("asNmsCopy", ItemStack.class);
            // asBukkitCopy takes the internal stack type as its parameter, so nmsItemStackClass
            // must already be loaded before this lookup.
            asBukkitCopyMethod = craftItemStackClass.getMethod("asBukkitCopy", nmsItemStackClass);
            
            // Get NMS Enchantment methods
            getByIdMethod = nmsEnchantmentClass.getMethod("getById", int.class);
            // Resolves the instance method that applies an internal enchantment at an int level;
            // it is later invoked on the converted stack.
            addEnchantmentMethod = nmsItemStackClass.getMethod("enchant", nmsEnchantmentClass, int.class);
            
            // Try to get the enchantment key
            keyField = nmsEnchantmentClass.getDeclaredField("b");
            // If access is refused here, the exception is caught below like any other and the
            // reflective path stays disabled.
            keyField.setAccessible(true);
            
            nmsAvailable = true;
        } catch (Exception e) {
            // NMS not available, will fall back to regular Bukkit methods
            nmsAvailable = false;
        }
    }

    /**
     * Give a player equipment based on game mode
     */
    public static void giveEquipment(Player player, String gameModeId) {
        // A null config or a config with no equipment section sends the player to the default kit.
        GameModeConfig config = PVPConfig.getInstance().getGameModeConfig(gameModeId);

        // giveDefaultEquipment clears the inventory itself, so returning before the clear below
        // still removes the old items.
        if (config == null || config.getEquipment() == null) {
            giveDefaultEquipment(player);
            return;
        }
        
        GameModeConfig.EquipmentConfig equipConfig = config.getEquipment();
        
        // Clear existing inventory
        player.getInventory().clear();
        
        // Give hotbar items
        if (equipConfig.getHotbar() != null) {
            for (Map.Entry<String, Object> entry : equipConfig.getHotbar().entrySet()) {
                // Keys are slot numbers stored as strings. A non-numeric key throws
                // NumberFormatException, which is not caught here and stops equipping after the
                // inventory has already been cleared.
                int slot = Integer.parseInt(entry.getKey());
                Object itemData = entry.getValue();
                // Only hotbar slots 0 to 8 are accepted; entries outside that range are dropped
                // without notice.
                if (slot >= 0 && slot < 9) {
                    player.getInventory().setItem(slot, createItemStack(itemData));
                }
            }
        }
        
        // Give inventory items
        if (equipConfig.getInventory() != null) {
            for (Map.Entry<String, Object> entry : equipConfig.getInventory().entrySet()) {
                // Inventory keys are relative to the first slot after the hotbar: key "0" lands in
                // slot 9 and key "26" in slot 35.
                int slot = Integer.parseInt(entry.getKey()) + 9; // Offset by 9 for hotbar
                Object itemData = entry.getValue();
                // With the offset of 9, only keys 0 to 26 pass this check; negative keys and keys
                // of 27 or more are ignored.
                if (slot >= 9 && slot < 36) {
                    player.getInventory().setItem(slot, createItemStack(itemData));
                }
            }
        }
        
        // Give armor
        if (equipConfig.getArmor() != null) {
            // Armor pieces are looked up by fixed key names. A missing key gives null, and that
            // slot stays as clear() left it.
            Object helmet = equipConfig.getArmor().get("helmet");
            Object chestplate = equipConfig.getArmor().get("chestplate");
            Object leggings = equipConfig.getArmor().get("leggings");
            Object boots = equipConfig.getArmor().get("boots");
            
            if (helmet != null) {
                player.getInventory().setHelmet(createItemStack(helmet));
            }
            if (chestplate != null) {
                player.getInventory().setChestplate(createItemStack(chestplate));
            }
            if (leggings != null) {
                player.getInventory().setLeggings(createItemStack(leggings));
            }
            if (boots != null) {
                player.getInventory().setBoots(createItemStack(boots));
            }
        }
        
        // Give offhand
        if (equipConfig.getOffhand() != null) {
            // The offhand value may be a name or a map, just like any other item entry.
            player.getInventory().setItemInOffHand(createItemStack(equipConfig.getOffhand()));
        }
    }

    /**
     * Create an ItemStack from config data (string or map)
     */
    @SuppressWarnings("unchecked")
    private static ItemStack createItemStack(Object itemData) {
        // The string form yields one item with no enchantments.
        if (itemData instanceof String) {
            return getItemStackByName((String) itemData);
        }
        
        if (itemData instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) itemData;
            String itemName = (String) data.get("item");
            // When count is present it must be a Number, otherwise a ClassCastException is thrown;
            // when absent the stack holds 1.
            int count = data.containsKey("count") ? ((Number) data.get("count")).intValue() : 1;
            
            Material material = getMaterialByName(itemName);
            // An unknown or missing material gives air, and any enchantments for it are skipped.
            if (material == null) {
                return new ItemStack(Material.AIR);
            }
            
            ItemStack stack = new ItemStack(material, count);
            
            // Apply enchantments (using NMS if available to support custom enchantments)
            if (data.containsKey("enchantments")) {
                // Maps enchantment names to levels; each level must be a Number.
                Map<String, Object> enchants = (Map<String, Object>) data.get("enchantments");
                for (Map.Entry<String, Object> enchEntry : enchants.entrySet()) {
                    String enchName = enchEntry.getKey();
                    int level = ((Number) enchEntry.getValue()).intValue();
                    
                    // The result is reassigned because the reflective path returns a new Bukkit
                    // copy rather than changing the given stack, so each enchantment builds on the
                    // previous result.
                    stack = addEnchantmentUnsafe(stack, enchName, level);
                }
            }
            
            return stack;
        }
        
        return new ItemStack(Material.AIR);
    }

    /**
     * Add an enchantment to an item, supporting custom enchantments via NMS
     */
    private static ItemStack addEnchantmentUnsafe(ItemStack stack, String enchantmentName, int level) {
        // Without reflective access only names that Enchantment.getByName resolves are applied.
        // The level is capped at the enchantment's maximum, so a requested 10 with a maximum of 5
        // gives 5.
        if (!nmsAvailable) {
            // Fall back to regular method for standard enchantments
            Enchantment enchantment = Enchantment.getByName(enchantmentName.toUpperCase());
            if (enchantment != null) {
                try {
                    // addEnchantment throws when the enchantment does not suit the item; that case
                    // is caught and the stack is returned without it.
                    stack.addEnchantment(enchantment, Math.min(level, enchantment.getMaxLevel()));
                } catch (Exception ignored) {
                    // Enchantment cannot be applied, silently skip
                }
            }
            return stack;
        }
        
        // Copies the stack to the internal form, resolves the name to an id, fetches the
        // enchantment, applies it and copies back. Unlike the fallback, the level is not capped on
        // this path.
        try {
            // Convert to NMS ItemStack
            Object nmsStack = asNmsCopyMethod.invoke(null, stack);
            
            // Map enchantment name to NMS enchantment ID
            int enchantmentId = getEnchantmentId(enchantmentName);
            // An unknown name returns the original stack unchanged, discarding the internal copy,
            // and does not try the Bukkit fallback.
            if (enchantmentId == -1) {
                // Unknown enchantment, skip it
                return stack;
            }
            
            // Get NMS enchantment object by ID
            Object nmsEnchantment = getByIdMethod.invoke(null, enchantmentId);
            // getById returns null for an id with no registered enchantment, and the original
            // stack is returned untouched.
            if (nmsEnchantment == null) {
                // Enchantment not registered on this server, skip it
                return stack;
            }
            
            // Add enchantment to NMS stack using the enchant method
            addEnchantmentMethod.invoke(nmsStack, nmsEnchantment, level);
            
            // Convert back to Bukkit ItemStack
            return (ItemStack) asBukkitCopyMethod.invoke(null, nmsStack);
        } catch (Exception e) {
            // If NMS method fails, try regular enchantment with the level capped
            Enchantment enchantment = Enchantment.getByName(enchantmentName.toUpperCase());
            // Any reflective failure drops back to the same capped Bukkit path, applied to the
            // original stack because the internal copy is discarded.
            if (enchantment != null) {
                try {
                    stack.addEnchantment(enchantment, Math.min(level, enchantment.getMaxLevel()));
                } catch (Exception ignored) {
                    // Enchantment not available, silently skip
                }
            }
            return stack;
        }
    }

    /**
     * Map enchantment names to NMS IDs
     * Note: Some custom enchantments may not be registered on this server
     * If an enchantment isn't found, it will be silently skipped
     */
    private static int getEnchantmentId(String enchantmentName) {
        // Uppercasing makes the lookup case-insensitive, so "sharpness" and "Sharpness" both find
        // the SHARPNESS entry.
        String upperName = enchantmentName.toUpperCase();
        // The immutable table is rebuilt on every call. Map.ofEntries throws
        // IllegalArgumentException on a duplicate key, so adding a name that already exists would
        // make every lookup fail.
        Map<String, Integer> nameToId = Map.ofEntries(
            Map.entry("SHARPNESS", 0),
            Map.entry("SMITE", 1),
            Map.entry("BANE_OF_ARTHROPODS", 2),
            Map.entry("KNOCKBACK", 3),
            Map.entry("FIRE_ASPECT", 4),
            Map.entry("LOOTING", 5),
            Map.entry("EFFICIENCY", 6),
            Map.entry("SILK_TOUCH", 7),
            Map.entry("UNBREAKING", 8),
            Map.entry("FORTUNE", 9),
            Map.entry("POWER", 10),
            Map.entry("PUNCH", 11),
            Map.entry("FLAME", 12),
            Map.entry("INFINITY", 13),
            Map.entry("PROTECTION", 14),
            Map.entry("FIRE_PROTECTION", 15),
            Map.entry("FEATHER_FALLING", 16),
            Map.entry("BLAST_PROTECTION", 17),
            Map.entry("PROJECTILE_PROTECTION", 18),
            Map.entry("THORNS", 19),
            Map.entry("RESPIRATION", 20),
            Map.entry("AQUA_AFFINITY", 21),
            Map.entry("LOYALTY", 22),
            Map.entry("IMPALING", 23),
            Map.entry("RIPTIDE", 24),
            Map.entry("CHANNELING", 25),
            Map.entry("MENDING", 26),
            Map.entry("CURSE_OF_BINDING", 27),
            Map.entry("CURSE_OF_VANISHING", 28),
            Map.entry("SWEEPING_EDGE", 29),
            Map.entry("FROST_WALKER", 31),
            Map.entry("DEPTH_STRIDER", 32),
            Map.entry("SOUL_SPEED", 34),
            Map.entry("SWEEPING", 35),
            Map.entry("FAST_SWIMMING", 36),
            Map.entry("DENSITY", 37),
            Map.entry("BREACH", 38),
            Map.entry("MULTISHOT", 39),
            Map.entry("QUICK_CHARGE", 40),
            Map.entry("PIERCING", 41),
            Map.entry("WIND_BURST", 42),
            Map.entry("CHAINING", 43),
            Map.entry("DISARMING", 44),
            Map.entry("SHOCKWAVE", 45),
            Map.entry("REACH", 46),
            Map.entry("VAMPIRIC", 47),
            Map.entry("SHADOW_STEP", 48),
            Map.entry("WEAVING", 49),
            Map.entry("WEIGHTED", 50),
            Map.entry("CRUSHING", 51),
            Map.entry("SHATTERING", 52),
            Map.entry("IMPACT", 53),
            Map.entry("LIGHTNING_ROD", 54),
            Map.entry("LIGHTNING_ATTRACTOR", 55),
            Map.entry("CLOUD_WALKER", 56),
            Map.entry("FLASH", 57),
            Map.entry("TRICKBLADE", 58),
            Map.entry("RADIANCE", 59),
            Map.entry("SUNSTRIKE", 60),
            Map.entry("AERIAL_COMBAT", 61),
            Map.entry("TERRAINING", 62),
            Map.entry("MOUNTAINING", 63),
            Map.entry("MARATHON", 64),
            Map.entry("RIVERINE", 65),
            Map.entry("SHARKED", 66),
            Map.entry("CONDUCTION", 67),
            Map.entry("CONVERTER", 68),
            Map.entry("MOLTEN", 69),
            Map.entry("CRYOGENIC", 70),
            Map.entry("CINDERS", 71),
            Map.entry("STORM", 72),
            Map.entry("AURORA", 73),
            Map.entry("WIND_WALKER", 74),
            Map.entry("GRAVITY", 75),
            Map.entry("NETHER_WALKER", 76),
            Map.entry("ENDER_WALKER", 77),
            Map.entry("VOID_WALKER", 78),
            Map.entry("SOUL_WALKER", 79),
            Map.entry("SHADOW_WALKER", 80),
            Map.entry("LIGHT_WALKER", 81),
            Map.entry("DARKNESS_WALKER", 82),
            Map.entry("TIME_WALKER", 83),
            Map.entry("SPACE_WALKER", 84),
            Map.entry("REALITY_WALKER", 85),
            Map.entry("MIND_WALKER", 86),
            Map.entry("SPIRIT_WALKER", 87),
            Map.entry("ELEMENTAL_WALKER", 88),
            Map.entry("NATURE_WALKER", 89),
            Map.entry("LUCK_OF_THE_SEA", 90),
            Map.entry("LURE", 91),
            Map.entry("FISHING_SPEED", 92)
        );
        
        // The exact uppercase name is tried first, so "fire_aspect" finds FIRE_ASPECT and gives 4.
        Integer id = nameToId.get(upperName);
        if (id != null) {
            return id;
        }
        
        // If not found, retry with the underscores removed
        id = nameToId.get(upperName.replace("_", ""));
        if (id != null) {
            return id;
        }
        
        // Callers treat -1 as "skip this enchantment".
        return -1; // Unknown enchantment, return -1 to skip it
    }

    /**
     * Get ItemStack by material name string
     */
    private static ItemStack getItemStackByName(String name) {
        // A name that resolves gives one item of that material, and anything else gives air.
        Material material = getMaterialByName(name);
        return material != null ? new ItemStack(material) : new ItemStack(Material.AIR);
    }

    /**
     * Get Material by name string
     */
    private static Material getMaterialByName(String name) {
        try {
            // A null name makes toUpperCase throw inside the try, so it ends as null and the
            // caller gives air.
            Material material = Material.getMaterial(name.toUpperCase());
            if (material == null) {
                // Try without underscores
                material = Material.getMaterial(name.replace("_", "").toUpperCase());
            }
            // Either attempt may still yield null, and the callers turn that into air.
            return material;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Give default equipment when no config is available
     */
    private static void giveDefaultEquipment(Player player) {
        // Clear existing inventory
        player.getInventory().clear();
        
        // Give diamond sword in slot 0
        ItemStack diamondSword = new ItemStack(Material.DIAMOND_SWORD);
        // A null lookup result is guarded so the sword is still given, just without Sharpness.
        Enchantment sharpness = Enchantment.getByName("SHARPNESS");
        if (sharpness != null) {
            diamondSword.addEnchantment(sharpness, 5);
        }
        player.getInventory().setItem(0, diamondSword);
        
        // Give second sword
        ItemStack ironSword = new ItemStack(Material.IRON_SWORD);
        // Knockback is applied through the Bukkit constant at level 1 with no null check, unlike
        // the Sharpness lookup above.
        ironSword.addEnchantment(Enchantment.KNOCKBACK, 1);
        player.getInventory().setItem(1, ironSword);
        
        // Give diamond armor (full set)
        player.getInventory().setHelmet(new ItemStack(Material.DIAMOND_HELMET));
        // The default kit is a full diamond armor set with nothing in the offhand.
        player.getInventory().setChestplate(new ItemStack(Material.DIAMOND_CHESTPLATE));
        player.getInventory().setLeggings(new ItemStack(Material.DIAMOND_LEGGINGS));
        player.getInventory().setBoots(new ItemStack(Material.DIAMOND_BOOTS));
    }
}
