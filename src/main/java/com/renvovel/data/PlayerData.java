/*
 * Snapshots a player's original state (position, game mode, health, hunger, inventory, armor and
 * offhand) along with duel and arena links, and turns that state into Base64 text and back. save
 * and load handle one self-contained binary record through Bukkit object streams and must read
 * fields in exactly the order they were written. The static helpers encode a single item list or a
 * single item on its own, which is the form PendingRestoreStorage writes into YAML. The decoders
 * catch stream and class errors, print them and return null or an empty list.
 */
package com.renvovel.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

/**
 * Stores all player data needed during a duel including inventory,
 * position, and stats.
 */
public class PlayerData {
    private UUID uuid;
    private Location originalPos;
    private GameMode originalGameMode;
    /**
     * Every encoder keeps slot order, so index i after decoding is the same slot as before; null
     * entries round-trip as null through the object streams.
     */
    private List<ItemStack> inventory;
    private List<ItemStack> armor;
    private ItemStack offhand;
    private UUID duelId;
    /**
     * Neither arenaPos, arenaTeleportPos nor server is written by save or by
     * PendingRestoreStorage, so they are null after any reload.
     */
    private Location arenaPos;
    private Location arenaTeleportPos;
    private Server server;
    /**
     * health, foodLevel and saturation are 0 until set, and are persisted as they are.
     */
    private double health;
    private int foodLevel;
    private float saturation;

    /**
     * All fields start null or zero; load and PendingRestoreStorage fill them through setters.
     */
    public PlayerData() {}

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public Location getOriginalPos() {
        return originalPos;
    }

    public void setOriginalPos(Location originalPos) {
        this.originalPos = originalPos;
    }

    public GameMode getOriginalGameMode() {
        return originalGameMode;
    }

    public void setOriginalGameMode(GameMode originalGameMode) {
        this.originalGameMode = originalGameMode;
    }

    public List<ItemStack> getInventory() {
        return inventory;
    }

    public void setInventory(List<ItemStack> inventory) {
        this.inventory = inventory;
    }

    public List<ItemStack> getArmor() {
        return armor;
    }

    public void setArmor(List<ItemStack> armor) {
        this.armor = armor;
    }

    public ItemStack getOffhand() {
        return offhand;
    }

    public void setOffhand(ItemStack offhand) {
        this.offhand = offhand;
    }

    public UUID getDuelId() {
        return duelId;
    }

    public void setDuelId(UUID duelId) {
        this.duelId = duelId;
    }

    public Location getArenaPos() {
        return arenaPos;
    }

    public void setArenaPos(Location arenaPos) {
        this.arenaPos = arenaPos;
    }

    public Location getArenaTeleportPos() {
        return arenaTeleportPos;
    }

    public void setArenaTeleportPos(Location arenaTeleportPos) {
        this.arenaTeleportPos = arenaTeleportPos;
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    /**
     * Saves this PlayerData to a Base64 string for persistence.
     */
    public String save() {
        // Requires originalPos, its world, originalGameMode, inventory and armor to be set, since
        // each is dereferenced without a null check; offhand and duelId may be null.
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
             BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream)) {

            dataOutput.writeObject(uuid);
            // Only block coordinates are kept, so x=10.7 is written as 10 and load restores it as
            // 10.5.
            dataOutput.writeInt(originalPos.getBlockX());
            dataOutput.writeInt(originalPos.getBlockY());
            dataOutput.writeInt(originalPos.getBlockZ());
            dataOutput.writeFloat(originalPos.getYaw());
            dataOutput.writeFloat(originalPos.getPitch());
            dataOutput.writeUTF(originalPos.getWorld().getName());
            dataOutput.writeUTF(originalGameMode.name());
            dataOutput.writeDouble(health);
            dataOutput.writeInt(foodLevel);
            dataOutput.writeFloat(saturation);

            // Serialize inventory
            dataOutput.writeInt(inventory.size());
            // The count is written first so load knows how many objects to read before it reaches
            // the armor count.
            for (ItemStack item : inventory) {
                dataOutput.writeObject(item);
            }

            // Serialize armor
            dataOutput.writeInt(armor.size());
            for (ItemStack item : armor) {
                dataOutput.writeObject(item);
            }

            dataOutput.writeObject(offhand);

            // A flag comes before the optional duelId, so load can tell whether an object follows
            // without reading past the end.
            if (duelId != null) {
                dataOutput.writeBoolean(true);
                dataOutput.writeObject(duelId);
            } else {
                dataOutput.writeBoolean(false);
            }

            // The object stream buffers the last primitives until it is flushed.
            dataOutput.flush();
            // encodeLines wraps the Base64 text into lines; load reverses this with decodeLines.
            return Base64Coder.encodeLines(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads PlayerData from a Base64 string.
     */
    public static PlayerData load(String data) {
        // Empty or null text yields null instead of an empty snapshot.
        if (data == null || data.isEmpty()) {
            return null;
        }

        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64Coder.decodeLines(data));
             BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream)) {

            PlayerData playerData = new PlayerData();
            // Reads must mirror save exactly: any change in write order or types shifts every
            // later field.
            playerData.setUuid((UUID) dataInput.readObject());

            // Read position
            int x = dataInput.readInt();
            int y = dataInput.readInt();
            int z = dataInput.readInt();
            float yaw = dataInput.readFloat();
            float pitch = dataInput.readFloat();
            String worldName = dataInput.readUTF();
            World world = Bukkit.getWorld(worldName);
            // An unloaded world leaves originalPos null while the rest still decodes, so callers
            // must check it.
            if (world != null) {
                playerData.setOriginalPos(new Location(world, x + 0.5, y, z + 0.5, yaw, pitch));
            }

            playerData.setOriginalGameMode(GameMode.valueOf(dataInput.readUTF()));
            playerData.setHealth(dataInput.readDouble());
            playerData.setFoodLevel(dataInput.readInt());
            playerData.setSaturation(dataInput.readFloat());

            // Read inventory
            int invSize = dataInput.readInt();
            // Inventory and armor come back as new ArrayLists, so the restored lists can be
            // changed freely.
            List<ItemStack> inventory = new ArrayList<>();
            for (int i = 0; i < invSize; i++) {
                inventory.add((ItemStack) dataInput.readObject());
            }
            playerData.setInventory(inventory);

            // Read armor
            int armorSize = dataInput.readInt();
            List<ItemStack> armor = new ArrayList<>();
            for (int i = 0; i < armorSize; i++) {
                armor.add((ItemStack) dataInput.readObject());
            }
            playerData.setArmor(armor);

            playerData.setOffhand((ItemStack) dataInput.readObject());

            // Reads the flag written by save; duelId stays null when it was false.
            if (dataInput.readBoolean()) {
                playerData.setDuelId((UUID) dataInput.readObject());
            }

            return playerData;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Serializes an inventory to a Base64 string.
     */
    public static String serializeInventory(List<ItemStack> inventory) {
        // Null gives null text, but deserializeInventory turns null text into an empty list, so a
        // null inventory comes back empty.
        if (inventory == null) {
            return null;
        }
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
             BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream)) {

            // Same length-prefixed layout as the item lists inside save, without the rest of the
            // record.
            dataOutput.writeInt(inventory.size());
            for (ItemStack item : inventory) {
                dataOutput.writeObject(item);
            }
            return Base64Coder.encodeLines(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deserializes an inventory from a Base64 string.
     */
    public static List<ItemStack> deserializeInventory(String data) {
        // Empty, null and undecodable input all produce a new empty list, so callers cannot tell
        // missing data from corrupt data.
        if (data == null || data.isEmpty()) {
            return new ArrayList<>();
        }
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64Coder.decodeLines(data));
             BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream)) {

            int size = dataInput.readInt();
            List<ItemStack> inventory = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                inventory.add((ItemStack) dataInput.readObject());
            }
            return inventory;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Serializes an ItemStack to a Base64 string.
     */
    public static String serializeItemStack(ItemStack item) {
        // A null item gives null text, and deserializeItemStack turns null or empty text back into
        // null, so an empty offhand round-trips.
        if (item == null) {
            return null;
        }
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
             BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream)) {

            dataOutput.writeObject(item);
            return Base64Coder.encodeLines(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deserializes an ItemStack from a Base64 string.
     */
    public static ItemStack deserializeItemStack(String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64Coder.decodeLines(data));
             BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream)) {

            // Reads exactly one object, matching serializeItemStack.
            return (ItemStack) dataInput.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
