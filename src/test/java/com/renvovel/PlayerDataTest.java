/*
 * Round-trips a PlayerData snapshot through save and load and checks every field, including null
 * slots in the inventory and armor lists and a null duel id. The position is the one field that
 * changes: it is snapped to the centre of its block.
 */
package com.renvovel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvovel.data.PlayerData;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class PlayerDataTest {

    @Test
    void saveThenLoadGivesTheSameSnapshotAtTheBlockCentre(@TempDir Path dir) throws Exception {
        // The server is built only so that Bukkit.getWorld has a server to answer; its output is
        // discarded.
        new StandInServer(dir.toFile(), line -> { });
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        sword.addEnchantment(Enchantment.KNOCKBACK, 2);
        PlayerData data = new PlayerData();
        data.setUuid(UUID.randomUUID());
        data.setOriginalPos(new Location(Bukkit.getWorld("world"), 10.7, 64, -3.2, 90, 10));
        data.setOriginalGameMode(GameMode.CREATIVE);
        // The null in the middle must keep its place after loading.
        data.setInventory(Arrays.asList(sword, null, new ItemStack(Material.SHIELD, 2)));
        data.setArmor(Arrays.asList(null, null, null, new ItemStack(Material.DIAMOND_HELMET)));
        data.setOffhand(new ItemStack(Material.SHIELD));
        data.setHealth(13.5);
        data.setFoodLevel(7);
        data.setSaturation(1.5f);
        data.setDuelId(UUID.randomUUID());

        PlayerData loaded = PlayerData.load(data.save());

        assertEquals(data.getUuid(), loaded.getUuid());
        // x 10.7 and z -3.2 are floored and moved half a block, to 10.5 and -3.5, while y, yaw and
        // pitch are kept.
        assertEquals(new Location(Bukkit.getWorld("world"), 10.5, 64, -3.5, 90, 10), loaded.getOriginalPos());
        assertEquals(GameMode.CREATIVE, loaded.getOriginalGameMode());
        assertEquals(data.getInventory(), loaded.getInventory());
        assertEquals(data.getArmor(), loaded.getArmor());
        assertEquals(data.getOffhand(), loaded.getOffhand());
        // Health, food and saturation are put into one list as doubles, so a single assertion
        // compares all three.
        assertEquals(List.of(13.5, 7.0, 1.5), List.of(loaded.getHealth(), (double) loaded.getFoodLevel(),
                (double) loaded.getSaturation()));
        assertEquals(data.getDuelId(), loaded.getDuelId());

        // Saving and loading must also work when there is no duel id.
        data.setDuelId(null);
        assertEquals(data.getUuid(), PlayerData.load(data.save()).getUuid());
    }
}
