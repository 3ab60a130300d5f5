/*
 * Runs the duel plugin's lifecycle and routes player events to PVPManager. On enable it stores the
 * static instance, creates the config directory, initialises PVPConfig and PVPManager's
 * pending-restore storage, registers this object as listener and the duel command, then drives
 * PVPManager.tick() once per server tick. The event handlers hand death, respawn, quit and join to
 * the manager, cancel item drops while a player is in a duel, and pull frozen players back to
 * their frozen position. On disable every running duel is force-ended.
 */
package com.renvovel;

import com.renvovel.command.DuelCommand;
import com.renvovel.config.PVPConfig;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PVP Mod - Paper 版本
 * 服务端决斗系统插件入口
 */
public class RenvoVel extends JavaPlugin implements Listener {

    public static final String PLUGIN_ID = "renvovel";
    private static final Logger logger = LoggerFactory.getLogger(RenvoVel.class);
    private static RenvoVel instance;

    @Override
    public void onEnable() {
        // Set first so that the static getInstance() returns this plugin to anything called during
        // the rest of enabling and afterwards, such as scheduler calls that need a plugin as task
        // owner.
        instance = this;

        // 初始化配置目录
        File configDir = new File(getDataFolder(), "config");
        if (!configDir.exists()) {
            // mkdirs also creates the plugin's data folder when that does not exist yet.
            configDir.mkdirs();
        }

        // 初始化配置管理器
        PVPConfig.getInstance().init(logger, configDir.toPath());

        // 设置待恢复数据存储目录
        PVPManager.getInstance().setPendingRestoreStorage(getDataFolder());

        // 注册事件监听器
        getServer().getPluginManager().registerEvents(this, this);

        // 注册指令
        DuelCommand.register(this);

        // 每 tick 执行一次决斗管理器的更新
        getServer().getScheduler().scheduleSyncRepeatingTask(this, () -> {
            // Scheduled as a sync task, so tick() runs on the server thread with a first delay of
            // 1 tick and a period of 1 tick.
            PVPManager.getInstance().tick();
        }, 1L, 1L);

        logger.info("PVP Mod Paper 已加载！可用玩法: {}",
                PVPConfig.getInstance().getGameModeIds());
    }

    @Override
    public void onDisable() {
        // The server is passed so the manager can reach the players of duels still running when
        // the plugin stops.
        PVPManager.getInstance().forceEndAllDuels(getServer());
        logger.info("PVP Mod Paper 已卸载！");
    }

    public static RenvoVel getInstance() {
        return instance;
    }

    /**
     * 获取插件日志记录器
     */
    public static Logger getLoggerInstance() {
        return logger;
    }

    /**
     * 玩家死亡事件处理
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // The duel state is read before the manager handles the death, because onPlayerDeath ends
        // the duel and the drop check below would then never see it.
        boolean inDuel = PVPManager.getInstance().isPlayerInDuel(player);
        PVPManager.getInstance().onPlayerDeath(player);

        // 决斗中死亡：清空掉落物和经验
        if (inDuel) {
            // Clearing the drop list and setting dropped experience to zero means a duel death
            // leaves nothing on the ground.
            event.getDrops().clear();
            event.setDroppedExp(0);
        }
    }

    /**
     * 玩家重生事件处理
     */
    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        PVPManager.getInstance().onPlayerRespawn(player);
    }

    /**
     * 玩家离线处理
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        PVPManager.getInstance().handlePlayerLeave(player);
    }

    /**
     * 玩家重新上线处理
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        PVPManager.getInstance().handlePlayerJoin(player);
    }

    /**
     * 玩家丢弃物品事件处理（决斗中禁止丢弃）
     */
    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        if (PVPManager.getInstance().isPlayerInDuel(player)) {
            // Cancelling the drop event keeps the item in the player's inventory.
            event.setCancelled(true);
        }
    }

    /**
     * 玩家移动事件处理（冻结中的玩家不能移动）
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Move events fire very often, so players who are not frozen leave here before any
        // position work.
        if (!PVPManager.getInstance().isPlayerFrozen(player)) return;

        // 检查玩家是否移动了位置
        Location frozenPos = PVPManager.getInstance().getFrozenPosition(player.getUniqueId());
        if (frozenPos == null) return;

        // Only x, y and z are compared, so a frozen player can still turn their head; e.g. moving
        // from x 10.00 to 10.02 differs by 0.02, which exceeds 0.01 and triggers the teleport
        // back.
        Location currentPos = event.getTo();
        // 允许极小的误差（浮点精度）
        if (Math.abs(currentPos.getX() - frozenPos.getX()) > 0.01 ||
                Math.abs(currentPos.getY() - frozenPos.getY()) > 0.01 ||
                Math.abs(currentPos.getZ() - frozenPos.getZ()) > 0.01) {
            // 将玩家传送回冻结位置
            player.teleport(frozenPos);
        }
    }
}
