/*
 * Runs one-on-one duels between two online players, from invitation to cleanup, through a lazily
 * created singleton. A request waits in pendingDuels until it is accepted. Acceptance snapshots
 * both players into playerDataMap and places them either at a configured spawn pair ("tp") or in
 * an arena generated asynchronously. The duel then moves to activeDuels, and both players stay
 * frozen during a countdown that tick() advances. A death ends the duel, while a leave, a failed
 * generation or a shutdown cancels it, and snapshots are restored at once, after respawn, or on
 * the next join through PendingRestoreStorage.
 */
package com.renvovel;

import com.renvovel.arena.ArenaGenerator;
import com.renvovel.config.GameModeConfig;
import com.renvovel.config.GameModeSelector;
import com.renvovel.config.PVPConfig;
import com.renvovel.data.DuelData;
import com.renvovel.data.PendingRestoreStorage;
import com.renvovel.data.PlayerData;
import com.renvovel.equipment.EquipmentManager;
import com.renvovel.util.WorldBorderPacket;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PVPManager {
    
    /**
     * Created by the first getInstance() call; all callers share the maps below through this one
     * object.
     */
    private static PVPManager instance;
    /**
     * Requests keyed by duel id, held from creation until accept or decline removes them; one
     * player can be the target of several at the same time.
     */
    private final Map<UUID, DuelData> pendingDuels = new ConcurrentHashMap<>();
    /**
     * Duels keyed by duel id, from the moment the players are placed until endDuel or a leave
     * removes them; this covers the countdown, and tick() walks only this map.
     */
    private final Map<UUID, DuelData> activeDuels = new ConcurrentHashMap<>();
    /**
     * Each dueller's pre-duel snapshot, written on acceptance and removed when it is restored or
     * handed on; the death and leave handlers use its presence to recognise a dueller.
     */
    private final Map<UUID, PlayerData> playerDataMap = new ConcurrentHashMap<>();
    /**
     * Holds a loser's snapshot between death and respawn, so the restore happens in
     * onPlayerRespawn rather than on a dead player.
     */
    private final Map<UUID, PlayerData> pendingLoserRestore = new ConcurrentHashMap<>();
    /**
     * Null until setPendingRestoreStorage runs; the duel paths check for null, so before that call
     * nothing is persisted and rejoining players get no restore.
     */
    private PendingRestoreStorage pendingRestoreStorage;
    private final ArenaGenerator arenaGenerator;
    
    // 决斗倒计时期间禁止移动的玩家集合
    private final Set<UUID> frozenPlayers = new HashSet<>();
    // 玩家冻结时的位置
    private final Map<UUID, Location> frozenPositions = new ConcurrentHashMap<>();
    
    private PVPManager() {
        this.arenaGenerator = new ArenaGenerator();
    }
    
    public static PVPManager getInstance() {
        if (instance == null) {
            instance = new PVPManager();
        }
        return instance;
    }
    
    /**
     * Should run before any duel starts, so that snapshots and arena positions can be persisted.
     * Each arena position still recorded from an earlier run is removed from the world here and
     * then dropped from the record. One example is an arena left behind by forceEndAllDuels, which
     * stores snapshots but removes no arenas.
     */
    public void setPendingRestoreStorage(File dataFolder) {
        this.pendingRestoreStorage = PendingRestoreStorage.get(dataFolder);
        // 清理上次停服时仍留在世界中的竞技场
        for (Location arenaPos : pendingRestoreStorage.getGeneratedArenas()) {
            // Uses the world held in the recorded Location, so each arena is removed from the
            // world it was built in.
            arenaGenerator.removeArena(arenaPos.getWorld(), arenaPos);
            pendingRestoreStorage.removeArena(arenaPos);
        }
    }
    
    public PendingRestoreStorage getPendingRestoreStorage() {
        return pendingRestoreStorage;
    }
    
    public ArenaGenerator getArenaGenerator() {
        return arenaGenerator;
    }
    
    /**
     * Each call gets a fresh random id, so repeated requests between the same pair become separate
     * entries; hasPendingDuelBetween lets callers check for an existing one first.
     */
    public void createDuelRequest(Player challenger, Player target, String gameMode) {
        UUID duelId = UUID.randomUUID();
        createDuel(challenger, target, duelId, gameMode);
        
        // 使用GameModeSelector显示决斗邀请
        GameModeSelector.showDuelInvitation(challenger, target, gameMode);
    }
    
    /**
     * 显示游戏模式选择界面
     */
    public void showGameModeSelection(Player challenger, Player target) {
        GameModeSelector.showGameModeSelection(challenger, target);
    }
    
    /**
     * 创建待处理的决斗请求
     */
    public void createDuel(Player challenger, Player target, UUID duelId, String gameMode) {
        DuelData duelData = new DuelData(duelId, challenger.getUniqueId(), target.getUniqueId(), gameMode);
        pendingDuels.put(duelId, duelData);
    }
    
    /**
     * Returns the first request whose target is this player, or null. ConcurrentHashMap iteration
     * order is unspecified, so when there are several incoming requests, which one comes back is
     * not fixed.
     */
    public UUID getPendingDuelForPlayer(Player player) {
        for (Map.Entry<UUID, DuelData> entry : pendingDuels.entrySet()) {
            if (entry.getValue().getTargetId().equals(player.getUniqueId())) {
                return entry.getKey();
            }
        }
        return null;
    }
    
    /**
     * 检查两个玩家之间是否已有待处理的决斗请求
     */
    public boolean hasPendingDuelBetween(Player challenger, Player target) {
        // Direction matters: a request sent the other way, from target to challenger, does not
        // count.
        for (DuelData data : pendingDuels.values()) {
            if (data.getChallengerId().equals(challenger.getUniqueId()) 
                && data.getTargetId().equals(target.getUniqueId())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 获取target收到的指定挑战者的决斗（可按游戏模式筛选）
     */
    public UUID getPendingDuelForPlayerWithChallenger(Player target, UUID challengerId, String gameMode) {
        for (Map.Entry<UUID, DuelData> entry : pendingDuels.entrySet()) {
            DuelData data = entry.getValue();
            // A null gameMode matches any mode, so a challenger's request can be found without
            // knowing which mode was picked.
            if (data.getTargetId().equals(target.getUniqueId()) 
                && data.getChallengerId().equals(challengerId)
                && (gameMode == null || data.getGameMode().equals(gameMode))) {
                return entry.getKey();
            }
        }
        return null;
    }
    
    /**
     * 检查游戏模式是否有可用的传送点
     * @param gameModeId 游戏模式ID
     * @return 如果有可用传送点返回true
     */
    public boolean hasAvailableSpawnPoint(String gameModeId) {
        // An unknown mode id reports no spawn point, so no duel can be requested for it.
        GameModeConfig config = PVPConfig.getInstance().getGameModeConfig(gameModeId);
        if (config == null) {
            return false;
        }
        
        // 如果是生成模式，总是可以发起决斗
        if (!"tp".equals(config.getArenaMode())) {
            // Any arena-mode other than exactly "tp", null included, means generation, which has
            // no slot limit in this class.
            return true;
        }
        
        // 检查TP传送点是否有可用的
        int spawnIndex = config.allocateSpawnPoint();
        if (spawnIndex >= 0) {
            // 释放这个传送点（因为这是检查，不是实际分配）
            config.releaseSpawnPoint(spawnIndex);
            return true;
        }
        return false;
    }
    
    private void sendDuelInvitation(Player challenger, Player target, String gameMode, UUID duelId) {
        String acceptCommand = "/duel accept " + duelId;
        String declineCommand = "/duel decline " + duelId;
        
        target.sendMessage("");
        target.sendMessage(ChatColor.YELLOW + challenger.getName() + ChatColor.GOLD + " 向你发起了 " + ChatColor.RED + gameMode + ChatColor.GOLD + " 挑战！");
        target.sendMessage("");
        target.sendMessage(ChatColor.GREEN + "[接受] " + ChatColor.GRAY + "(点击或输入 " + acceptCommand + ")");
        target.sendMessage(ChatColor.RED + "[拒绝] " + ChatColor.GRAY + "(点击或输入 " + declineCommand + ")");
        target.sendMessage("");
    }
    
    /**
     * The request is removed first, so a second accept of the same id, or an accept after a
     * decline, gets the expired message. The request is gone even when the method returns early
     * for an offline player or a full TP pool, so the players then need a new request.
     */
    public void acceptDuel(Player player, UUID duelId) {
        DuelData duelData = pendingDuels.remove(duelId);
        if (duelData == null) {
            player.sendMessage(ChatColor.RED + "决斗邀请已过期");
            return;
        }
        
        Player challenger = Bukkit.getPlayer(duelData.getChallengerId());
        Player target = Bukkit.getPlayer(duelData.getTargetId());
        
        if (challenger == null || target == null) {
            player.sendMessage(ChatColor.RED + "挑战者已离线");
            return;
        }
        
        // 如果是TP模式，预先分配传送点
        GameModeConfig config = PVPConfig.getInstance().getGameModeConfig(duelData.getGameMode());
        if (config != null && "tp".equals(config.getArenaMode())) {
            // The slot is stored on the DuelData and stays reserved for the whole duel.
            // startDuelTP reads it, and endDuel or handlePlayerLeave give it back.
            int spawnIndex = config.allocateSpawnPoint();
            if (spawnIndex < 0) {
                // 所有传送点都已使用
                challenger.sendMessage(ChatColor.RED + "该玩法的场地已满，请稍后再试！");
                target.sendMessage(ChatColor.RED + "该玩法的场地已满，无法开始决斗！");
                return;
            }
            duelData.setSpawnIndex(spawnIndex);
        }
        
        // The snapshot is taken before any change to game mode, inventory or position, so
        // restorePlayerData can return the challenger to this state. The duel id links the
        // snapshot to its DuelData for the death and leave handlers.
        PlayerData data1 = new PlayerData();
        data1.setUuid(challenger.getUniqueId());
        data1.setOriginalPos(challenger.getLocation());
        data1.setOriginalGameMode(challenger.getGameMode());
        data1.setInventory(new ArrayList<>(Arrays.asList(challenger.getInventory().getContents())));
        data1.setArmor(new ArrayList<>(Arrays.asList(challenger.getInventory().getArmorContents())));
        data1.setOffhand(challenger.getInventory().getItemInOffHand());
        data1.setHealth(challenger.getHealth());
        data1.setFoodLevel(challenger.getFoodLevel());
        data1.setSaturation(challenger.getSaturation());
        data1.setDuelId(duelData.getDuelId());
        data1.setServer(Bukkit.getServer());
        playerDataMap.put(challenger.getUniqueId(), data1);
        
        // The target gets the same snapshot. Both snapshots must exist before startDuel, because
        // arena placement looks them up to record each arena teleport position.
        PlayerData data2 = new PlayerData();
        data2.setUuid(target.getUniqueId());
        data2.setOriginalPos(target.getLocation());
        data2.setOriginalGameMode(target.getGameMode());
        data2.setInventory(new ArrayList<>(Arrays.asList(target.getInventory().getContents())));
        data2.setArmor(new ArrayList<>(Arrays.asList(target.getInventory().getArmorContents())));
        data2.setOffhand(target.getInventory().getItemInOffHand());
        data2.setHealth(target.getHealth());
        data2.setFoodLevel(target.getFoodLevel());
        data2.setSaturation(target.getSaturation());
        data2.setDuelId(duelData.getDuelId());
        data2.setServer(Bukkit.getServer());
        playerDataMap.put(target.getUniqueId(), data2);
        
        target.sendMessage(ChatColor.GREEN + "【决斗】你已接受挑战！");
        challenger.sendMessage(ChatColor.YELLOW + "⚔ " + target.getName() + " " + ChatColor.GREEN + "【决斗】对方已接受你的挑战！");
        
        // 显示"装备中"标题和音效
        showGeneratingTitle(challenger, target);
        playAcceptSound(challenger, target);
        
        // Spectator mode holds both players while the arena is prepared; for generated arenas that
        // finishes later in a future callback. startDuelTP or that callback then switches them to
        // the mode's configured game mode.
        challenger.setGameMode(GameMode.SPECTATOR);
        target.setGameMode(GameMode.SPECTATOR);
        
        startDuel(challenger, target, duelData);
    }
    
    /**
     * Declining an id that is unknown or already removed still shows the decliner the refusal
     * message; the challenger is told only when the request exists and they are online.
     */
    public void declineDuel(Player player, UUID duelId) {
        DuelData duelData = pendingDuels.remove(duelId);
        if (duelData != null) {
            Player challenger = Bukkit.getPlayer(duelData.getChallengerId());
            if (challenger != null) {
                challenger.sendMessage(ChatColor.RED + "✘ " + player.getName() + " 拒绝了你的挑战");
            }
        }
        player.sendMessage(ChatColor.RED + "✘ 你拒绝了决斗邀请");
    }
    
    /**
     * Only a known config whose arena-mode is exactly "tp" teleports to preset spawns. A missing
     * config falls back to generation with built-in defaults.
     */
    private void startDuel(Player player1, Player player2, DuelData duelData) {
        GameModeConfig config = PVPConfig.getInstance().getGameModeConfig(duelData.getGameMode());
        
        // 根据arena-mode选择模式
        if (config != null && "tp".equals(config.getArenaMode())) {
            // TP模式：传送到预设场地
            startDuelTP(player1, player2, duelData, config);
        } else {
            // 生成模式（默认）
            startDuelGenerate(player1, player2, duelData);
        }
    }
    
    /**
     * 传送模式启动决斗
     */
    private void startDuelTP(Player player1, Player player2, DuelData duelData, GameModeConfig config) {
        // Both players are placed in player1's world, because the configured spawn coordinates
        // carry no world.
        World world = player1.getWorld();
        GameModeConfig.TPConfig tpConfig = config.getTpConfig();
        
        if (tpConfig == null || tpConfig.getSpawnPoints() == null || tpConfig.getSpawnPoints().isEmpty()) {
            player1.sendMessage(ChatColor.RED + "传送点配置错误");
            player2.sendMessage(ChatColor.RED + "传送点配置错误");
            return;
        }
        
        // 使用已分配的传送点索引
        int spawnIndex = duelData.getSpawnIndex();
        if (spawnIndex < 0 || spawnIndex >= tpConfig.getSpawnPoints().size()) {
            player1.sendMessage(ChatColor.RED + "传送点索引错误");
            player2.sendMessage(ChatColor.RED + "传送点索引错误");
            return;
        }
        
        // Each spawn entry is a map with "player1" and "player2" sub-maps holding x, y, z, yaw and
        // pitch. Casting through Number accepts whole and decimal config values. Below, 0.5 is
        // added to x and z to stand the player in the middle of the block, so x 10 becomes 10.5; y
        // is used as configured.
        Map<String, Object> selectedSpawn = tpConfig.getSpawnPoints().get(spawnIndex);
        
        // 提取player1和player2的位置
        Map<String, Object> pos1Data = (Map<String, Object>) selectedSpawn.get("player1");
        Map<String, Object> pos2Data = (Map<String, Object>) selectedSpawn.get("player2");
        
        // 构建Location对象
        double x1 = ((Number) pos1Data.get("x")).doubleValue();
        double y1 = ((Number) pos1Data.get("y")).doubleValue();
        double z1 = ((Number) pos1Data.get("z")).doubleValue();
        float yaw1 = ((Number) pos1Data.get("yaw")).floatValue();
        float pitch1 = ((Number) pos1Data.get("pitch")).floatValue();
        
        double x2 = ((Number) pos2Data.get("x")).doubleValue();
        double y2 = ((Number) pos2Data.get("y")).doubleValue();
        double z2 = ((Number) pos2Data.get("z")).doubleValue();
        float yaw2 = ((Number) pos2Data.get("yaw")).floatValue();
        float pitch2 = ((Number) pos2Data.get("pitch")).floatValue();
        
        // 传送到方块中心
        Location pos1 = new Location(world, x1 + 0.5, y1, z1 + 0.5, yaw1, pitch1);
        Location pos2 = new Location(world, x2 + 0.5, y2, z2 + 0.5, yaw2, pitch2);
        
        // 保存位置
        PlayerData data1 = playerDataMap.get(player1.getUniqueId());
        PlayerData data2 = playerDataMap.get(player2.getUniqueId());
        // The arena position is kept on the snapshot beside the original position, which is where
        // restorePlayerData later sends the player.
        if (data1 != null) data1.setArenaTeleportPos(pos1);
        if (data2 != null) data2.setArenaTeleportPos(pos2);
        
        // 设置游戏模式
        player1.setGameMode(config.getBukkitGameMode());
        player2.setGameMode(config.getBukkitGameMode());
        
        // 记录场地位置
        duelData.setArenaPos(pos1);
        activeDuels.put(duelData.getDuelId(), duelData);
        
        // 传送玩家
        player1.teleport(pos1);
        player2.teleport(pos2);
        
        // 设置WorldBorder
        if (config.hasWorldBorder()) {
            // In tp mode a border is sent only when the mode configures one; generate mode sets
            // one sized to the arena.
            GameModeConfig.WorldBorderConfig wbConfig = config.getWorldBorder();
            setWorldBorder(player1, wbConfig.getCenterX(), wbConfig.getCenterZ(), wbConfig.getSize());
            setWorldBorder(player2, wbConfig.getCenterX(), wbConfig.getCenterZ(), wbConfig.getSize());
        }
        
        // 给予夜视效果
        if (config.isGiveNightVision()) {
            // Integer.MAX_VALUE ticks keeps night vision on for the whole duel, amplifier 0 is
            // level I, and the two false flags turn off the ambient look and particles.
            // restorePlayerData removes the effect afterwards.
            player1.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false));
            player2.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false));
        }
        
        // 分发装备
        EquipmentManager.giveEquipment(player1, duelData.getGameMode());
        EquipmentManager.giveEquipment(player2, duelData.getGameMode());
        
        // 刷新血量和饱食度
        if (config.isRefillHealthAndHunger()) {
            // Food level 20 is a full hunger bar and saturation is set to 5.0. getMaxHealth uses
            // each player's own maximum rather than a fixed 20.
            player1.setHealth(player1.getMaxHealth());
            player1.setFoodLevel(20);
            player1.setSaturation(5.0f);
            player2.setHealth(player2.getMaxHealth());
            player2.setFoodLevel(20);
            player2.setSaturation(5.0f);
        }
        
        // 开始倒计时
        freezePlayer(player1);
        freezePlayer(player2);
        // Freezing happens after the teleport, so the stored anchor is the arena spawn. Seconds
        // become ticks at 20 per second, with a floor of 1: a configured 0 gives a countdown of 1,
        // which the next tick() turns to 0, starting the duel at once.
        int countdownTicks = Math.max(1, config.getCountdownSeconds() * 20);
        duelData.setCountdown(countdownTicks);
        
        pendingDuels.remove(duelData.getDuelId());
    }
    
    /**
     * 生成模式启动决斗
     */
    private void startDuelGenerate(Player player1, Player player2, DuelData duelData) {
        // The arena is built off the main thread. The callback returns to the server thread with
        // runTask because the player and world calls below must run there.
        World world = player1.getWorld();
        
        arenaGenerator.generateArenaAsync(world, duelData.getGameMode()).whenComplete((arenaPos, error) -> {
            Bukkit.getScheduler().runTask(RenvoVel.getInstance(), () -> {
                // If the duel was cancelled meanwhile, the freshly built arena is removed and the
                // players are not touched.
                if (duelData.isCancelled()) {
                    arenaGenerator.removeArena(world, arenaPos);
                    return;
                }
                
                // Players are looked up again by UUID, because either one may have left during
                // generation. A failed generation cancels the duel the same way.
                Player onlinePlayer1 = Bukkit.getPlayer(player1.getUniqueId());
                Player onlinePlayer2 = Bukkit.getPlayer(player2.getUniqueId());
                // One message covers both causes, and a generation error takes priority, so if
                // generation fails and a player has also left, the remaining player is told that
                // generation failed.
                String cancelReason = error != null ? "【决斗】场地生成失败，决斗取消" : "【决斗】对手已离线，决斗取消";
                
                if (error != null || onlinePlayer1 == null || onlinePlayer2 == null) {
                    // The arena is removed before it is ever recorded in pendingRestoreStorage, so
                    // a failed start leaves no record. Each player still online gets their
                    // snapshot back and is teleported to the original position.
                    arenaGenerator.removeArena(world, arenaPos);
                    if (onlinePlayer1 != null) {
                        PlayerData data = playerDataMap.remove(onlinePlayer1.getUniqueId());
                        restorePlayerData(onlinePlayer1, data, true);
                        onlinePlayer1.sendMessage(ChatColor.RED + cancelReason);
                    }
                    if (onlinePlayer2 != null) {
                        PlayerData data = playerDataMap.remove(onlinePlayer2.getUniqueId());
                        restorePlayerData(onlinePlayer2, data, true);
                        onlinePlayer2.sendMessage(ChatColor.RED + cancelReason);
                    }
                    activeDuels.remove(duelData.getDuelId());
                    return;
                }
                
                // The arena is recorded before the players enter it, so setPendingRestoreStorage
                // can remove it at the next startup if the server stops mid-duel.
                if (pendingRestoreStorage != null) {
                    pendingRestoreStorage.addArena(arenaPos);
                }
                
                GameModeConfig config = PVPConfig.getInstance().getGameModeConfig(duelData.getGameMode());
                // 64 is the fallback edge length when the mode or its generate settings are
                // missing.
                int arenaSize = 64;
                if (config != null && config.getGenerateConfig() != null) {
                    arenaSize = config.getGenerateConfig().getSize();
                }
                
                // The players stand a quarter and three quarters of the way along x, on the middle
                // z line, two blocks above the base. For example, with size 64 and base x 1000: x1
                // = 1016, x2 = 1048, z = base z + 32.
                int x1 = arenaPos.getBlockX() + arenaSize / 4;
                int x2 = arenaPos.getBlockX() + arenaSize * 3 / 4;
                int z = arenaPos.getBlockZ() + arenaSize / 2;
                int y = arenaPos.getBlockY() + 2;
                
                Location pos1 = new Location(world, x1 + 0.5, y, z + 0.5);
                Location pos2 = new Location(world, x2 + 0.5, y, z + 0.5);
                
                // -atan2(dx, dz) converts the offset to Minecraft yaw, where 0 faces +z. With dx =
                // 32 and dz = 0, player1 gets -90 (facing +x) and player2 gets 90 (facing -x), so
                // the two face each other.
                float yaw1to2 = (float) -Math.toDegrees(Math.atan2(pos2.getX() - pos1.getX(), pos2.getZ() - pos1.getZ()));
                float yaw2to1 = (float) -Math.toDegrees(Math.atan2(pos1.getX() - pos2.getX(), pos1.getZ() - pos2.getZ()));
                pos1.setYaw(yaw1to2);
                pos2.setYaw(yaw2to1);
                
                PlayerData data1 = playerDataMap.get(onlinePlayer1.getUniqueId());
                PlayerData data2 = playerDataMap.get(onlinePlayer2.getUniqueId());
                if (data1 != null) data1.setArenaTeleportPos(pos1);
                if (data2 != null) data2.setArenaTeleportPos(pos2);
                
                // 设置游戏模式
                onlinePlayer1.setGameMode(config != null ? config.getBukkitGameMode() : GameMode.ADVENTURE);
                onlinePlayer2.setGameMode(config != null ? config.getBukkitGameMode() : GameMode.ADVENTURE);
                
                duelData.setArenaPos(arenaPos);
                activeDuels.put(duelData.getDuelId(), duelData);
                
                onlinePlayer1.teleport(pos1);
                onlinePlayer2.teleport(pos2);
                
                // The border is centred on the arena and as wide as it: with base x 1000 and size
                // 64, centre x is 1032 and size is 64.
                setWorldBorder(onlinePlayer1, arenaPos.getBlockX() + arenaSize / 2, arenaPos.getBlockZ() + arenaSize / 2, arenaSize);
                setWorldBorder(onlinePlayer2, arenaPos.getBlockX() + arenaSize / 2, arenaPos.getBlockZ() + arenaSize / 2, arenaSize);
                
                // Without a config, night vision is given by default; in tp mode only the config
                // decides.
                if (config == null || config.isGiveNightVision()) {
                    onlinePlayer1.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false));
                    onlinePlayer2.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false));
                }
                
                EquipmentManager.giveEquipment(onlinePlayer1, duelData.getGameMode());
                EquipmentManager.giveEquipment(onlinePlayer2, duelData.getGameMode());
                
                // 刷新血量和饱食度（根据配置）
                if (config != null && config.isRefillHealthAndHunger()) {
                    onlinePlayer1.setHealth(onlinePlayer1.getMaxHealth());
                    onlinePlayer1.setFoodLevel(20);
                    onlinePlayer1.setSaturation(5.0f);
                    onlinePlayer2.setHealth(onlinePlayer2.getMaxHealth());
                    onlinePlayer2.setFoodLevel(20);
                    onlinePlayer2.setSaturation(5.0f);
                }
                
                freezePlayer(onlinePlayer1);
                freezePlayer(onlinePlayer2);
                // Without a config the countdown is 100 ticks, which is five seconds.
                int countdownTicks = config != null ? Math.max(1, config.getCountdownSeconds() * 20) : 100;
                duelData.setCountdown(countdownTicks);
                
                pendingDuels.remove(duelData.getDuelId());
            });
        });
    }
    
    /**
     * 显示"场地装备中"标题
     */
    private void showGeneratingTitle(Player player1, Player player2) {
        // Title timing is in ticks: 10 fade-in, 60 stay, 10 fade-out, about half a second, three
        // seconds and half a second.
        player1.sendTitle(ChatColor.GOLD + "对方接受了你的挑战", ChatColor.GRAY + "对战场地正在装备中...", 10, 60, 10);
        player2.sendTitle(ChatColor.GOLD + "对方接受了你的挑战", ChatColor.GRAY + "对战场地正在装备中...", 10, 60, 10);
    }
    
    /**
     * 播放接受挑战音效
     */
    private void playAcceptSound(Player player1, Player player2) {
        // 使用升级音效作为接受挑战的提示音
        player1.playSound(player1.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
        player2.playSound(player2.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
    }
    
    /**
     * Records the current location as the anchor; isPlayerFrozen and getFrozenPosition expose the
     * set and the anchor to callers.
     */
    private void freezePlayer(Player player) {
        frozenPlayers.add(player.getUniqueId());
        frozenPositions.put(player.getUniqueId(), player.getLocation());
    }
    
    /**
     * Removes both entries together, so the set and the anchor map stay in step.
     */
    private void unfreezePlayer(Player player) {
        frozenPlayers.remove(player.getUniqueId());
        frozenPositions.remove(player.getUniqueId());
    }
    
    /**
     * 更新冻结玩家的位置
     */
    public void updateFrozenPosition(Player player) {
        frozenPositions.put(player.getUniqueId(), player.getLocation());
    }
    
    /**
     * 检查玩家是否被冻结
     */
    public boolean isPlayerFrozen(Player player) {
        return frozenPlayers.contains(player.getUniqueId());
    }
    
    /**
     * 获取冻结玩家的位置
     */
    public Location getFrozenPosition(UUID playerId) {
        return frozenPositions.get(playerId);
    }
    
    private void setWorldBorder(Player player, int centerX, int centerZ, int size) {
        WorldBorderPacket.setBorder(player, centerX, centerZ, size);
    }
    
    /**
     * Does nothing for a player with no snapshot, since that player is not in any duel this class
     * knows.
     */
    public void handlePlayerLeave(Player player) {
        PlayerData data = playerDataMap.get(player.getUniqueId());
        if (data == null) return;
        
        // Active duels are checked first, then pending ones, both by the snapshot's duel id.
        DuelData duelData = activeDuels.get(data.getDuelId());
        if (duelData == null) {
            duelData = pendingDuels.get(data.getDuelId());
        }
        
        // Between acceptance and the generation callback, the duel sits in neither map. In that
        // window the leaving player is restored directly, and the callback later finds them
        // offline and cancels the duel for the other player.
        if (duelData == null) {
            playerDataMap.remove(player.getUniqueId());
            restorePlayerData(player, data, true);
            return;
        }
        
        // Sets the cancelled flag that the generation callback checks before placing players.
        duelData.setCancelled(true);
        
        // 通知对手并恢复其数据
        Player opponent = null;
        // The challenger counts as player 1, so the opponent is whichever side did not leave.
        boolean isPlayer1 = duelData.getChallengerId().equals(player.getUniqueId());
        if (isPlayer1) {
            opponent = duelData.getPlayer2(Bukkit.getServer());
        } else {
            opponent = duelData.getPlayer1(Bukkit.getServer());
        }
        
        PlayerData opponentData = playerDataMap.get(opponent != null ? opponent.getUniqueId() : null);
        
        // The opponent's border is reset, and the opponent gets their snapshot back and returns to
        // their original position.
        if (opponent != null) {
            opponent.sendMessage(ChatColor.RED + "【决斗】对手已离线，决斗取消");
            resetWorldBorder(opponent);
            playerDataMap.remove(opponent.getUniqueId());
            restorePlayerData(opponent, opponentData, true);
        }
        
        // 释放TP场地传送点
        int spawnIndex = duelData.getSpawnIndex();
        // Gives the TP slot back to the pool so another duel of this mode can use it.
        if (spawnIndex >= 0) {
            GameModeConfig config = PVPConfig.getInstance().getGameModeConfig(duelData.getGameMode());
            if (config != null) {
                config.releaseSpawnPoint(spawnIndex);
            }
        }
        
        // The arena is removed straight away, and its record is dropped so the next startup does
        // not try to remove it again.
        if (duelData.getArenaPos() != null) {
            // 立即移除场地方块
            arenaGenerator.removeArena(duelData.getArenaPos().getWorld(), duelData.getArenaPos());
            if (pendingRestoreStorage != null) {
                pendingRestoreStorage.removeArena(duelData.getArenaPos());
            }
        }
        
        // Both maps are cleared because the duel could have been in either one.
        activeDuels.remove(duelData.getDuelId());
        pendingDuels.remove(duelData.getDuelId());
        playerDataMap.remove(player.getUniqueId());
        
        // The leaving player cannot be restored while offline, so the snapshot is persisted for
        // handlePlayerJoin to apply on their return.
        if (pendingRestoreStorage != null) {
            pendingRestoreStorage.put(player.getUniqueId(), data);
        }
    }
    
    /**
     * Each persisted snapshot is consumed once, because remove both fetches it and deletes it from
     * storage.
     */
    public void handlePlayerJoin(Player player) {
        if (pendingRestoreStorage == null) return;
        
        PlayerData data = pendingRestoreStorage.remove(player.getUniqueId());
        if (data != null) {
            // The current server is set on the snapshot again before restoring it.
            data.setServer(Bukkit.getServer());
            restorePlayerData(player, data, true);
            player.sendMessage(ChatColor.GREEN + "你的决斗数据已恢复");
        }
    }
    
    /**
     * Meant for shutdown. Live players are not restored here; their snapshots go to persistent
     * storage and are applied when they next join.
     */
    public void forceEndAllDuels(Server server) {
        if (activeDuels.isEmpty()) return;
        
        // Iterates over a copy of the keys, so removing entries inside the loop does not affect
        // iteration.
        List<UUID> duelIds = new ArrayList<>(activeDuels.keySet());
        
        for (UUID duelId : duelIds) {
            DuelData duelData = activeDuels.remove(duelId);
            if (duelData == null) continue;
            
            // 从UUID直接获取PlayerData（不依赖server参数）
            UUID challengerId = duelData.getChallengerId();
            UUID targetId = duelData.getTargetId();
            
            // 数据存入待恢复存储，玩家重新上线时恢复
            PlayerData data1 = playerDataMap.remove(challengerId);
            // Without storage the snapshot is dropped, because it has already been removed from
            // playerDataMap.
            if (data1 != null && pendingRestoreStorage != null) {
                pendingRestoreStorage.put(challengerId, data1);
            }
            
            PlayerData data2 = playerDataMap.remove(targetId);
            if (data2 != null && pendingRestoreStorage != null) {
                pendingRestoreStorage.put(targetId, data2);
            }
        }
    }
    
    private void resetWorldBorder(Player player) {
        WorldBorderPacket.resetBorder(player);
    }
    
    /**
     * Only active duels count, so a player whose request is pending, or whose arena is still
     * generating, is reported as not in a duel.
     */
    public boolean isPlayerInDuel(Player player) {
        UUID playerId = player.getUniqueId();
        for (DuelData duelData : activeDuels.values()) {
            if (duelData.getChallengerId().equals(playerId) || duelData.getTargetId().equals(playerId)) {
                return true;
            }
        }
        return false;
    }
    
    public int getActiveDuelsCount() {
        return activeDuels.size();
    }
    
    /**
     * Advances each unstarted countdown by one per call; the arithmetic assumes one call per game
     * tick, 20 per second. Time stops while either player is offline. Trace for 100 ticks: titles
     * "4", "3", "2" and "1" appear when the counter reaches 80, 60, 40 and 20. After "1" it is set
     * to 10, and when it reaches 0 the duel starts.
     */
    public void tick() {
        for (DuelData duelData : activeDuels.values()) {
            if (duelData.isStarted()) {
                // 决斗已开始
            } else {
                int countdown = duelData.getCountdown();
                if (countdown > 0) {
                    Player player1 = duelData.getPlayer1(Bukkit.getServer());
                    Player player2 = duelData.getPlayer2(Bukkit.getServer());
                    
                    if (player1 != null && player2 != null) {
                        duelData.setCountdown(countdown - 1);
                        // Both values use the decremented counter, so "seconds" is the whole
                        // seconds left; for example, 60 gives 3 seconds and remainder 0.
                        int seconds = (countdown - 1) / 20;
                        int ticksInSecond = (countdown - 1) % 20;
                        
                        // Reaching 0 starts the fight: both players are unfrozen and the duel is
                        // marked started, which stops further countdown work for it.
                        if (seconds == 0 && ticksInSecond == 0) {
                            // 显示"战斗开始"titles
                            showBattleStartTitle(player1, player2);
                            unfreezePlayer(player1);
                            unfreezePlayer(player2);
                            duelData.setStarted(true);
                        } else if (ticksInSecond == 0 && seconds >= 1) {
                            showCountdownTitle(player1, player2, seconds);
                            if (seconds == 1) {
                                // Replacing 20 with 10 makes the gap between the "1" title and the
                                // start 10 ticks.
                                duelData.setCountdown(10);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Colours are chosen only for 1 to 5 seconds; longer countdowns show white numbers.
     */
    private void showCountdownTitle(Player player1, Player player2, int seconds) {
        ChatColor color;
        switch (seconds) {
            case 5: color = ChatColor.YELLOW; break;
            case 4: color = ChatColor.GOLD; break;
            case 3: color = ChatColor.RED; break;
            case 2: color = ChatColor.DARK_RED; break;
            case 1: color = ChatColor.AQUA; break;
            default: color = ChatColor.WHITE; break;
        }
        
        // The title stays on screen for seconds * 20 ticks with no fade.
        player1.sendTitle(color + String.valueOf(seconds), ChatColor.GRAY + "决斗即将开始...", 0, seconds * 20, 0);
        player2.sendTitle(color + String.valueOf(seconds), ChatColor.GRAY + "决斗即将开始...", 0, seconds * 20, 0);
        
        playCountdownSound(player1, player2, seconds);
    }
    
    private void showBattleStartTitle(Player player1, Player player2) {
        player1.sendTitle(ChatColor.RED + "战斗开始", ChatColor.YELLOW + "公平竞技，输赢无悔！", 0, 40, 10);
        player2.sendTitle(ChatColor.RED + "战斗开始", ChatColor.YELLOW + "公平竞技，输赢无悔！", 0, 40, 10);
        
        playBattleStartSound(player1, player2);
    }
    
    private void playBattleStartSound(Player player1, Player player2) {
        player1.playSound(player1.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 1.0f, 2.0f);
        player2.playSound(player2.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 1.0f, 2.0f);
    }
    
    private void playCountdownSound(Player player1, Player player2, int seconds) {
        // Pitch rises with the seconds left: 4 gives 1.8 and 1 gives 1.2.
        float pitch = 1.0f + seconds * 0.2f;
        player1.playSound(player1.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, pitch);
        player2.playSound(player2.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, pitch);
    }
    
    /**
     * Acts only on a player whose snapshot points at an active duel, so deaths outside duels or
     * during generation are ignored.
     */
    public void onPlayerDeath(Player player) {
        PlayerData data = playerDataMap.get(player.getUniqueId());
        if (data == null) return;
        
        DuelData duelData = activeDuels.get(data.getDuelId());
        if (duelData == null) return;
        
        endDuel(duelData, player, false);
    }
    
    /**
     * Only a loser parked by endDuel has an entry here, and it is removed as it is read, so later
     * respawns do nothing.
     */
    public void onPlayerRespawn(Player player) {
        PlayerData data = pendingLoserRestore.remove(player.getUniqueId());
        if (data == null) return;
        
        resetWorldBorder(player);
        restorePlayerData(player, data, true);
    }
    
    /**
     * Results and restores need both players online. Releasing the TP slot and removing the duel
     * happen either way; the arena is removed only when player 1 is online.
     */
    private void endDuel(DuelData duelData, Player loser, boolean immediateRestore) {
        Player player1 = duelData.getPlayer1(Bukkit.getServer());
        Player player2 = duelData.getPlayer2(Bukkit.getServer());
        
        if (player1 != null && player2 != null) {
            // Whichever side is not the loser wins, compared by UUID.
            Player winner = loser.getUniqueId().equals(player1.getUniqueId()) ? player2 : player1;
            
            resetWorldBorder(player1);
            resetWorldBorder(player2);
            
            // With immediateRestore both snapshots are applied now. The death path passes false,
            // which restores the winner now and parks the loser's snapshot until respawn.
            if (immediateRestore) {
                PlayerData data1 = playerDataMap.remove(player1.getUniqueId());
                restorePlayerData(player1, data1, true);
                
                PlayerData data2 = playerDataMap.remove(player2.getUniqueId());
                restorePlayerData(player2, data2, true);
            } else {
                // 先解冻双方玩家
                unfreezePlayer(player1);
                unfreezePlayer(player2);
                
                // 胜者：立即恢复数据
                PlayerData winnerData = playerDataMap.remove(winner.getUniqueId());
                restorePlayerData(winner, winnerData, true);
                
                // 败者：暂存数据，等待重生后恢复
                PlayerData loserData = playerDataMap.remove(loser.getUniqueId());
                // A loser with no snapshot is not parked, so their respawn restores nothing.
                if (loserData != null) {
                    pendingLoserRestore.put(loser.getUniqueId(), loserData);
                }
            }
            
            // 向双方发送决斗结果
            player1.sendMessage("");
            player1.sendMessage(ChatColor.YELLOW + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            player1.sendMessage("");
            player1.sendMessage(ChatColor.RED + "⚔ 决斗结束 ⚔");
            player1.sendMessage("");
            player1.sendMessage(ChatColor.GOLD + "胜者：" + ChatColor.GREEN + winner.getName());
            player1.sendMessage(ChatColor.RED + "败者：" + ChatColor.GOLD + loser.getName());
            player1.sendMessage("");
            player1.sendMessage(ChatColor.YELLOW + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            
            player2.sendMessage("");
            player2.sendMessage(ChatColor.YELLOW + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            player2.sendMessage("");
            player2.sendMessage(ChatColor.RED + "⚔ 决斗结束 ⚔");
            player2.sendMessage("");
            player2.sendMessage(ChatColor.GOLD + "胜者：" + ChatColor.GREEN + winner.getName());
            player2.sendMessage(ChatColor.RED + "败者：" + ChatColor.GOLD + loser.getName());
            player2.sendMessage("");
            player2.sendMessage(ChatColor.YELLOW + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            
            // Each sound is played only to its own player, at that player's location.
            winner.playSound(winner.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.5f);
            loser.playSound(loser.getLocation(), Sound.ENTITY_PLAYER_HURT, 1.0f, 0.7f);
        }
        
        // 释放TP场地传送点（如果使用TP模式）
        int spawnIndex = duelData.getSpawnIndex();
        // The slot is released even if a player is offline, so the pool does not shrink.
        if (spawnIndex >= 0) {
            GameModeConfig config = PVPConfig.getInstance().getGameModeConfig(duelData.getGameMode());
            if (config != null) {
                config.releaseSpawnPoint(spawnIndex);
            }
        }
        
        activeDuels.remove(duelData.getDuelId());
        
        // The world comes from player1, so the arena is left in place when player1 is offline.
        if (duelData.getArenaPos() != null && player1 != null) {
            arenaGenerator.removeArena(player1.getWorld(), duelData.getArenaPos());
            if (pendingRestoreStorage != null) {
                pendingRestoreStorage.removeArena(duelData.getArenaPos());
            }
        }
    }
    
    /**
     * A null snapshot returns at once, leaving the player as they are, still frozen if they were.
     */
    private void restorePlayerData(Player player, PlayerData data, boolean teleport) {
        if (data == null) return;
        
        // The inventory is cleared first, so duel equipment does not remain in slots the snapshot
        // has no item for.
        player.getInventory().clear();
        
        List<ItemStack> inventory = data.getInventory();
        // Slots 0 to 35 are the hotbar and main storage. getContents also returns armor and
        // off-hand slots after that, so they are left to the setters below.
        for (int i = 0; i < inventory.size() && i < 36; i++) {
            player.getInventory().setItem(i, inventory.get(i));
        }
        
        List<ItemStack> armor = data.getArmor();
        // An array of size 4 is passed, so toArray fills four armor slots from the snapshot's
        // list.
        player.getInventory().setArmorContents(armor.toArray(new ItemStack[4]));
        
        player.getInventory().setItemInOffHand(data.getOffhand());
        
        // Removes the night vision given at duel start; other effects are not touched.
        player.removePotionEffect(PotionEffectType.NIGHT_VISION);
        
        player.setHealth(data.getHealth());
        player.setFoodLevel(data.getFoodLevel());
        player.setSaturation(data.getSaturation());
        
        // 确保解冻玩家
        unfreezePlayer(player);
        
        // The game mode is restored before the teleport, so the player arrives at the original
        // position in their original mode.
        player.setGameMode(data.getOriginalGameMode());
        
        // Every call in this class passes true, so players are always returned to where they
        // accepted the duel.
        if (teleport) {
            Location originalPos = data.getOriginalPos();
            if (originalPos != null) {
                player.teleport(originalPos);
            }
        }
    }
}
