/*
 * Runs whole duels through Harness and checks what the server prints: menu and invite lines,
 * teleports, player state, slots and blocks. Generated duels use the default classic mode, which
 * is 64 blocks wide. startGenerated starts one and works out the arena corner from Alice's
 * teleport, which later tests use to probe the platform and its removal. The tests cover the
 * countdown freeze, a tp spawn point held until death or quit, every refusal of a challenge or
 * request, and restore after death. They also cover restore from disk when a quit or a stop is
 * followed by a new server in the same folder.
 */
package com.renvovel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Duels from /duel to the end, through the plug-in in the stand-in server. */
class DuelTest {
    /**
     * With one spawn pair, only one tp duel can run at a time, which the spawn-point test relies
     * on; the one-second countdown keeps the test short.
     */
    static final String TP_CONFIG = """
            {"arena": {"display-name": "擂台", "description": "固定场地", "arena-mode": "tp",
              "tp-config": {"spawn-points": [{"player1": {"x": 100, "y": 70, "z": 100},
                                              "player2": {"x": 110, "y": 70, "z": 100, "yaw": 90}}]},
              "world-border": {"center-x": 105, "center-z": 100, "size": 30},
              "countdown-seconds": 1}}""";

    @TempDir
    Path dir;

    /** Starts a classic (generated) duel and returns the arena's corner, x and z. */
    static int[] startGenerated(Harness h) throws InterruptedException {
        // The accept starts building the arena, which finishes over later ticks, hence the wait
        // for Bob's teleport.
        h.run("Alice /pvp challenge Bob classic", "Bob /pvp accept Alice classic");
        h.until("Bob teleport:");
        String[] at = h.last("Alice teleport:").split(" ");
        // A teleport line splits into name, teleport:, world, x, y, z, yaw and pitch. Alice stands
        // at corner+16.5, corner+32.5 in a 64-wide arena, so x 1016.5 gives corner 1016-16 = 1000.
        return new int[] {(int) Double.parseDouble(at[3]) - 16, (int) Double.parseDouble(at[5]) - 32};
    }

    @Test
    void generatedDuelBuildsTheArenaFreezesThePlayersThenStarts() throws Exception {
        Harness h = new Harness(dir).run("join Alice", "join Bob", "Alice /duel Bob");
        // A clickable part prints as its label followed by its command in angle brackets, so this
        // checks that the menu button runs the challenge.
        assertTrue(h.saw("Alice: │ 【经典剑斗】 - 高版本剑斗PVP [选择此玩法]</pvp challenge Bob classic>"));
        h.run("Alice /pvp challenge Bob classic");
        // The reject button carries no mode, matching the two-argument reject.
        assertTrue(h.saw("Bob: [同意]</pvp accept Alice classic>  [拒绝]</pvp reject Alice>"));

        // Counting non-daemon threads before and after the start checks that building the arena
        // leaves none running that would keep the JVM alive.
        long threads = Thread.getAllStackTraces().keySet().stream().filter(thread -> !thread.isDaemon()).count();
        int[] arena = startGenerated(h);
        assertEquals(threads, Thread.getAllStackTraces().keySet().stream().filter(thread -> !thread.isDaemon()).count());
        int x = arena[0];
        int z = arena[1];
        // Alice, at a quarter of the width, faces +x with yaw -90, and Bob, at three quarters,
        // faces -x; both stand halfway along z at y 319.
        assertEquals("Alice teleport: world " + (x + 16.5) + " 319.0 " + (z + 32.5) + " -90.0 0.0",
                h.last("Alice teleport:"));
        assertEquals("Bob teleport: world " + (x + 48.5) + " 319.0 " + (z + 32.5) + " 90.0 0.0", h.last("Bob teleport:"));
        List<String> state = h.lines("state Bob");
        // Classic puts players in adventure mode with endless night vision (amplifier 0, duration
        // Integer.MAX_VALUE) and a 64-wide border centred on the arena.
        assertEquals("Bob state: at world " + (x + 48.5) + " 319.0 " + (z + 32.5) + " 90.0 0.0, ADVENTURE, health 20.0,"
                + " food 20, saturation 5.0, effects [NIGHT_VISION 0 2147483647], border " + (x + 32.0) + " "
                + (z + 32.0) + " 64.0", state.get(0));
        assertEquals(List.of("Bob slot 0: DIAMOND_SWORD x1", "Bob slot 1: IRON_SWORD x1 {SHARPNESS=1}",
                "Bob slot 36: DIAMOND_BOOTS x1", "Bob slot 37: DIAMOND_LEGGINGS x1",
                "Bob slot 38: DIAMOND_CHESTPLATE x1", "Bob slot 39: DIAMOND_HELMET x1", "Bob slot 40: SHIELD x1"),
                state.subList(1, state.size()));
        // The platform is bedrock at y 317, with grass at 318 out to the far corner x+63 and light
        // at 319 where the players stand; x+64 lies outside it and stays air.
        assertEquals(List.of("block " + x + " 317 " + z + ": BEDROCK"), h.lines("block " + x + " 317 " + z));
        assertEquals(List.of("block " + (x + 63) + " 318 " + (z + 63) + ": GRASS_BLOCK"),
                h.lines("block " + (x + 63) + " 318 " + (z + 63)));
        assertEquals(List.of("block " + x + " 319 " + z + ": LIGHT[level=15]"), h.lines("block " + x + " 319 " + z));
        assertEquals(List.of("block " + (x + 64) + " 317 " + z + ": AIR"), h.lines("block " + (x + 64) + " 317 " + z));

        String frozen = h.last("Alice teleport:");
        // During the countdown a move is undone: the only output is Alice's teleport back to the
        // same spot.
        assertEquals(List.of(frozen), h.lines("move Alice " + (x + 20) + " 319 " + (z + 30)));
        // Dropping items is refused while the player is frozen.
        assertEquals(List.of("Alice could not drop DIAMOND_SWORD x1"), h.lines("drop Alice 0"));
        assertFalse(h.saw("战斗开始"));

        // The titles count down from 4 to 1 before the start title appears.
        h.until("Bob title: 战斗开始 / 公平竞技，输赢无悔！");
        for (String second : new String[] {"4", "3", "2", "1"}) {
            assertTrue(h.saw("Alice title: " + second + " / 决斗即将开始..."), second);
        }
        // Once the fight starts, a move prints nothing, so the freeze has been lifted.
        assertEquals(List.of(), h.lines("move Alice " + (x + 20) + " 319 " + (z + 30)));
    }

    @Test
    void tpDuelTakesTheSpawnPointUntilItEnds() throws Exception {
        Harness.writeConfig(dir, TP_CONFIG);
        Harness h = new Harness(dir).run("join Alice", "join Bob", "join Carol", "join Dave");
        h.run("Alice /pvp challenge Bob arena", "Bob /pvp accept Alice arena");
        // Spawn coordinates become block centres, so 100 becomes 100.5, and player2 keeps its
        // configured yaw of 90.
        assertTrue(h.saw("Alice teleport: world 100.5 70.0 100.5 0.0 0.0"));
        assertTrue(h.saw("Bob teleport: world 110.5 70.0 100.5 90.0 0.0"));
        assertTrue(h.lines("state Bob").get(0).endsWith("border 105.0 100.0 30.0"));

        // With its only spawn pair taken, arena shows as full and has no clickable button.
        assertTrue(h.lines("Carol /duel Dave").contains("Carol: │ 【擂台】 - 固定场地 [场地已满]"));
        assertEquals(List.of("Carol: 该玩法的场地已满，请稍后再试！"), h.lines("Carol /pvp challenge Dave arena"));
        // The busy checks come before the spawn check, so Carol is told that Alice is in a duel,
        // not that the arena is full.
        assertEquals(List.of("Carol: Alice 正在决斗中"), h.lines("Carol /pvp challenge Alice arena"));
        assertEquals(List.of("Alice: 你正在决斗中"), h.lines("Alice /pvp challenge Carol arena"));

        String free = "Carol: │ 【擂台】 - 固定场地 [选择此玩法]</pvp challenge Dave arena>";
        // A death ends the duel and frees the spawn pair again.
        h.run("kill Bob", "respawn Bob");
        assertTrue(h.lines("Carol /duel Dave").contains(free));

        // A quit during the countdown frees the pair as well, and Bob's saved state comes back
        // when he rejoins.
        h.run("Alice /pvp challenge Bob arena", "Bob /pvp accept Alice arena", "quit Bob");
        assertTrue(h.lines("Carol /duel Dave").contains(free));
        assertTrue(h.lines("join Bob").contains("Bob: 你的决斗数据已恢复"));
    }

    @Test
    void requestsAreRefusedRejectedAndAcceptedOnlyWhenTheyExist() throws Exception {
        Harness h = new Harness(dir).run("join Alice", "join Bob");
        // The console is not a player, so its challenge is refused before any lookup.
        assertEquals(List.of("console: 只有玩家才能决斗"), h.lines("/pvp challenge Bob classic"));
        assertEquals(List.of("Alice: 玩家 Zed 不在线"), h.lines("Alice /pvp challenge Zed classic"));
        assertEquals(List.of("Alice: 不能挑战自己"), h.lines("Alice /duel Alice"));
        assertEquals(List.of("Alice: 玩法不存在: nope"), h.lines("Alice /pvp challenge Bob nope"));
        // No request exists yet, so accept fails the lookup.
        assertEquals(List.of("Bob: 没有来自 Alice 的决斗请求"), h.lines("Bob /pvp accept Alice classic"));
        assertTrue(h.lines("Alice /pvp").contains("Alice: /pvp reject <玩家> - 拒绝挑战"));

        h.run("Alice /pvp challenge Bob classic");
        // A second identical challenge is refused while the first one is still waiting.
        assertEquals(List.of("Alice: 你已向 Bob 发起过挑战，请等待对方回应"), h.lines("Alice /pvp challenge Bob classic"));
        assertEquals(List.of("Alice: ✘ Bob 拒绝了你的挑战", "Bob: ✘ 你拒绝了决斗邀请"), h.lines("Bob /pvp reject Alice"));
        // A rejected request is removed, so accepting it afterwards fails.
        assertEquals(List.of("Bob: 没有来自 Alice 的决斗请求"), h.lines("Bob /pvp accept Alice classic"));
    }

    @Test
    void deathEndsTheDuelRestoresBothAndDropsNothing() throws Exception {
        // The items and positions set up before the duel are what must come back afterwards.
        Harness h = new Harness(dir).run("join Alice", "join Bob", "give Alice iron_sword", "give Bob shield",
                "move Alice 5 64 7", "move Bob -3.2 64 2");
        int[] arena = startGenerated(h);

        // A death in a duel drops no items and no experience.
        assertEquals("Bob died; drops: [], experience 0", h.lines("kill Bob").stream()
                .filter(line -> line.startsWith("Bob died")).findFirst().orElseThrow());
        for (String player : new String[] {"Alice", "Bob"}) {
            assertTrue(h.saw(player + ": 胜者：Alice"));
            assertTrue(h.saw(player + ": 败者：Bob"));
        }
        // Alice returns to the exact spot 5.0 64.0 7.0 with her iron sword, in survival, with the
        // world's default border.
        assertEquals(List.of("Alice state: at world 5.0 64.0 7.0 0.0 0.0, SURVIVAL, health 20.0, food 20, saturation 5.0,"
                + " effects [], border 0.0 0.0 5.9999968E7", "Alice slot 0: IRON_SWORD x1"), h.lines("state Alice"));
        // The platform is removed as soon as the duel ends.
        assertEquals(List.of("block " + arena[0] + " 317 " + arena[1] + ": AIR"),
                h.lines("block " + arena[0] + " 317 " + arena[1]));

        h.run("respawn Bob");
        // Bob is restored on respawn and keeps the unrounded x of -3.2 and his shield.
        assertEquals(List.of("Bob state: at world -3.2 64.0 2.0 0.0 0.0, SURVIVAL, health 20.0, food 20, saturation 5.0,"
                + " effects [], border 0.0 0.0 5.9999968E7", "Bob slot 0: SHIELD x1"), h.lines("state Bob"));
        // Once the duel is over, a death drops items as normal.
        assertTrue(h.lines("kill Alice").contains("Alice died; drops: [IRON_SWORD x1], experience 0"));
    }

    @Test
    void aBiggerModesArenaIsClearedWholeWhenTheDuelEnds() throws Exception {
        Harness.writeConfig(dir, "{\"big\": {\"display-name\": \"大\", \"arena-mode\": \"generate\","
                + " \"generate-config\": {\"size\": 128}}}");
        Harness h = new Harness(dir).run("join Alice", "join Bob", "Alice /pvp challenge Bob big", "Bob /pvp accept Alice big");
        h.until("Bob teleport:");
        String[] at = h.last("Alice teleport:").split(" ");
        // With size 128, Alice stands at corner+32 and corner+64 (a quarter and a half of 128).
        // Adding 95 and 63 reaches corner+127, the far bedrock corner, beyond the 64-wide default
        // area.
        String corner = (int) Double.parseDouble(at[3]) + 95 + " 317 " + ((int) Double.parseDouble(at[5]) + 63);
        assertEquals(List.of("block " + corner + ": BEDROCK"), h.lines("block " + corner));
        h.run("kill Bob");
        // The far corner is cleared too, so removal covers the whole 128-block arena.
        assertEquals(List.of("block " + corner + ": AIR"), h.lines("block " + corner));
    }

    @Test
    void aPlayerWhoQuitsIsRestoredOnReturnAfterARestart() throws Exception {
        Harness h = new Harness(dir).run("join Alice", "join Bob", "give Bob shield", "move Bob -3.2 64 2.7");
        int[] arena = startGenerated(h);

        // Quitting mid-duel cancels it for Alice, who is restored at once; Bob's state has to wait
        // until he returns.
        h.run("quit Bob");
        assertTrue(h.saw("Alice: 【决斗】对手已离线，决斗取消"));
        assertEquals("Alice state: at world 0.5 64.0 0.5 0.0 0.0, SURVIVAL, health 20.0, food 20, saturation 5.0,"
                + " effects [], border 0.0 0.0 5.9999968E7", h.lines("state Alice").get(0));
        assertEquals(List.of("block " + arena[0] + " 318 " + arena[1] + ": AIR"),
                h.lines("block " + arena[0] + " 318 " + arena[1]));
        // The server is stopped and a new one started in the same folder, so Bob's state can come
        // back only from disk.
        h.server.stop();

        Harness restarted = new Harness(dir).run("join Bob");
        assertTrue(restarted.saw("Bob: 你的决斗数据已恢复"));
        // Restored from disk, the position is snapped to the block centre: -3.2 becomes -3.5 and
        // 2.7 becomes 2.5.
        assertEquals(List.of("Bob state: at world -3.5 64.0 2.5 0.0 0.0, SURVIVAL, health 20.0, food 20, saturation 5.0,"
                + " effects [], border 0.0 0.0 5.9999968E7", "Bob slot 0: SHIELD x1"), restarted.lines("state Bob"));
        restarted.run("quit Bob", "join Bob");
        // Rejoining a second time does not restore him again.
        assertEquals(1, restarted.out.stream().filter(line -> line.equals("Bob: 你的决斗数据已恢复")).count());
    }

    @Test
    void aStopMidDuelLeavesNoPlatformAfterTheRestartAndRestoresBoth() throws Exception {
        Harness h = new Harness(dir).run("join Alice", "join Bob");
        int[] arena = startGenerated(h);
        h.server.stop();

        Harness restarted = new Harness(dir).run("join Alice", "join Bob");
        // After the restart, the bedrock corner and the far light block are gone, even though the
        // duel never ended.
        assertEquals(List.of("block " + arena[0] + " 317 " + arena[1] + ": AIR"),
                restarted.lines("block " + arena[0] + " 317 " + arena[1]));
        assertEquals(List.of("block " + (arena[0] + 63) + " 319 " + (arena[1] + 63) + ": AIR"),
                restarted.lines("block " + (arena[0] + 63) + " 319 " + (arena[1] + 63)));
        // The pending-restore file then lists no generated arenas.
        assertTrue(Files.readString(dir.resolve("plugins/RenvoVel/renvovel_pending_restore.yml"))
                .contains("generatedArenas: []"));
        assertTrue(restarted.saw("Alice: 你的决斗数据已恢复"));
        assertTrue(restarted.saw("Bob: 你的决斗数据已恢复"));
    }
}
