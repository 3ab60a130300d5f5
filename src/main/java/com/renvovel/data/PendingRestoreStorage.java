/*
 * Keeps two things across restarts in one YAML file in the given data folder: player snapshots
 * still waiting to be restored, and arena positions already built. The constructor reads the file
 * into an in-memory map and set, and reads afterwards go to memory only. Every call that changes
 * those collections then rewrites the whole file from them, so the file mirrors memory after each
 * change. Positions are stored as whole block coordinates with a world name, and snapshots reuse
 * the Base64 helpers of PlayerData for inventory, armor and offhand.
 */
package com.renvovel.data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Tracks pending player restores and generated arena positions using a config file.
 */
public class PendingRestoreStorage {
    private static final String DATA_FILE = "renvovel_pending_restore.yml";

    /**
     * Keyed by player UUID; a put with an existing UUID replaces the earlier snapshot.
     */
    private final Map<UUID, PlayerData> pendingRestoreMap = new HashMap<>();
    /**
     * Membership follows Location.equals, which compares world, coordinates, yaw and pitch, so an
     * arena is found or removed only with an exactly equal Location; loaded arenas have yaw and
     * pitch 0.
     */
    private final Set<Location> generatedArenas = new HashSet<>();
    private final File dataFile;

    /**
     * Loads at once, so the instance reflects the file as soon as it is built; a missing file
     * leaves both collections empty.
     */
    public PendingRestoreStorage(File dataFolder) {
        this.dataFile = new File(dataFolder, DATA_FILE);
        load();
    }

    /**
     * Creates a new storage backed by the given data folder.
     */
    public static PendingRestoreStorage get(File dataFolder) {
        // Every call builds a fresh instance that rereads the file, so two instances do not share
        // their collections and each one's save overwrites the other's.
        return new PendingRestoreStorage(dataFolder);
    }

    /**
     * Loads pending restore data and arena positions from file.
     */
    public void load() {
        if (!dataFile.exists()) {
            return;
        }

        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile);

        // Load pending restores
        List<Map<?, ?>> playerList = config.getMapList("pendingRestores");
        for (Map<?, ?> playerMap : playerList) {
            // Each entry is parsed in its own try, so a malformed entry (missing key, bad UUID,
            // unknown game mode name) is printed and skipped while the rest still load.
            try {
                String uuidStr = (String) playerMap.get("uuid");
                UUID uuid = UUID.fromString(uuidStr);
                PlayerData data = new PlayerData();
                data.setUuid(uuid);

                // Load original position (absent if it was not known when saved)
                Map<?, ?> posMap = (Map<?, ?>) playerMap.get("originalPos");
                if (posMap != null) {
                    int x = ((Number) posMap.get("x")).intValue();
                    int y = ((Number) posMap.get("y")).intValue();
                    int z = ((Number) posMap.get("z")).intValue();
                    float yaw = ((Number) posMap.get("yaw")).floatValue();
                    float pitch = ((Number) posMap.get("pitch")).floatValue();
                    String worldName = (String) posMap.get("world");
                    // If the world is not loaded, originalPos stays null and the rest of the entry
                    // still loads.
                    World world = Bukkit.getWorld(worldName);
                    if (world != null) {
                        // Saved values are block coordinates, so the position is rebuilt at the
                        // block centre: a saved x=10, z=-4 reloads as 10.5, -3.5, while y stays
                        // whole.
                        data.setOriginalPos(new Location(world, x + 0.5, y, z + 0.5, yaw, pitch));
                    }
                }

                // Load other data
                String gameModeStr = (String) playerMap.get("originalGameMode");
                data.setOriginalGameMode(GameMode.valueOf(gameModeStr));
                data.setHealth(((Number) playerMap.get("health")).doubleValue());
                data.setFoodLevel(((Number) playerMap.get("foodLevel")).intValue());
                data.setSaturation(((Number) playerMap.get("saturation")).floatValue());

                String duelIdStr = (String) playerMap.get("duelId");
                if (duelIdStr != null) {
                    data.setDuelId(UUID.fromString(duelIdStr));
                }

                // Load inventory serialized as string
                String inventoryBase64 = (String) playerMap.get("inventory");
                // An absent key leaves the field null, matching save, which writes these keys only
                // for non-null values.
                if (inventoryBase64 != null) {
                    data.setInventory(PlayerData.deserializeInventory(inventoryBase64));
                }

                String armorBase64 = (String) playerMap.get("armor");
                if (armorBase64 != null) {
                    data.setArmor(PlayerData.deserializeInventory(armorBase64));
                }

                String offhandBase64 = (String) playerMap.get("offhand");
                if (offhandBase64 != null) {
                    data.setOffhand(PlayerData.deserializeItemStack(offhandBase64));
                }

                pendingRestoreMap.put(uuid, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Load generated arenas
        List<Map<?, ?>> arenaList = config.getMapList("generatedArenas");
        for (Map<?, ?> arenaMap : arenaList) {
            try {
                int x = ((Number) arenaMap.get("x")).intValue();
                int y = ((Number) arenaMap.get("y")).intValue();
                int z = ((Number) arenaMap.get("z")).intValue();
                String worldName = (String) arenaMap.get("world");
                World world = Bukkit.getWorld(worldName);
                if (world != null) {
                    // Arenas keep the bare block corner, with no half-block offset and no yaw or
                    // pitch.
                    generatedArenas.add(new Location(world, x, y, z));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves pending restore data and arena positions to file.
     */
    public void save() {
        // Builds a new configuration from memory instead of editing the loaded one, so any key not
        // written here is dropped from the file.
        YamlConfiguration config = new YamlConfiguration();

        // Save pending restores
        List<Map<String, Object>> playerList = new ArrayList<>();
        for (PlayerData data : pendingRestoreMap.values()) {
            Map<String, Object> playerMap = new HashMap<>();
            playerMap.put("uuid", data.getUuid().toString());

            // Save original position
            Location pos = data.getOriginalPos();
            if (pos != null) {
                Map<String, Object> posMap = new HashMap<>();
                // getBlockX floors the coordinate, so x=10.5 is stored as 10 and x=-3.5 as -4;
                // load adds 0.5 back.
                posMap.put("x", pos.getBlockX());
                posMap.put("y", pos.getBlockY());
                posMap.put("z", pos.getBlockZ());
                posMap.put("yaw", pos.getYaw());
                posMap.put("pitch", pos.getPitch());
                posMap.put("world", pos.getWorld().getName());
                playerMap.put("originalPos", posMap);
            }

            // Every stored snapshot needs a game mode, since name() is called on it without a null
            // check.
            playerMap.put("originalGameMode", data.getOriginalGameMode().name());
            playerMap.put("health", data.getHealth());
            playerMap.put("foodLevel", data.getFoodLevel());
            playerMap.put("saturation", data.getSaturation());

            if (data.getDuelId() != null) {
                playerMap.put("duelId", data.getDuelId().toString());
            }

            // Save inventory as Base64
            if (data.getInventory() != null) {
                playerMap.put("inventory", PlayerData.serializeInventory(data.getInventory()));
            }
            if (data.getArmor() != null) {
                playerMap.put("armor", PlayerData.serializeInventory(data.getArmor()));
            }
            if (data.getOffhand() != null) {
                playerMap.put("offhand", PlayerData.serializeItemStack(data.getOffhand()));
            }

            playerList.add(playerMap);
        }
        config.set("pendingRestores", playerList);

        // Save generated arenas
        List<Map<String, Object>> arenaList = new ArrayList<>();
        for (Location loc : generatedArenas) {
            Map<String, Object> arenaMap = new HashMap<>();
            arenaMap.put("x", loc.getBlockX());
            arenaMap.put("y", loc.getBlockY());
            arenaMap.put("z", loc.getBlockZ());
            arenaMap.put("world", loc.getWorld().getName());
            arenaList.add(arenaMap);
        }
        config.set("generatedArenas", arenaList);

        try {
            // A write failure is only printed; memory keeps the change, so the file lags behind
            // until the next successful save.
            config.save(dataFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a pending restore entry.
     */
    public void put(UUID uuid, PlayerData data) {
        // Writes the whole file synchronously on every call, so each update in a batch costs one
        // full save.
        pendingRestoreMap.put(uuid, data);
        save();
    }

    /**
     * Gets a pending restore entry.
     */
    public PlayerData get(UUID uuid) {
        return pendingRestoreMap.get(uuid);
    }

    /**
     * Removes a pending restore entry.
     */
    public PlayerData remove(UUID uuid) {
        // Skips the save when the UUID had no entry; returns the removed snapshot or null.
        PlayerData data = pendingRestoreMap.remove(uuid);
        if (data != null) {
            save();
        }
        return data;
    }

    /**
     * Adds a generated arena position.
     */
    public void addArena(Location pos) {
        generatedArenas.add(pos);
        save();
    }

    /**
     * Removes a generated arena position.
     */
    public void removeArena(Location pos) {
        // Saves even when no equal Location was present.
        generatedArenas.remove(pos);
        save();
    }

    /**
     * Gets all generated arena positions.
     */
    public Set<Location> getGeneratedArenas() {
        // Returns a copy, so callers can iterate while arenas are added or removed, and changes to
        // the copy never reach the set or the file.
        return new HashSet<>(generatedArenas);
    }
}
