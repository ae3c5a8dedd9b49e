/*
 * Finds a plains village that has not been used before and moves every online player next to it.
 * The runner spot lies on a circle around the village, and hunters are placed in a fan 25 blocks
 * beyond it, facing away from the village. The search runs as chained main-thread tasks: find a
 * plains biome near a center point, then the nearest plains village, and retry once from a random
 * distant point if nothing new turns up. Chunks around every spawn are loaded asynchronously
 * before players are blinded, teleported and released, and onReady is run whether the search gives
 * up or succeeds.
 */
package com.bribetro.manhunt.command;

import com.bribetro.manhunt.ManhuntManager;
import com.bribetro.manhunt.QuietManhunt;
import com.bribetro.manhunt.QuietManhuntMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.generator.structure.Structure;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.StructureSearchResult;

public class PrepareCommand implements CommandExecutor {

    private final JavaPlugin plugin;
    /**
     * Villages already used. The list lives as long as this command object and grows with each
     * successful prepare; nothing in this class ever clears it.
     */
    private final List<Location> visitedLocations = new ArrayList<>();
    private final Random rng = new Random();

    public PrepareCommand(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("quiet.manhunt")) {
            sender.sendMessage(QuietManhuntMessages.text(sender, "quietmanhunt.error.op_only", QuietManhuntMessages.no()));
            return true;
        }
        // The command form always uses the first world in Bukkit's world list and passes no
        // callback.
        runPrepare(Bukkit.getWorlds().get(0), null);
        return true;
    }

    public void runPrepare(World world, Runnable onReady) {
        Bukkit.broadcastMessage(QuietManhuntMessages.s("quietmanhunt.prepare.searching"));
        Structure villagePlains = Registry.STRUCTURE.get(NamespacedKey.minecraft("village_plains"));
        // If the registry lacks village_plains, the search finishes at once and still runs
        // onReady, so a waiting caller is not left hanging.
        if (villagePlains == null) {
            Bukkit.broadcastMessage(QuietManhuntMessages.s("quietmanhunt.prepare.no_structure"));
            if (onReady != null) onReady.run();
            return;
        }
        // The first search is centered on the world spawn; later ones use a random point 3000 to
        // 6000 blocks from the origin (see buildSearchCenter).
        searchVillage(world, villagePlains, buildSearchCenter(world), false, onReady);
    }

    private void searchVillage(World world, Structure villagePlains, Location center, boolean isRetry, Runnable onReady) {
        // World lookups must run on the main thread, so the biome lookup is scheduled there too.
        // The structure lookup and everything that touches players follows with runTask.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // The radius comes from the biome-search-radius config key and defaults to 15000
            // blocks.
            int biomeRadius = QuietManhunt.getInstance().getConfig().getInt("biome-search-radius", 15000);
            Location plains = world.locateNearestBiome(center, Biome.PLAINS, biomeRadius);
            if (plains == null) {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Bukkit.broadcastMessage(QuietManhuntMessages.s("quietmanhunt.prepare.no_biome"));
                    if (onReady != null) onReady.run();
                });
                return;
            }
            plains.setY(64);
            Bukkit.getScheduler().runTask(plugin, () -> {
                // The Bukkit API measures this radius of 500 in chunks; false means structures
                // that have already been explored are not skipped.
                StructureSearchResult result = world.locateNearestStructure(plains, villagePlains, 500, false);
                // A village lying within 500 blocks per axis of one used before counts as not
                // found.
                if (result != null && !isVisited(result.getLocation())) {
                    spawnAtVillage(world, result.getLocation(), onReady);
                } else if (isRetry) {
                    Bukkit.broadcastMessage(QuietManhuntMessages.s("quietmanhunt.prepare.no_new_village"));
                    if (onReady != null) onReady.run();
                } else {
                    // The retry is centered 4000 to 6999 blocks from the world origin (0,0), not
                    // from the previous center.
                    searchVillage(world, villagePlains, randomOffset(world, 4000, 7000), true, onReady);
                }
            });
        });
    }

    private void spawnAtVillage(World world, Location villageLoc, Runnable onReady) {
        if (isVisited(villageLoc)) {
            Bukkit.broadcastMessage(QuietManhuntMessages.s("quietmanhunt.prepare.no_new_village"));
            if (onReady != null) onReady.run();
            return;
        }
        // The village is recorded before spawning, so the next prepare avoids this area.
        visitedLocations.add(villageLoc.clone());
        double angle = rng.nextDouble() * 2 * Math.PI;
        int dist = QuietManhunt.getInstance().getConfig().getInt("village-spawn-distance", 50);
        // The runner spot lies on a circle of village-spawn-distance blocks (default 50) around
        // the village; an angle of 0 with distance 50 gives villageX+50, villageZ.
        int x = villageLoc.getBlockX() + (int)(Math.cos(angle) * dist);
        int z = villageLoc.getBlockZ() + (int)(Math.sin(angle) * dist);
        // The highest block plus one puts the player on top of the surface.
        int y = world.getHighestBlockYAt(x, z) + 1;
        // Up to 10 redraws replace a spot whose surface block is water or lava; after 10 tries the
        // last spot is kept, even if it is still liquid.
        for (int attempt = 0; attempt < 10; attempt++) {
            Material surface = world.getBlockAt(x, y - 1, z).getType();
            if (surface != Material.WATER && surface != Material.LAVA) break;
            angle = rng.nextDouble() * 2 * Math.PI;
            x = villageLoc.getBlockX() + (int)(Math.cos(angle) * dist);
            z = villageLoc.getBlockZ() + (int)(Math.sin(angle) * dist);
            y = world.getHighestBlockYAt(x, z) + 1;
        }
        Location spawnLoc = new Location(world, x + 0.5, y, z + 0.5);

        // The direction from the village to the runner spot gives awayAngle. The length is near
        // zero only when the spot sits on the village block (for example, distance 0), and then +X
        // is used.
        double dx = x - villageLoc.getBlockX();
        double dz = z - villageLoc.getBlockZ();
        double len = Math.sqrt(dx*dx + dz*dz);
        if (len < 0.01) { dx = 1; dz = 0; len = 1; }
        double awayAngle = Math.atan2(dz/len, dx/len);

        ManhuntManager mgr = QuietManhunt.getInstance().getManager();
        List<UUID> hunterList = new ArrayList<>(mgr.getHunters());
        int hunterCount = Math.max(1, hunterList.size());
        Map<UUID, Location> playerSpawns = new HashMap<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            UUID uuid = p.getUniqueId();
            if (mgr.isHunter(uuid)) {
                int idx = hunterList.indexOf(uuid);
                // The spread covers 60 degrees centered on awayAngle. With 3 hunters, idx 0, 1 and
                // 2 get -30°, 0° and +30°; a single hunter gets 0.
                double spread = (hunterCount > 1) ? (Math.PI / 3.0) * (idx - (hunterCount - 1) / 2.0) / (hunterCount - 1) : 0;
                double hAngle = awayAngle + spread;
                // Hunters stand 25 blocks out from the runner spot, so with the default distance
                // and no spread they start about 75 blocks from the village.
                int hx = x + (int)(Math.cos(hAngle) * 25);
                int hz = z + (int)(Math.sin(hAngle) * 25);
                int hy = world.getHighestBlockYAt(hx, hz) + 1;
                // A liquid surface gets one retry with -3 to +3 blocks of jitter per axis
                // (nextInt(7)-3), and the new spot is not checked again.
                if (world.getBlockAt(hx, hy - 1, hz).getType() == Material.WATER || world.getBlockAt(hx, hy - 1, hz).getType() == Material.LAVA) {
                    hx = x + (int)(Math.cos(hAngle) * 25) + rng.nextInt(7) - 3;
                    hz = z + (int)(Math.sin(hAngle) * 25) + rng.nextInt(7) - 3;
                    hy = world.getHighestBlockYAt(hx, hz) + 1;
                }
                playerSpawns.put(uuid, new Location(world, hx + 0.5, hy, hz + 0.5));
            } else {
                // Every online player who is not a hunter, runners and unassigned players alike,
                // shares the runner spot.
                playerSpawns.put(uuid, spawnLoc);
            }
        }
        Bukkit.broadcastMessage(QuietManhuntMessages.s("quietmanhunt.prepare.loading_chunks"));
        Set<Long> loadedKeys = new HashSet<>();
        List<CompletableFuture<?>> futures = new ArrayList<>();
        for (Location loc : playerSpawns.values()) {
            // Shifting by 4 turns a block coordinate into a chunk coordinate; each spawn gets a
            // 9×9 chunk square around it.
            int cx0 = loc.getBlockX() >> 4;
            int cz0 = loc.getBlockZ() >> 4;
            for (int cx = cx0 - 4; cx <= cx0 + 4; cx++) {
                for (int cz = cz0 - 4; cz <= cz0 + 4; cz++) {
                    // cx fills the high 32 bits and cz the low 32 bits. The mask stops a negative
                    // cz from sign-extending over cx; cz = -1, for instance, sets only the low
                    // half. The set skips chunks that overlapping squares already requested.
                    long key = ((long) cx << 32) | (cz & 0xFFFFFFFFL);
                    if (loadedKeys.add(key)) {
                        futures.add(world.getChunkAtAsync(cx, cz));
                    }
                }
            }
        }
        // The runner spot lies in this same chunk, so this loop adds nothing new when any
        // non-hunter is online; it matters when every online player is a hunter.
        int chunkX = x >> 4;
        int chunkZ = z >> 4;
        for (int cx = chunkX - 4; cx <= chunkX + 4; cx++) {
            for (int cz = chunkZ - 4; cz <= chunkZ + 4; cz++) {
                long key = ((long) cx << 32) | (cz & 0xFFFFFFFFL);
                if (loadedKeys.add(key)) {
                    futures.add(world.getChunkAtAsync(cx, cz));
                }
            }
        }
        final int finalX = x, finalY = y, finalZ = z;
        final String loadingSubtitle = QuietManhuntMessages.s("quietmanhunt.prepare.loading_subtitle");
        // thenRun may run on the thread that finished the chunk load, so all world and player
        // changes are scheduled back onto the main thread.
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).thenRun(() ->
            Bukkit.getScheduler().runTask(plugin, () -> {
                world.setSpawnLocation(spawnLoc);
                for (Player p : Bukkit.getOnlinePlayers()) {
                    p.setGameMode(GameMode.ADVENTURE);
                    p.setFlying(false);
                    p.setAllowFlight(false);
                    // 6000 ticks of blindness (5 minutes at 20 ticks per second) hide the world
                    // until it is removed explicitly below.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 6000, 1, false, false));
                    p.sendTitle("", loadingSubtitle, 5, 40, 5);
                }
                List<CompletableFuture<Boolean>> tpFutures = new ArrayList<>();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // Players who joined after the spawns were computed have no entry and fall
                    // back to the runner spot.
                    tpFutures.add(p.teleportAsync(playerSpawns.getOrDefault(p.getUniqueId(), spawnLoc)));
                }
                // Once every teleport completes, the result is announced on the next main-thread
                // tick; 60 ticks later the blindness and title are cleared and onReady runs.
                CompletableFuture.allOf(tpFutures.toArray(new CompletableFuture[0])).thenRun(() ->
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        Bukkit.broadcastMessage(QuietManhuntMessages.s("quietmanhunt.prepare.found",
                                QuietManhuntMessages.of("x", finalX, "y", finalY, "z", finalZ)));
                        Bukkit.getScheduler().runTaskLater(plugin, () -> {
                            for (Player p : Bukkit.getOnlinePlayers()) {
                                p.removePotionEffect(PotionEffectType.BLINDNESS);
                                p.sendTitle("", "", 5, 1, 10);
                            }
                            if (onReady != null) onReady.run();
                        }, 60L);
                    }, 0L)
                );
            })
        );
    }

    private Location buildSearchCenter(World world) {
        // The first prepare uses the world spawn; after that, a random point away from the origin
        // is used, because the spawn area has already been taken.
        if (visitedLocations.isEmpty()) return world.getSpawnLocation();
        return randomOffset(world, 3000, 6000);
    }

    private Location randomOffset(World world, int minDist, int maxDist) {
        double angle = rng.nextDouble() * 2 * Math.PI;
        // The distance falls in [minDist, maxDist): for (3000, 6000), nextInt(3000) gives 3000 to
        // 5999. The point is relative to (0,0) with Y fixed at 64.
        int dist = minDist + rng.nextInt(maxDist - minDist);
        int x = (int)(Math.cos(angle) * dist);
        int z = (int)(Math.sin(angle) * dist);
        return new Location(world, x, 64, z);
    }

    // A location counts as visited if it lies within 500 blocks (per axis) of an earlier village.
    private boolean isVisited(Location loc) {
        // Locations in a different world never match.
        return visitedLocations.stream().anyMatch(v ->
                v.getWorld().equals(loc.getWorld()) &&
                Math.abs(v.getBlockX() - loc.getBlockX()) < 500 &&
                Math.abs(v.getBlockZ() - loc.getBlockZ()) < 500);
    }
}
