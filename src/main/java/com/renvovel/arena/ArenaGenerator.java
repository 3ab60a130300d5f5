/*
 * Builds square arena platforms at a random x/z inside a coordinate range and at a fixed base
 * height, and clears them again. generateArenaAsync takes size and range from the game mode's
 * generate config, or from this instance's values when none exists. It records the base in a
 * static map shared by all instances and requests chunk loads. It then collects the blocks on
 * another thread and places them in batches on the main thread, one batch per tick. The returned
 * future completes with the base position once the last batch has run. removeArena sets the same
 * three layers to air and drops the record.
 */
package com.renvovel.arena;

import com.renvovel.RenvoVel;
import com.renvovel.config.GameModeConfig;
import com.renvovel.config.PVPConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * 异步竞技场生成器 - Bukkit/Paper API 版本
 *
 * 功能：
 * - 在随机位置生成指定大小的竞技场平台（基础高度为 317 层）
 * - 支持按玩法配置竞技场大小和坐标范围，自动从配置读取
 *
 * 加载方式：
 * - 异步预加载区块 + 主线程分批放置方块
 */
public class ArenaGenerator {

    /** 单个调度任务内放置的方块数量 */
    private static final int BATCH_SIZE = 2048;

    // 默认竞技场配置（兜底值）
    private static final int DEFAULT_SIZE = 64;
    /**
     * Default coordinate range used by the no-argument constructor for both x and z.
     */
    private static final int DEFAULT_MIN_COORD = 1000;
    private static final int DEFAULT_MAX_COORD = 5000;

    /**
     * Used whenever a game mode has no generate config, and as the starting fallback size in
     * removeArena.
     */
    private final int arenaSize;
    private final int minCoord;
    private final int maxCoord;

    // 竞技场计数器
    private final AtomicInteger arenaCounter = new AtomicInteger(0);

    // 随机数生成器
    private final Random random = new Random();

    // 已生成的竞技场位置及其大小
    private static final Map<Location, Integer> generatedArenas = new HashMap<>();

    /**
     * 使用默认配置创建竞技场生成器
     */
    public ArenaGenerator() {
        this(DEFAULT_SIZE, DEFAULT_MIN_COORD, DEFAULT_MAX_COORD);
    }

    /**
     * 创建竞技场生成器
     *
     * @param size     竞技场大小（长宽）
     * @param minCoord 最小坐标
     * @param maxCoord 最大坐标
     */
    public ArenaGenerator(int size, int minCoord, int maxCoord) {
        this.arenaSize = size;
        this.minCoord = minCoord;
        this.maxCoord = maxCoord;
    }

    /**
     * 异步生成竞技场
     * 该方法会立即返回，不会阻塞游戏线程
     *
     * @param world    目标世界
     * @param gameMode 玩法ID，用于读取对应配置（无配置时使用默认值）
     * @return 包含竞技场基础位置的 CompletableFuture
     */
    public CompletableFuture<Location> generateArenaAsync(World world, String gameMode) {
        // A null config, as for a mode without one, switches all three values to this instance's
        // fields.
        GameModeConfig.GenerateConfig config = PVPConfig.getInstance().getGenerateConfig(gameMode);

        int size = config != null ? config.getSize() : arenaSize;
        int minC = config != null ? config.getMinCoordinate() : minCoord;
        int maxC = config != null ? config.getMaxCoordinate() : maxCoord;

        // 随机生成一个基础位置
        int x = minC + random.nextInt(maxC - minC + 1);
        // Each coordinate is uniform over minC to maxC inclusive; e.g. 1000 to 5000 gives
        // nextInt(4001), so 0 to 4000 is added to 1000. A range with maxC below minC gives nextInt
        // a non-positive bound, which throws.
        int z = minC + random.nextInt(maxC - minC + 1);

        // 竞技场基础位置默认为 317 层
        Location basePos = new Location(world, x, GameModeConfig.GenerateConfig.BEDROCK_HEIGHT, z);

        // 记录已生成的竞技场
        generatedArenas.put(basePos, size);

        // 预加载所有需要的区块
        preloadChunksAsync(world, basePos, size);

        // 在异步线程中准备方块数据
        return CompletableFuture
                .supplyAsync(() -> prepareBlockData(basePos, size))
                .thenCompose(blockDataList -> placeBlocksAsync(world, blockDataList, basePos));
    }

    /**
     * 在主线程中按批次放置方块
     * 每 BATCH_SIZE 个方块一个调度任务
     */
    private CompletableFuture<Location> placeBlocksAsync(World world, List<BlockData> blockDataList,
            Location basePos) {
        CompletableFuture<Location> future = new CompletableFuture<>();

        // 按批次分组方块数据
        List<List<BlockData>> batches = new ArrayList<>();
        int totalBlocks = blockDataList.size();
        // Ceiling division: a 64 by 64 arena holds 12288 blocks, which gives exactly 6 batches,
        // while 12289 blocks would give 7.
        int batchesCount = (totalBlocks + BATCH_SIZE - 1) / BATCH_SIZE;

        for (int i = 0; i < batchesCount; i++) {
            int start = i * BATCH_SIZE;
            int end = Math.min(start + BATCH_SIZE, totalBlocks);
            // subList returns views over blockDataList, which is not changed after this point.
            batches.add(blockDataList.subList(start, end));
        }

        // Each batch increments this once, and the batch that brings it to batchesCount completes
        // the future.
        AtomicInteger completedBatches = new AtomicInteger(0);
        // Starts at 1 and grows per batch, so batch k runs k ticks from now; six batches run on
        // ticks 1 through 6.
        long delay = 1L;

        // 调度每一批次的方块放置
        for (List<BlockData> batch : batches) {
            // Each batch runs one tick after the one before, so the placing spreads across ticks.
            Bukkit.getScheduler().runTaskLater(RenvoVel.getInstance(), () -> {
                // 为每个数据生成方块 (主线程安全)
                for (BlockData data : batch) {
                    // Runs inside a scheduler task, so every block change happens on the main
                    // server thread.
                    data.block.setType(data.material);

                    // 特殊处理光源方块的亮度
                    if (data.material == Material.LIGHT) {
                        // After setType, LIGHT gets its block data replaced with an explicit level
                        // of 15.
                        data.block.setBlockData(
                                Bukkit.createBlockData("light[level=15]"));
                    }
                }

                // 检查是否完成所有批次
                if (completedBatches.incrementAndGet() == batchesCount) {
                    // Completed on the main thread, so non-async stages chained on this future by
                    // callers also run there.
                    future.complete(basePos);
                }
            }, delay++); // 每批延迟 1 tick 在主线程执行
        }

        return future;
    }

    /**
     * 方块数据辅助类
     */
    private static class BlockData {
        /**
         * Target block handle gathered before placement; the block stays unchanged until its batch
         * runs.
         */
        final Block block;
        final Material material;

        BlockData(Block block, Material material) {
            this.block = block;
            this.material = material;
        }
    }

    /**
     * 准备方块数据（在异步线程运行）
     * 返回一个包含所有待放置方块的列表
     */
    private List<BlockData> prepareBlockData(Location basePos, int arenaSize) {
        // Runs in supplyAsync's pool and only gathers Block handles with their target materials;
        // no block is changed here.
        List<BlockData> list = new ArrayList<>();
        World world = basePos.getWorld();
        int bx = basePos.getBlockX();
        int by = basePos.getBlockY();
        int bz = basePos.getBlockZ();

        // Adds three entries per column, bedrock at the base height, grass one above and light two
        // above, so size n yields 3n² entries, e.g. 12288 for 64.
        for (int dx = 0; dx < arenaSize; dx++) {
            for (int dz = 0; dz < arenaSize; dz++) {
                list.add(new BlockData(world.getBlockAt(bx + dx, by, bz + dz), Material.BEDROCK));
                list.add(new BlockData(world.getBlockAt(bx + dx, by + 1, bz + dz), Material.GRASS_BLOCK));
                list.add(new BlockData(world.getBlockAt(bx + dx, by + 2, bz + dz), Material.LIGHT));
            }
        }

        return list;
    }

    /**
     * 异步预加载竞技场覆盖的所有区块
     */
    private void preloadChunksAsync(World world, Location basePos, int arenaSize) {
        // Floor division maps block coordinates to chunk coordinates; e.g. x 1000 with size 64
        // spans blocks 1000 to 1063, which is chunks 62 to 66.
        int minChunkX = (int) Math.floor(basePos.getX() / 16.0);
        int maxChunkX = (int) Math.floor((basePos.getX() + arenaSize - 1) / 16.0);
        int minChunkZ = (int) Math.floor(basePos.getZ() / 16.0);
        int maxChunkZ = (int) Math.floor((basePos.getZ() + arenaSize - 1) / 16.0);

        // The futures from getChunkAtAsync are not kept, so block placement does not wait for
        // these loads.
        CompletableFuture.runAsync(() -> {
            for (int cx = minChunkX; cx <= maxChunkX; cx++) {
                for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                    world.getChunkAtAsync(cx, cz);
                }
            }
        });
    }

    /**
     * 移除/清理竞技场
     *
     * @param world   目标世界
     * @param basePos 竞技场位置
     */
    public void removeArena(World world, Location basePos) {
        // A null world or base returns at once without changing anything.
        if (world == null || basePos == null)
            return;

        // The size recorded when the arena was generated is used. An arena not recorded since this
        // start takes the "classic" generate config's size; if that config is absent or any
        // exception occurs, arenaSize is kept.
        int size = arenaSize;
        // 尝试获取配置中的大小
        try {
            GameModeConfig.GenerateConfig config = PVPConfig.getInstance().getGenerateConfig("classic");
            if (config != null)
                size = config.getSize();
        } catch (Exception ignored) {
        }
        // The lookup depends on Location equality, which compares world, coordinates, yaw and
        // pitch, so the same base returned by generation should be passed in.
        size = generatedArenas.getOrDefault(basePos, size);

        int bx = basePos.getBlockX();
        int by = basePos.getBlockY();
        int bz = basePos.getBlockZ();

        // dy from 0 to 2 covers the bedrock, grass and light layers placed by prepareBlockData.
        for (int dx = 0; dx < size; dx++) {
            for (int dz = 0; dz < size; dz++) {
                for (int dy = 0; dy <= 2; dy++) {
                    world.getBlockAt(bx + dx, by + dy, bz + dz).setType(Material.AIR);
                }
            }
        }

        // 从记录中移除
        generatedArenas.remove(basePos);
    }

    // ==================== Getters ====================

    public int getArenaSize() {
        return arenaSize;
    }

    public int getMinCoord() {
        return minCoord;
    }

    public int getMaxCoord() {
        return maxCoord;
    }

    /**
     * 获取已生成的竞技场列表（副本）
     */
    public static Set<Location> getGeneratedArenas() {
        // Copies the keys, so callers cannot change the shared map through the returned set.
        return new HashSet<>(generatedArenas.keySet());
    }

    /**
     * 清空已生成的竞技场记录
     */
    public static void clearGeneratedArenas() {
        // After this, removeArena can no longer find recorded sizes and uses the config or
        // instance fallback for every arena.
        generatedArenas.clear();
    }

    /**
     * 获取下一个竞技场 ID
     */
    public int generateArenaId() {
        // The counter belongs to each instance and starts at 0, so the first ID from a new
        // generator is 1.
        return arenaCounter.incrementAndGet();
    }
}
