/*
 * Carries the state of one duel between a challenger and a target. Both are held by UUID, so the
 * record still stands when a player goes offline. The ids and game mode are fixed at construction,
 * while the arena position, countdown, started and cancelled flags and spawn index change through
 * setters as the duel goes on.
 */
package com.renvovel.data;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;

/**
 * Holds data about an active or pending duel.
 */
public class DuelData {
    private final UUID duelId;
    private final UUID challengerId;
    private final UUID targetId;
    private final String gameMode;
    private Location arenaPos;
    private int countdown;
    private boolean started;
    /**
     * Set to -1 by the constructor, so a value of 0 or more appears only after setSpawnIndex is
     * called.
     */
    private int spawnIndex;
    private boolean cancelled;

    public DuelData(UUID duelId, UUID challengerId, UUID targetId, String gameMode) {
        this.duelId = duelId;
        this.challengerId = challengerId;
        this.targetId = targetId;
        this.gameMode = gameMode;
        this.started = false;
        this.spawnIndex = -1;
        this.cancelled = false;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public UUID getDuelId() {
        return duelId;
    }

    public UUID getChallengerId() {
        return challengerId;
    }

    public UUID getTargetId() {
        return targetId;
    }

    public String getGameMode() {
        return gameMode;
    }

    public Location getArenaPos() {
        return arenaPos;
    }

    public void setArenaPos(Location arenaPos) {
        this.arenaPos = arenaPos;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public int getSpawnIndex() {
        return spawnIndex;
    }

    public void setSpawnIndex(int spawnIndex) {
        this.spawnIndex = spawnIndex;
    }

    /**
     * Looks the challenger up by UUID on each call; Server.getPlayer returns null when that player
     * is not online, so callers must handle null.
     */
    public Player getPlayer1(Server server) {
        return server.getPlayer(challengerId);
    }

    public Player getPlayer2(Server server) {
        return server.getPlayer(targetId);
    }
}
