/*
 * Holds one play mode's settings as plain mutable fields with defaults, plus nested holders for
 * teleport spawn points, generated arenas, starting equipment and an optional world border. It
 * also tracks which teleport spawn points are taken. allocateSpawnPoint reserves the lowest free
 * index in a set kept on this instance. getSpawnPoint turns an index into a SpawnPoint built from
 * the raw maps in TPConfig, and releaseSpawnPoint frees the index again. Every caller sharing one
 * GameModeConfig object shares that occupancy.
 */
package com.renvovel.config;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * 玩法配置
 */
public class GameModeConfig {

    /**
     * Defaults hold until a setter replaces them; the display name and description are shown as-is
     * in the selection and invitation chat menus.
     */
    private String displayName = "未命名玩法";
    private String description = "";
    private String arenaMode = "tp";
    private TPConfig tpConfig;
    private GenerateConfig generateConfig;
    private EquipmentConfig equipment;
    /**
     * Kept as text and only turned into a Bukkit GameMode by getBukkitGameMode, which falls back
     * to adventure for anything unrecognised.
     */
    private String gameMode = "adventure"; // 玩家游戏模式: survival, creative, adventure, spectator
    private boolean giveNightVision = true;
    private int countdownSeconds = 5; // 开始倒计时秒数
    private WorldBorderConfig worldBorder; // 世界边界配置（可选）

    // 已占用的出生点，防止重复传送到同一位置
    private final Set<UUID> occupiedSpawnPoints = new HashSet<>();

    /**
     * 世界边界配置
     */
    public static class WorldBorderConfig {
        private int centerX = 0; // 中心 X 坐标
        private int centerZ = 0; // 中心 Z 坐标
        /**
         * Size is a diameter, so the defaults give a border reaching 32 blocks either side of (0,
         * 0).
         */
        private int size = 64;   // 边界大小（直径）

        public int getCenterX() { return centerX; }
        public void setCenterX(int centerX) { this.centerX = centerX; }

        public int getCenterZ() { return centerZ; }
        public void setCenterZ(int centerZ) { this.centerZ = centerZ; }

        public int getSize() { return size; }
        public void setSize(int size) { this.size = size; }
    }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getArenaMode() { return arenaMode; }
    public void setArenaMode(String arenaMode) { this.arenaMode = arenaMode; }

    public TPConfig getTpConfig() { return tpConfig; }
    public void setTpConfig(TPConfig tpConfig) { this.tpConfig = tpConfig; }

    public GenerateConfig getGenerateConfig() { return generateConfig; }
    public void setGenerateConfig(GenerateConfig generateConfig) { this.generateConfig = generateConfig; }

    public EquipmentConfig getEquipment() { return equipment; }
    public void setEquipment(EquipmentConfig equipment) { this.equipment = equipment; }

    public String getGameMode() { return gameMode; }
    public void setGameMode(String gameMode) { this.gameMode = gameMode; }

    public boolean isGiveNightVision() { return giveNightVision; }
    public void setGiveNightVision(boolean giveNightVision) { this.giveNightVision = giveNightVision; }

    public int getCountdownSeconds() { return countdownSeconds; }
    public void setCountdownSeconds(int countdownSeconds) { this.countdownSeconds = countdownSeconds; }

    public WorldBorderConfig getWorldBorder() { return worldBorder; }
    public void setWorldBorder(WorldBorderConfig worldBorder) { this.worldBorder = worldBorder; }
    /**
     * A null border means the mode has none, and this null check is the only test for it.
     */
    public boolean hasWorldBorder() { return worldBorder != null; }

    /**
     * 获取 Bukkit GameMode
     */
    public GameMode getBukkitGameMode() {
        // Matching ignores case, so "Survival" gives SURVIVAL; "adventure" and any other text,
        // such as "hardcore", reach the default branch and give ADVENTURE.
        return switch (gameMode.toLowerCase()) {
            case "survival" -> GameMode.SURVIVAL;
            case "creative" -> GameMode.CREATIVE;
            case "spectator" -> GameMode.SPECTATOR;
            default -> GameMode.ADVENTURE;
        };
    }

    /**
     * 分配一个可用的出生点索引
     * @return 出生点索引，-1 表示没有可用的出生点
     */
    public int allocateSpawnPoint() {
        // With no teleport config or spawn list there is nothing to reserve, reported by the same
        // -1 used when every point is taken.
        if (tpConfig == null || tpConfig.getSpawnPoints() == null) {
            return -1;
        }
        List<Map<String, Object>> spawnPoints = tpConfig.getSpawnPoints();
        // Scans upward from 0, so the lowest free index wins: with three points where 0 and 1 are
        // held, the call reserves and returns 2, and a further call returns -1.
        for (int i = 0; i < spawnPoints.size(); i++) {
            // 使用索引字符串生成 UUID
            UUID uuid = UUID.nameUUIDFromBytes(("spawn_" + i).getBytes());
            // Each index maps to a name-based UUID from "spawn_" plus the index, so the same index
            // always gives the same UUID and the set works as a set of taken indices.
            if (!occupiedSpawnPoints.contains(uuid)) {
                // Marked taken before returning, so the same point is not handed out again until
                // releaseSpawnPoint frees it.
                occupiedSpawnPoints.add(uuid);
                return i;
            }
        }
        return -1; // 所有出生点都被占用
    }

    /**
     * 释放出生点
     * @param spawnIndex 出生点索引
     */
    public void releaseSpawnPoint(int spawnIndex) {
        // Rebuilds the UUID allocateSpawnPoint used for this index; releasing an index that is not
        // held, including -1, leaves the set unchanged.
        UUID uuid = UUID.nameUUIDFromBytes(("spawn_" + spawnIndex).getBytes());
        occupiedSpawnPoints.remove(uuid);
    }

    /**
     * 获取指定索引的出生点
     * @param spawnIndex 出生点索引
     * @return 出生点配置，包含两个玩家的位置，无效索引返回 null
     */
    @SuppressWarnings("unchecked")
    public SpawnPoint getSpawnPoint(int spawnIndex) {
        if (tpConfig == null || tpConfig.getSpawnPoints() == null) {
            return null;
        }
        // Out-of-range indices give null, so a -1 from allocateSpawnPoint passed straight in
        // yields null rather than an exception.
        if (spawnIndex < 0 || spawnIndex >= tpConfig.getSpawnPoints().size()) {
            return null;
        }
        Map<String, Object> spawnData = tpConfig.getSpawnPoints().get(spawnIndex);
        if (spawnData == null) {
            return null;
        }
        // Each side is read as a nested map under "player1" or "player2"; a missing key leaves
        // that side null, which the SpawnPoint getters treat as absent.
        return new SpawnPoint(
            (Map<String, Object>) spawnData.get("player1"),
            (Map<String, Object>) spawnData.get("player2")
        );
    }

    /**
     * 出生点数据类
     */
    public static class SpawnPoint {
        private final Map<String, Object> player1;
        private final Map<String, Object> player2;

        public SpawnPoint(Map<String, Object> player1, Map<String, Object> player2) {
            this.player1 = player1;
            this.player2 = player2;
        }

        public Location getPlayer1Location(World world) {
            // Null when this side's map or the world is missing; otherwise x, y and z must be
            // present numbers, since each is cast to Number and unboxed, so an integer 10 becomes
            // 10.0.
            if (player1 == null || world == null) return null;
            return new Location(
                world,
                ((Number) player1.get("x")).doubleValue(),
                ((Number) player1.get("y")).doubleValue(),
                ((Number) player1.get("z")).doubleValue(),
                getPlayer1Yaw(),
                getPlayer1Pitch()
            );
        }

        public Location getPlayer2Location(World world) {
            if (player2 == null || world == null) return null;
            return new Location(
                world,
                ((Number) player2.get("x")).doubleValue(),
                ((Number) player2.get("y")).doubleValue(),
                ((Number) player2.get("z")).doubleValue(),
                getPlayer2Yaw(),
                getPlayer2Pitch()
            );
        }

        /**
         * 获取 player1 出生点朝向的 yaw 角度
         * 默认值为 0（朝向南方/正 Z）
         */
        public float getPlayer1Yaw() {
            if (player1 == null) return 0;
            Object yaw = player1.get("yaw");
            return yaw != null ? ((Number) yaw).floatValue() : 0;
        }

        /**
         * 获取 player1 出生点朝向的 pitch 角度
         * 默认值为 0（水平朝向）
         */
        public float getPlayer1Pitch() {
            if (player1 == null) return 0;
            Object pitch = player1.get("pitch");
            return pitch != null ? ((Number) pitch).floatValue() : 0;
        }

        /**
         * 获取 player2 出生点朝向的 yaw 角度
         * 默认值为 180（朝向北方/负 Z，面对 player1）
         */
        public float getPlayer2Yaw() {
            if (player2 == null) return 180;
            Object yaw = player2.get("yaw");
            return yaw != null ? ((Number) yaw).floatValue() : 180;
        }

        /**
         * 获取 player2 出生点朝向的 pitch 角度
         * 默认值为 0（水平朝向）
         */
        public float getPlayer2Pitch() {
            if (player2 == null) return 0;
            Object pitch = player2.get("pitch");
            return pitch != null ? ((Number) pitch).floatValue() : 0;
        }

        /**
         * 获取 player1 所在的世界名称
         * 如果未指定，返回默认世界名
         */
        public String getPlayer1World() {
            // Falls back to "world" when the side or its key is missing, and turns any non-string
            // value into text; the location getters ignore this name and use the World passed in.
            if (player1 == null) return "world";
            Object world = player1.get("world");
            return world != null ? world.toString() : "world";
        }

        /**
         * 获取 player2 所在的世界名称
         * 如果未指定，返回默认世界名
         */
        public String getPlayer2World() {
            if (player2 == null) return "world";
            Object world = player2.get("world");
            return world != null ? world.toString() : "world";
        }
    }

    /**
     * TP 模式配置
     */
    public static class TPConfig {
        /**
         * An entry's position in this list is the index used by allocateSpawnPoint, getSpawnPoint
         * and releaseSpawnPoint; replacing the list leaves reservations already held in place.
         */
        private List<Map<String, Object>> spawnPoints;

        public List<Map<String, Object>> getSpawnPoints() { return spawnPoints; }
        public void setSpawnPoints(List<Map<String, Object>> list) { this.spawnPoints = list; }
    }

    /**
     * Generate 模式配置
     */
    public static class GenerateConfig {
        private int size = 64;
        private int minCoordinate = 1000;
        private int maxCoordinate = 5000;

        // Y 坐标使用绝对值（不随地形变化）
        public static final int BEDROCK_HEIGHT = 317;   // 底座基岩 y
        /**
         * Fixed Y levels stacked one above another, grass at 318 directly on bedrock at 317 and
         * light at 319 on top; as constants they are the same for every mode and ignore terrain.
         */
        public static final int GRASS_HEIGHT = 318;     // 底座草方块 y
        public static final int LIGHT_HEIGHT = 319;     // 底座照明位置 y

        public int getSize() { return size; }
        public void setSize(int size) { this.size = size; }

        public int getMinCoordinate() { return minCoordinate; }
        public void setMinCoordinate(int minCoordinate) { this.minCoordinate = minCoordinate; }

        public int getMaxCoordinate() { return maxCoordinate; }
        public void setMaxCoordinate(int maxCoordinate) { this.maxCoordinate = maxCoordinate; }
    }

    /**
     * 装备配置
     */
    public static class EquipmentConfig {
        private Map<String, Object> hotbar;
        private Map<String, Object> inventory;
        private Map<String, Object> armor;
        /**
         * Unlike the three slot maps, the offhand is an untyped Object, so callers must check its
         * actual type.
         */
        private Object offhand;

        public Map<String, Object> getHotbar() { return hotbar; }
        public void setHotbar(Map<String, Object> hotbar) { this.hotbar = hotbar; }

        public Map<String, Object> getInventory() { return inventory; }
        public void setInventory(Map<String, Object> inventory) { this.inventory = inventory; }

        public Map<String, Object> getArmor() { return armor; }
        public void setArmor(Map<String, Object> armor) { this.armor = armor; }

        public Object getOffhand() { return offhand; }
        public void setOffhand(Object offhand) { this.offhand = offhand; }
    }

    /**
     * An ordinary instance field despite sitting after the nested types; defaulting to false makes
     * refilling opt-in per mode.
     */
    private boolean refillHealthAndHunger = false; // 开始时补满血和饥饿

    public boolean isRefillHealthAndHunger() { return refillHealthAndHunger; }
    public void setRefillHealthAndHunger(boolean refillHealthAndHunger) {
        this.refillHealthAndHunger = refillHealthAndHunger;
    }
}
