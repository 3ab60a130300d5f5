/*
 * Turns the duel and pvp commands into calls on the PVPManager singleton. Bare /duel lists the
 * modes, and /duel <player> opens the mode menu for that opponent. /pvp challenge, accept and
 * reject check their arguments and look up the player or request before passing it on. Each
 * refusal goes to the sender as a red chat line, and onCommand still returns true, so Bukkit never
 * prints the plugin.yml usage text. Reload is handled first, before the Player check, so the
 * console can use it; every other path needs a Player.
 */
package com.renvovel.command;

import com.renvovel.PVPManager;
import com.renvovel.RenvoVel;
import com.renvovel.config.GameModeSelector;
import com.renvovel.config.PVPConfig;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /duel 与 /pvp 指令
 * /duel 打开玩法选择菜单；/pvp challenge、accept、reject 是菜单与邀请按钮执行的指令；/pvp reload 重载配置
 */
public class DuelCommand implements CommandExecutor {

    /**
     * 注册为 plugin.yml 中 duel 与 pvp 指令的执行器
     */
    public static void register(RenvoVel plugin) {
        // One executor instance serves both commands; it keeps no fields, so sharing it between
        // them is fine.
        DuelCommand executor = new DuelCommand();
        plugin.getCommand("duel").setExecutor(executor);
        plugin.getCommand("pvp").setExecutor(executor);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Branching on the registered command name rather than the typed label means any alias of
        // pvp still reaches the pvp branch.
        boolean isPvp = command.getName().equalsIgnoreCase("pvp");

        // 重载对控制台和管理员开放，其余子命令只有玩家可用
        if (isPvp && args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            reload(sender);
            return true;
        }

        // The pattern binds player for the rest of the method; a console gets this message for
        // everything except reload.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "只有玩家才能决斗");
            return true;
        }

        if (!isPvp) {
            // /duel with no argument only lists the modes; with an argument, any words after the
            // first are ignored.
            if (args.length == 0) {
                GameModeSelector.sendGameModeListMessage(player);
                return true;
            }
            // findOpponent has already told the player why when it returns null, so nothing more
            // is sent here.
            Player target = findOpponent(player, args[0]);
            if (target != null) {
                PVPManager.getInstance().showGameModeSelection(player, target);
            }
            return true;
        }

        // Lower-casing makes subcommands case-insensitive; an empty sub, from a bare /pvp, falls
        // through to default and prints the usage.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        switch (sub) {
            case "challenge" -> {
                // challenge needs both the target and the mode id, so args must hold three
                // entries, e.g. [challenge, Bob, classic].
                if (args.length < 3) {
                    sendUsage(player);
                } else {
                    challenge(player, args[1], args[2]);
                }
            }
            case "accept" -> {
                if (args.length < 3) {
                    sendUsage(player);
                } else {
                    // Accept passes the mode, so a request is matched on challenger and mode
                    // together, as the invite's accept button sends it.
                    UUID duelId = findRequest(player, args[1], args[2]);
                    if (duelId != null) {
                        PVPManager.getInstance().acceptDuel(player, duelId);
                    }
                }
            }
            case "reject" -> {
                if (args.length < 2) {
                    sendUsage(player);
                } else {
                    // Reject passes null as the mode, so it matches a request from this challenger
                    // in any mode and needs only two arguments.
                    UUID duelId = findRequest(player, args[1], null);
                    if (duelId != null) {
                        PVPManager.getInstance().declineDuel(player, duelId);
                    }
                }
            }
            default -> sendUsage(player);
        }
        return true;
    }

    /**
     * 发起挑战：检查通过后由 PVPManager 创建请求并发送邀请
     */
    private void challenge(Player player, String targetName, String gameMode) {
        // The checks run in a fixed order and stop at the first failure: opponent, mode, both
        // players free, no duplicate request, then a free spawn point. So a challenge to someone
        // already in a duel reports that, not a full arena.
        PVPManager manager = PVPManager.getInstance();
        Player target = findOpponent(player, targetName);
        if (target == null) {
            return;
        }
        // The mode id is looked up exactly as typed; an unknown id gives null here.
        if (PVPConfig.getInstance().getGameModeConfig(gameMode) == null) {
            player.sendMessage(ChatColor.RED + "玩法不存在: " + gameMode);
            return;
        }
        if (manager.isPlayerInDuel(player)) {
            player.sendMessage(ChatColor.RED + "你正在决斗中");
            return;
        }
        if (manager.isPlayerInDuel(target)) {
            player.sendMessage(ChatColor.RED + target.getName() + " 正在决斗中");
            return;
        }
        if (manager.hasPendingDuelBetween(player, target)) {
            player.sendMessage(ChatColor.RED + "你已向 " + target.getName() + " 发起过挑战，请等待对方回应");
            return;
        }
        if (!manager.hasAvailableSpawnPoint(gameMode)) {
            player.sendMessage(ChatColor.RED + "该玩法的场地已满，请稍后再试！");
            return;
        }
        // This is reached only when every check above has passed; building the request and sending
        // the invite are left to PVPManager.
        manager.createDuelRequest(player, target, gameMode);
    }

    /**
     * 找到在线且不是自己的对手，否则提示并返回 null
     */
    private Player findOpponent(Player player, String name) {
        // Bukkit.getPlayer(String) searches online players only, so an offline name and an unknown
        // name both give null.
        Player target = Bukkit.getPlayer(name);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "玩家 " + name + " 不在线");
            return null;
        }
        // UUIDs are compared rather than names, so the self-check does not depend on how the name
        // was typed.
        if (target.getUniqueId().equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "不能挑战自己");
            return null;
        }
        return target;
    }

    /**
     * 找到 challengerName 发给 player 的决斗请求（gameMode 为 null 时不限玩法），没有时提示并返回 null
     */
    private UUID findRequest(Player player, String challengerName, String gameMode) {
        Player challenger = Bukkit.getPlayer(challengerName);
        // An offline challenger short-circuits to null and gets the same no-request message as a
        // missing request.
        UUID duelId = challenger == null ? null : PVPManager.getInstance()
                .getPendingDuelForPlayerWithChallenger(player, challenger.getUniqueId(), gameMode);
        if (duelId == null) {
            player.sendMessage(ChatColor.RED + "没有来自 " + challengerName + " 的决斗请求");
        }
        return duelId;
    }

    private void reload(CommandSender sender) {
        // Only operators may reload; in the tests an ordinary player is refused while the console
        // passes.
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "你没有权限重载配置");
            return;
        }
        // On failure, each collected validation error is listed on its own dashed line below the
        // heading.
        if (PVPConfig.getInstance().reload()) {
            // The id list prints in List form, e.g. [arena, open].
            sender.sendMessage(ChatColor.GREEN + "配置已重载，可用玩法: " + PVPConfig.getInstance().getGameModeIds());
        } else {
            sender.sendMessage(ChatColor.RED + "配置重载失败:");
            for (String error : PVPConfig.getInstance().getValidationErrors()) {
                sender.sendMessage(ChatColor.RED + "  - " + error);
            }
        }
    }

    private void sendUsage(Player player) {
        player.sendMessage(ChatColor.GOLD + "用法:");
        player.sendMessage(ChatColor.YELLOW + "/duel <玩家>" + ChatColor.GRAY + " - 选择玩法发起挑战");
        player.sendMessage(ChatColor.YELLOW + "/pvp challenge <玩家> <玩法>" + ChatColor.GRAY + " - 发起挑战");
        player.sendMessage(ChatColor.YELLOW + "/pvp accept <玩家> <玩法>" + ChatColor.GRAY + " - 接受挑战");
        player.sendMessage(ChatColor.YELLOW + "/pvp reject <玩家>" + ChatColor.GRAY + " - 拒绝挑战");
        player.sendMessage(ChatColor.YELLOW + "/pvp reload" + ChatColor.GRAY + " - 重载配置");
    }
}
