/* Stand-in for a Paper server's world, written for RenvoVel's tests and tries; not Paper's code. */
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

/** A world whose placed blocks are kept in memory; every other block is air. */
public class StandInWorld implements World {
    private final String name;
    private final Map<String, BlockData> blocks = new ConcurrentHashMap<>();
    final Border border = new Border();

    public StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(x + " " + y + " " + z);
    }

    /** The stand-in has no chunks to load. */
    @Override
    public CompletableFuture<?> getChunkAtAsync(int x, int z) {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public WorldBorder getWorldBorder() {
        return border;
    }

    /** The block data at x y z, e.g. "LIGHT[level=15]", or AIR. */
    public String blockAt(int x, int y, int z) {
        BlockData data = blocks.get(x + " " + y + " " + z);
        return data == null ? "AIR" : data.toString();
    }

    /** Reads the blocks that save wrote; a missing file leaves the world as it is. */
    void load(Path file) throws IOException {
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file)) {
                int space = line.lastIndexOf(' ');
                blocks.put(line.substring(0, space), Data.parse(line.substring(space + 1)));
            }
        }
    }

    /** Writes each placed block as a line "x y z data", e.g. "1000 317 2000 BEDROCK". */
    void save(Path file) throws IOException {
        List<String> lines = new ArrayList<>();
        blocks.forEach((key, data) -> lines.add(key + " " + data));
        Files.write(file, lines);
    }

    record Data(Material getMaterial, String state) implements BlockData {
        /** Parses "light[level=15]"; the state is kept as written. */
        static Data parse(String text) {
            int bracket = text.indexOf('[');
            String type = bracket < 0 ? text : text.substring(0, bracket);
            return new Data(Material.getMaterial(type.toUpperCase()), bracket < 0 ? "" : text.substring(bracket));
        }

        @Override
        public String toString() {
            return getMaterial + state;
        }
    }

    private class StandInBlock implements Block {
        private final String key;

        StandInBlock(String key) {
            this.key = key;
        }

        @Override
        public void setType(Material type) {
            setBlockData(new Data(type, ""));
        }

        @Override
        public void setBlockData(BlockData data) {
            if (data.getMaterial() == Material.AIR) {
                blocks.remove(key);
            } else {
                blocks.put(key, data);
            }
        }
    }

    /** Vanilla's default border: centre 0 0, 59999968 blocks wide. */
    public static class Border implements WorldBorder {
        double centerX;
        double centerZ;
        double size = 5.9999968E7;

        @Override
        public void setCenter(double x, double z) {
            centerX = x;
            centerZ = z;
        }

        @Override
        public void setSize(double size) {
            this.size = size;
        }

        @Override
        public String toString() {
            return centerX + " " + centerZ + " " + size;
        }
    }
}
