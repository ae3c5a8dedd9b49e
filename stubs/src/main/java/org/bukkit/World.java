// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.generator.structure.Structure;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.StructureSearchResult;

/**
 * A world whose blocks, biomes and villages follow fixed rules of the coordinates. Ground rises and
 * falls around y 62; in the overworld the dips below sea level (62) are water. Biomes come in cells
 * of 512 blocks, a fifth of them plains, and a plains cell has a village at its centre. Blocks set
 * with setBlock override the rule.
 */
public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    public static final int CELL = 512, SEA_LEVEL = 62, MAX_Y = 255;

    private final String name;
    private final Environment environment;
    private final Map<Long, Material> placed = new HashMap<>();
    private final Map<String, String> gameRules = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private Location spawn;
    private long time;
    private boolean storm, thundering;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
        spawn = new Location(this, 0.5, getHighestBlockYAt(0, 0) + 1, 0.5);
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    public Location getSpawnLocation() { return spawn.clone(); }

    public boolean setSpawnLocation(Location at) {
        spawn = at.clone();
        return true;
    }

    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public boolean hasStorm() { return storm; }
    public void setStorm(boolean storm) { this.storm = storm; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }
    /**
     * A rule that was never set gives null here, unlike Bukkit, which returns the rule's current
     * default value for any valid rule.
     */
    public String getGameRuleValue(String rule) { return gameRules.get(rule); }
    public void setGameRuleValue(String rule, String value) { gameRules.put(rule, value); }

    // ── Blocks ───────────────────────────────────────────────────────────

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    private static int ground(int x, int z) {
        return SEA_LEVEL + (int) Math.round(3 * Math.sin(x / 20.0) + 3 * Math.cos(z / 20.0));
    }

    public Material typeAt(int x, int y, int z) {
        if (!placed.isEmpty()) {
            Material m = placed.get(key(x, y, z));
            if (m != null) return m;
        }
        int g = ground(x, z);
        if (y < 0 || y > MAX_Y) return Material.AIR;
        if (y < g) return environment == Environment.NORMAL ? Material.STONE : surface();
        if (y == g) return surface();
        return environment == Environment.NORMAL && y <= SEA_LEVEL ? Material.WATER : Material.AIR;
    }

    private Material surface() {
        return switch (environment) {
            case NORMAL -> Material.GRASS_BLOCK;
            case NETHER -> Material.NETHERRACK;
            case THE_END -> Material.END_STONE;
        };
    }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public void setBlock(int x, int y, int z, Material type) { placed.put(key(x, y, z), type); }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_Y; y > 0; y--) if (typeAt(x, y, z) != Material.AIR) return y;
        return 0;
    }

    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z) {
        // The future is already complete when returned here, whereas Bukkit may finish loading the
        // chunk later.
        return CompletableFuture.completedFuture(new Chunk(this, x, z));
    }

    // ── Biomes and villages ──────────────────────────────────────────────

    public Biome getBiome(int x, int z) {
        int cx = Math.floorDiv(x, CELL), cz = Math.floorDiv(z, CELL);
        return Math.floorMod(cx * 7 + cz * 13 + cx * cz * 5, 5) == 2 ? Biome.PLAINS : Biome.FOREST;
    }

    /** Searches outward from the centre in rings 16 blocks apart, up to radius blocks. */
    public Location locateNearestBiome(Location center, Biome biome, int radius) {
        int bx = center.getBlockX(), bz = center.getBlockZ();
        Location best = null;
        double bestDist = Double.MAX_VALUE;
        for (int r = 0; r <= radius && r < bestDist; r += 16) {
            for (int dx = -r; dx <= r; dx += 16) {
                for (int dz = -r; dz <= r; dz += (Math.abs(dx) == r || r == 0) ? 16 : 2 * r) {
                    double d = Math.sqrt((double) dx * dx + (double) dz * dz);
                    if (d <= radius && d < bestDist && getBiome(bx + dx, bz + dz) == biome) {
                        bestDist = d;
                        best = new Location(this, bx + dx, getHighestBlockYAt(bx + dx, bz + dz) + 1, bz + dz);
                    }
                }
            }
        }
        return best;
    }

    /** Plains villages stand at the centre of each plains cell; radius is in chunks of 16 blocks. */
    public StructureSearchResult locateNearestStructure(Location from, Structure structure, int radius,
                                                       boolean findUnexplored) {
        // Every structure except village_plains gives null here, and findUnexplored is ignored.
        // Bukkit searches any structure and, when asked, skips explored ones.
        if (!structure.key().equals(NamespacedKey.minecraft("village_plains"))) return null;
        int reach = radius * 16;
        Location best = null;
        double bestDist = Double.MAX_VALUE;
        for (int cx = Math.floorDiv(from.getBlockX() - reach, CELL); cx <= Math.floorDiv(from.getBlockX() + reach, CELL); cx++) {
            for (int cz = Math.floorDiv(from.getBlockZ() - reach, CELL); cz <= Math.floorDiv(from.getBlockZ() + reach, CELL); cz++) {
                int x = cx * CELL + CELL / 2, z = cz * CELL + CELL / 2;
                double d = Math.hypot(x - from.getX(), z - from.getZ());
                if (d <= reach && d < bestDist && getBiome(x, z) == Biome.PLAINS) {
                    bestDist = d;
                    best = new Location(this, x, getHighestBlockYAt(x, z) + 1, z);
                }
            }
        }
        return best == null ? null : new StructureSearchResult(structure, best);
    }

    // ── Entities ─────────────────────────────────────────────────────────

    public List<Entity> getEntities() { return new ArrayList<>(entities); }
    public void addEntity(Entity e) { entities.add(e); }
    public void removeEntity(Entity e) { entities.remove(e); }

    public Item dropItemNaturally(Location at, ItemStack stack) {
        // The item lands exactly at the given location here, unlike Bukkit, which adds a random
        // offset.
        Item item = new Item(at, stack);
        entities.add(item);
        return item;
    }

    @Override
    public String toString() { return name; }
}
