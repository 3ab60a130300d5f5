/*
 * Builds chat menus from Adventure components for three flows: choosing a mode to challenge a
 * target, showing that target the invitation, and listing modes. Mode ids and configs come from
 * the PVPConfig singleton, and spawn availability comes from PVPManager. The clickable buttons run
 * "/pvp challenge", "/pvp accept" and "/pvp reject" commands that carry player names and mode ids,
 * so the player's choice reaches the command handler as ordinary command text.
 */
package com.renvovel.config;

import com.renvovel.PVPManager;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.entity.Player;

/**
 * 玩法选择UI
 */
public class GameModeSelector {

    /**
     * 显示玩法选择菜单
     */
    public static void showGameModeSelection(Player challenger, Player target) {
        // The ids are copied into a list; with no modes the menu is only its header and footer
        // lines.
        List<String> gameModes = new ArrayList<>(PVPConfig.getInstance().getGameModeIds());

        // 发送空行清屏
        for (int i = 0; i < 20; i++) {
            // Blank lines only scroll earlier chat up; nothing is deleted.
            challenger.sendMessage("");
        }

        challenger.sendMessage(Component.text("═══════════════════════════════════", NamedTextColor.GOLD));
        challenger.sendMessage(Component.text("⚔️ 选择玩法挑战 ", NamedTextColor.YELLOW)
            .append(Component.text(target.getName(), NamedTextColor.WHITE)));
        challenger.sendMessage(Component.text("选择一个玩法发起挑战:", NamedTextColor.GRAY));
        challenger.sendMessage(Component.text("═══════════════════════════════════", NamedTextColor.GOLD));

        // 列出所有玩法
        for (String modeId : gameModes) {
            GameModeConfig config = PVPConfig.getInstance().getGameModeConfig(modeId);
            // An id whose config lookup returns null is skipped without any line, so it never
            // appears as full or selectable.
            if (config == null) continue;

            // 检查该玩法是否有空闲场地
            boolean hasAvailableSpawn = PVPManager.getInstance().hasAvailableSpawnPoint(modeId);

            // Availability is checked once while the menu is built, so a mode that fills up after
            // sending still shows its clickable button.
            if (hasAvailableSpawn) {
                // 创建可点击的玩法行
                String displayName = config.getDisplayName();
                // The click runs /pvp challenge followed by the target name and mode id, e.g.
                // "/pvp challenge <target> classic".
                String description = config.getDescription();

                // 创建可点击的消息
                String command = "/pvp challenge " + target.getName() + " " + modeId;

                // 玩法信息行
                Component modeLine = Component.text("│ ", NamedTextColor.GRAY)
                    .append(Component.text("【" + displayName + "】", NamedTextColor.WHITE))
                    .append(Component.text(" - ", NamedTextColor.GRAY))
                    .append(Component.text(description, NamedTextColor.WHITE));

                // 添加选择按钮
                Component selectButton = Component.text(" [选择此玩法]", NamedTextColor.GREEN)
                    .clickEvent(ClickEvent.runCommand(command))
                    .hoverEvent(HoverEvent.showText(
                        Component.text("点击选择 " + displayName + " 发起挑战", NamedTextColor.GREEN)
                    ));

                // The button is appended to the info line so details and the clickable text arrive
                // as one chat message.
                challenger.sendMessage(modeLine.append(selectButton));
            } else {
                // 场地已满，显示禁用状态
                Component lockedLine = Component.text("│ ", NamedTextColor.GRAY)
                    .append(Component.text("【" + config.getDisplayName() + "】", NamedTextColor.WHITE))
                    .append(Component.text(" - ", NamedTextColor.GRAY))
                    .append(Component.text(config.getDescription(), NamedTextColor.WHITE))
                    .append(Component.text(" [场地已满]", NamedTextColor.RED));
                // A full mode keeps its line but gets a red marker and no click or hover event, so
                // it cannot be chosen here.
                challenger.sendMessage(lockedLine);
            }
        }

        challenger.sendMessage(Component.text("═══════════════════════════════════", NamedTextColor.GOLD));
        challenger.sendMessage(Component.text("点击上方按钮选择玩法发起挑战", NamedTextColor.GRAY));
        challenger.sendMessage(Component.text("目标玩家: ", NamedTextColor.GRAY)
            .append(Component.text(target.getName(), NamedTextColor.YELLOW)));
    }

    /**
     * 显示决斗请求邀请
     */
    public static void showDuelInvitation(Player challenger, Player target, String gameModeId) {
        // The mode is looked up before anything is sent; if it is unknown, only the target is
        // told, no blank lines go out, and the challenger gets nothing.
        GameModeConfig config = PVPConfig.getInstance().getGameModeConfig(gameModeId);
        if (config == null) {
            target.sendMessage(Component.text("玩法不存在: " + gameModeId, NamedTextColor.RED));
            return;
        }

        // 发送空行清屏
        for (int i = 0; i < 20; i++) {
            // Both players get blank lines because each receives part of this exchange below.
            target.sendMessage("");
            challenger.sendMessage("");
        }

        // 给目标玩家的邀请
        target.sendMessage(Component.text("═══════════════════════════════════", NamedTextColor.GOLD));
        target.sendMessage(Component.text("⚔️ 决斗邀请", NamedTextColor.YELLOW));
        target.sendMessage(Component.text("═══════════════════════════════════", NamedTextColor.GOLD));
        target.sendMessage(Component.empty());

        // 玩法信息
        target.sendMessage(Component.text("玩法: ", NamedTextColor.GRAY)
            .append(Component.text(config.getDisplayName(), NamedTextColor.WHITE)));
        target.sendMessage(Component.text("描述: ", NamedTextColor.GRAY)
            .append(Component.text(config.getDescription(), NamedTextColor.WHITE)));

        target.sendMessage(Component.empty());
        target.sendMessage(Component.text("发起者: ", NamedTextColor.GRAY)
            .append(Component.text(challenger.getName(), NamedTextColor.YELLOW)));
        // The 30 seconds is fixed text; this method starts no timer.
        target.sendMessage(Component.text("请在 ", NamedTextColor.GRAY)
            .append(Component.text("30秒", NamedTextColor.YELLOW))
            .append(Component.text(" 内回应", NamedTextColor.GRAY)));

        target.sendMessage(Component.empty());

        // 接受/拒绝按钮命令
        String acceptCommand = "/pvp accept " + challenger.getName() + " " + gameModeId;
        // Accept carries the challenger name and the mode id, e.g. "/pvp accept <challenger>
        // classic", while reject carries only the challenger name.
        String denyCommand = "/pvp reject " + challenger.getName();

        Component acceptButton = Component.text("[同意]", NamedTextColor.GREEN)
            .decorate(TextDecoration.BOLD)
            .clickEvent(ClickEvent.runCommand(acceptCommand))
            .hoverEvent(HoverEvent.showText(Component.text("点击同意决斗", NamedTextColor.GREEN)));

        Component denyButton = Component.text("[拒绝]", NamedTextColor.RED)
            .decorate(TextDecoration.BOLD)
            .clickEvent(ClickEvent.runCommand(denyCommand))
            .hoverEvent(HoverEvent.showText(Component.text("点击拒绝决斗", NamedTextColor.RED)));

        // Both buttons share one line, two spaces apart, each with its own click command and hover
        // text.
        target.sendMessage(acceptButton.append(Component.text("  ")).append(denyButton));
        target.sendMessage(Component.empty());
        target.sendMessage(Component.text("═══════════════════════════════════", NamedTextColor.GOLD));

        // 给挑战者的确认消息
        challenger.sendMessage(Component.text("已向 ", NamedTextColor.GREEN)
            .append(Component.text(target.getName(), NamedTextColor.YELLOW))
            .append(Component.text(" 发送 ", NamedTextColor.GREEN))
            .append(Component.text(config.getDisplayName(), NamedTextColor.YELLOW))
            .append(Component.text(" 决斗邀请，等待对方回应...", NamedTextColor.GREEN)));
    }

    /**
     * 快速发送玩法列表给玩家（用于命令）
     */
    public static void sendGameModeListMessage(Player player) {
        player.sendMessage(Component.empty());
        player.sendMessage(Component.text("═══ 可用玩法列表 ═══", NamedTextColor.GOLD));
        player.sendMessage(Component.empty());

        List<String> gameModes = new ArrayList<>(PVPConfig.getInstance().getGameModeIds());
        // Numbers come from each id's position in the full list, so an id whose config is null
        // leaves a gap, e.g. 1. then 3.
        for (int i = 0; i < gameModes.size(); i++) {
            String modeId = gameModes.get(i);
            GameModeConfig config = PVPConfig.getInstance().getGameModeConfig(modeId);
            if (config != null) {
                player.sendMessage(Component.text((i + 1) + ". ", NamedTextColor.YELLOW)
                    .append(Component.text(config.getDisplayName(), NamedTextColor.WHITE))
                    .append(Component.text(" - ", NamedTextColor.GRAY))
                    .append(Component.text(config.getDescription(), NamedTextColor.GRAY)));
            }
        }

        player.sendMessage(Component.empty());
        player.sendMessage(Component.text("使用 ", NamedTextColor.GRAY)
            .append(Component.text("/duel <玩家>", NamedTextColor.YELLOW))
            .append(Component.text(" 选择玩法发起挑战", NamedTextColor.GRAY)));
    }
}
