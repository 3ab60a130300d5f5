/* Stand-in for a Paper server's player, written for RenvoVel's tests and tries; not Paper's code. */
package standin;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** A player with no client: all that it receives is printed on a line that starts with its name. */
public class StandInPlayer implements Player {
    private final String name;
    private final UUID id;
    private final Consumer<String> out;
    final Inventory inventory = new Inventory();
    final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    double health = 20;
    int foodLevel = 20;
    float saturation = 5;

    StandInPlayer(String name, UUID id, Location location, Consumer<String> out) {
        this.name = name;
        this.id = id;
        this.location = location;
        this.out = out;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOp() {
        // Always false, whereas Paper reports whether the player is an operator.
        return false;
    }

    @Override
    public void sendMessage(String message) {
        out.accept(name + ": " + message.replaceAll("\u00a7.", ""));
    }

    @Override
    public void sendMessage(Component message) {
        out.accept(name + ": " + StandInServer.render(message));
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        out.accept(name + " title: " + (title + " / " + subtitle).replaceAll("\u00a7.", ""));
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        out.accept(name + " sound: " + sound + " " + pitch);
    }

    @Override
    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch());
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location to) {
        // The player always moves and true is returned without any teleport event, whereas Paper
        // fires PlayerTeleportEvent and returns false when a listener cancels it.
        location = to;
        out.accept(name + " teleport: " + to);
        return true;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        // No game-mode change event is fired, unlike Paper, where a listener can cancel the
        // change.
        gameMode = mode;
        out.accept(name + " gamemode: " + mode);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double value) {
        if (value < 0 || value > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", not " + value);
        }
        // Zero is only stored here, whereas on Paper setting a player's health to 0 kills the
        // player.
        health = value;
    }

    @Override
    public double getMaxHealth() {
        // Fixed at 20, whereas Paper returns the max-health attribute, which effects and commands
        // can change.
        return 20;
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int level) {
        foodLevel = level;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public void setSaturation(float value) {
        saturation = value;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    /** The game's 41 inventory slots. */
    static class Inventory implements PlayerInventory {
        final ItemStack[] slots = new ItemStack[41];

        @Override
        public ItemStack[] getContents() {
            return slots.clone();
        }

        @Override
        public ItemStack getItem(int slot) {
            return slots[slot];
        }

        @Override
        public void setItem(int slot, ItemStack item) {
            slots[slot] = item == null || item.getType() == Material.AIR ? null : item;
        }

        @Override
        public ItemStack[] getArmorContents() {
            return Arrays.copyOfRange(slots, 36, 40);
        }

        @Override
        public void setArmorContents(ItemStack[] items) {
            for (int i = 0; i < 4; i++) {
                setItem(36 + i, items[i]);
            }
        }

        @Override
        public void setBoots(ItemStack item) {
            setItem(36, item);
        }

        @Override
        public void setLeggings(ItemStack item) {
            setItem(37, item);
        }

        @Override
        public void setChestplate(ItemStack item) {
            setItem(38, item);
        }

        @Override
        public void setHelmet(ItemStack item) {
            setItem(39, item);
        }

        @Override
        public ItemStack getItemInOffHand() {
            return slots[40] == null ? new ItemStack(Material.AIR) : slots[40];
        }

        @Override
        public void setItemInOffHand(ItemStack item) {
            setItem(40, item);
        }

        @Override
        public void clear() {
            Arrays.fill(slots, null);
        }
    }
}
