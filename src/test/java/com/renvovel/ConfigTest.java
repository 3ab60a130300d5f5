/*
 * Checks the JSON mode config end to end through Harness. A fresh folder gets a default file with
 * the classic mode, and Chinese key names must produce exactly the same duels as English ones.
 * Each validation rule must reject its bad value with its own message, and equipment must land in
 * the expected inventory slots. duelsWith runs one tp duel and one generated duel and keeps only
 * the lines that show config effects, so that two configs can be compared line by line. A failed
 * reload must leave the modes loaded earlier in use.
 */
package com.renvovel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The JSON config: its default, its Chinese keys, its rules, and the kit it gives. */
class ConfigTest {
    /**
     * Two modes. arena teleports to one fixed spawn pair, and open generates a 16-wide arena whose
     * corner is pinned to 2000,2000 by equal min and max coordinates, so block positions are
     * known. The kit includes an unknown item and knockback 9, so the tests can show that the bad
     * item is skipped and the level is capped.
     */
    static final String CONFIG = """
            {"arena": {"display-name": "擂台", "description": "固定场地", "arena-mode": "tp",
              "tp-config": {"spawn-points": [{"player1": {"x": 100, "y": 70, "z": 100},
                                              "player2": {"x": 110, "y": 70, "z": 100, "yaw": 90}}]},
              "world-border": {"center-x": 105, "center-z": 100, "size": 30},
              "equipment": {
                "hotbar": {"0": {"item": "diamond_sword", "count": 1, "enchantments": {"sharpness": 2}},
                           "1": {"item": "iron_sword", "enchantments": {"knockback": 9}},
                           "2": {"item": "no_such_item", "count": 3}},
                "inventory": {"0": "iron_sword", "26": "shield"},
                "armor": {"helmet": "diamond_helmet", "boots": {"item": "diamond_boots"}},
                "offhand": "shield"},
              "game-mode": "survival", "give-night-vision": false, "countdown-seconds": 2,
              "refill-health-hunger": true},
             "open": {"display-name": "旷野", "arena-mode": "generate",
              "generate-config": {"size": 16, "min-coordinate": 2000, "max-coordinate": 2000}}}""";

    /**
     * Maps each English key to its Chinese alias; keys such as player1, x and yaw are not listed,
     * so they stay English in the translated config.
     */
    static final Map<String, String> CHINESE = Map.ofEntries(Map.entry("display-name", "显示名称"),
            Map.entry("description", "描述"), Map.entry("arena-mode", "场地模式"), Map.entry("game-mode", "游戏模式"),
            Map.entry("give-night-vision", "夜视效果"), Map.entry("countdown-seconds", "倒计时"),
            Map.entry("refill-health-hunger", "回满生命"), Map.entry("equipment", "装备"), Map.entry("hotbar", "快捷栏"),
            Map.entry("inventory", "背包"), Map.entry("armor", "盔甲"), Map.entry("offhand", "副手"),
            Map.entry("helmet", "头盔"), Map.entry("boots", "靴子"), Map.entry("generate-config", "生成配置"),
            Map.entry("tp-config", "传送配置"), Map.entry("spawn-points", "传送点"), Map.entry("size", "尺寸"),
            Map.entry("min-coordinate", "最小坐标"), Map.entry("max-coordinate", "最大坐标"), Map.entry("item", "物品"),
            Map.entry("count", "数量"), Map.entry("enchantments", "附魔"), Map.entry("world-border", "世界边界"),
            Map.entry("center-x", "中心X"), Map.entry("center-z", "中心Z"));

    @TempDir
    Path dir;

    @Test
    void enableWritesTheDefaultConfigWithModeClassic() throws Exception {
        // The folder starts empty, so enabling must write the default config before /duel can list
        // its modes.
        Harness h = new Harness(dir).run("join Alice", "Alice /duel");
        assertTrue(Files.readString(dir.resolve("plugins/RenvoVel/config/renvovel-config.json")).contains("\"classic\""));
        assertTrue(h.saw("Alice: 1. 经典剑斗 - 高版本剑斗PVP"));
        assertTrue(h.saw("Alice: 使用 /duel <玩家> 选择玩法发起挑战"));
    }

    /** Reloads the config, then runs a tp duel and a generated one, and keeps what the players saw. */
    List<String> duelsWith(Path folder, String json) throws Exception {
        Harness.writeConfig(folder, json);
        // Four players keep the two duels apart. The reload puts the console's mode list into the
        // output, and state Alice is taken right after the accept, while the tp countdown runs.
        Harness h = new Harness(folder).run("join Alice", "join Bob", "join Carol", "join Dave", "/pvp reload",
                "Alice /pvp challenge Bob arena", "Bob /pvp accept Alice arena", "state Alice",
                "Carol /pvp challenge Dave open", "Dave /pvp accept Carol open");
        // The generated arena takes several ticks to build, so the harness keeps ticking until
        // Dave is teleported before reading Carol's state and the blocks.
        h.until("Dave teleport:");
        // 2000 317 2000 is the arena's bedrock corner, and 2016 lies just past its 16-wide edge.
        // Both are kept, so the two configs must agree on them.
        h.run("state Carol", "block 2000 317 2000", "block 2016 317 2000");
        // The regex keeps console lines, block lines and each player's state, slot, teleport and
        // gamemode lines; chat and titles are dropped.
        return h.out.stream().filter(line -> line.matches("(console|block|\\w+ (state|slot \\d+|teleport|gamemode)).*"))
                .toList();
    }

    @Test
    void chineseKeysLoadTheSameAsEnglishOnes() throws Exception {
        String chinese = CONFIG;
        // Only a quoted key followed by a colon is replaced, so values such as survival or shield
        // stay as they are, while size is renamed in both world-border and generate-config.
        for (Map.Entry<String, String> alias : CHINESE.entrySet()) {
            chinese = chinese.replace("\"" + alias.getKey() + "\":", "\"" + alias.getValue() + "\":");
        }
        List<String> english = duelsWith(dir.resolve("en"), CONFIG);
        assertTrue(english.contains("console: 配置已重载，可用玩法: [arena, open]"));
        // give-night-vision false leaves the effects empty, and the border comes from
        // world-border: centre 105,100, size 30.
        assertTrue(english.contains("Alice state: at world 100.5 70.0 100.5 0.0 0.0, SURVIVAL, health 20.0, food 20,"
                + " saturation 5.0, effects [], border 105.0 100.0 30.0"));
        // With size 16 the first player stands at corner plus size/4 in x and size/2 in z, so
        // 2000+4+0.5 = 2004.5 and 2000+8+0.5 = 2008.5, facing +x with yaw -90.
        assertTrue(english.contains("Carol teleport: world 2004.5 319.0 2008.5 -90.0 0.0"));
        assertTrue(english.contains("block 2000 317 2000: BEDROCK"));
        // Every kept line must match, in order, not just the lines asserted above.
        assertEquals(english, duelsWith(dir.resolve("zh"), chinese));
    }

    @Test
    void equipmentFollowsTheConfigSlots() throws Exception {
        List<String> seen = duelsWith(dir, CONFIG);
        // Hotbar keys map to slots 0-8 and inventory keys add 9 (0→9, 26→35); boots go to 36, the
        // helmet to 39 and the offhand to 40. no_such_item in hotbar 2 leaves no slot, and
        // knockback 9 comes out as 2.
        assertEquals(List.of("Alice slot 0: DIAMOND_SWORD x1 {SHARPNESS=2}", "Alice slot 1: IRON_SWORD x1 {KNOCKBACK=2}",
                "Alice slot 9: IRON_SWORD x1", "Alice slot 35: SHIELD x1", "Alice slot 36: DIAMOND_BOOTS x1",
                "Alice slot 39: DIAMOND_HELMET x1", "Alice slot 40: SHIELD x1"),
                seen.stream().filter(line -> line.startsWith("Alice slot")).toList());
        // open has no equipment section, and Carol is expected to get this diamond kit, with no
        // offhand item.
        assertEquals(List.of("Carol slot 0: DIAMOND_SWORD x1 {SHARPNESS=5}", "Carol slot 1: IRON_SWORD x1 {KNOCKBACK=1}",
                "Carol slot 36: DIAMOND_BOOTS x1", "Carol slot 37: DIAMOND_LEGGINGS x1",
                "Carol slot 38: DIAMOND_CHESTPLATE x1", "Carol slot 39: DIAMOND_HELMET x1"),
                seen.stream().filter(line -> line.startsWith("Carol slot")).toList());
    }

    @Test
    void eachRuleRefusesItsBadValue() throws Exception {
        // One harness serves every case; each /pvp reload rereads the file that was just
        // rewritten.
        Harness h = new Harness(dir);
        String generate = "\"arena-mode\": \"generate\", \"generate-config\": {\"size\": %s}";
        // Maps each expected error to one or more bad fragments, separated by |. The other fields
        // use valid values such as size 64, so exactly one error appears. Sizes 65, 14 and 258
        // fail for being odd, below 16 and above 256.
        Map<String, String> cases = Map.of(
                "玩法 'm': generate-config.size 必须是 16-256 之间的偶数", generate.formatted(65) + "|"
                        + generate.formatted(14) + "|" + generate.formatted(258),
                "玩法 'm': arena-mode 必须是 'tp' 或 'generate'", "\"arena-mode\": \"TP\"",
                "玩法 'm': TP 模式至少需要配置一个传送点", "\"arena-mode\": \"tp\", \"tp-config\": {\"spawn-points\": []}",
                "玩法 'm': 传送点 0 缺少 player2 配置",
                "\"arena-mode\": \"tp\", \"tp-config\": {\"spawn-points\": [{\"player1\": {}}]}",
                "玩法 'm': game-mode 必须是 survival/creative/adventure/spectator 之一",
                generate.formatted(64) + ", \"game-mode\": \"Adventure\"",
                "玩法 'm': countdown-seconds 必须在 1-60 之间", generate.formatted(64) + ", \"countdown-seconds\": 0|"
                        + generate.formatted(64) + ", \"countdown-seconds\": 61");
        for (Map.Entry<String, String> rule : cases.entrySet()) {
            for (String mode : rule.getValue().split("\\|")) {
                Harness.writeConfig(dir, "{\"m\": {\"display-name\": \"M\", " + mode + "}}");
                // The fragment is passed as the assertion message, so a failure names the case
                // that broke.
                assertEquals(List.of("console: 配置重载失败:", "console:   - " + rule.getKey()), h.lines("/pvp reload"), mode);
            }
        }
        // m itself is valid, so the only error comes from x, whose value is a number instead of an
        // object.
        Harness.writeConfig(dir, "{\"m\": {\"display-name\": \"M\", " + generate.formatted(16) + "}, \"x\": 1}");
        assertEquals(List.of("console: 配置重载失败:", "console:   - 玩法 'x' 配置格式错误，必须是对象"), h.lines("/pvp reload"));
        // Size 16 and countdown 60 sit on the allowed bounds and must load.
        Harness.writeConfig(dir, "{\"m\": {\"display-name\": \"M\", " + generate.formatted(16) + ", \"countdown-seconds\": 60}}");
        assertEquals(List.of("console: 配置已重载，可用玩法: [m]"), h.lines("/pvp reload"));
    }

    @Test
    void aBrokenFileKeepsTheModesLoadedBeforeUntilItIsMended() throws Exception {
        Harness h = new Harness(dir).run("join Alice");
        assertEquals(List.of("Alice: 你没有权限重载配置"), h.lines("Alice /pvp reload"));
        // The truncated JSON cannot be parsed; only the error's prefix is checked, since the
        // parser's own message follows it.
        Harness.writeConfig(dir, "{\"arena\": {\"display-name\": ");
        List<String> failed = h.lines("/pvp reload");
        assertEquals("console: 配置重载失败:", failed.get(0));
        assertTrue(failed.get(1).startsWith("console:   - JSON 格式错误: "), failed.get(1));
        // The default classic mode loaded at enable is still offered after the failed reload.
        assertTrue(h.lines("Alice /duel").contains("Alice: 1. 经典剑斗 - 高版本剑斗PVP"));

        Harness.writeConfig(dir, DuelTest.TP_CONFIG);
        // A valid file replaces the old modes completely, so only arena is listed.
        assertEquals(List.of("console: 配置已重载，可用玩法: [arena]"), h.lines("/pvp reload"));
        assertTrue(h.lines("Alice /duel").contains("Alice: 1. 擂台 - 固定场地"));
    }
}
