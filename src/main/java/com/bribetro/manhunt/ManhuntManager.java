/*
 * Runs one manhunt match: it keeps two disjoint team sets of player UUIDs, a countdown length and
 * the match state, and moves the state from IDLE through an optional ban phase and countdown to
 * RUNNING and then ENDED. startGame resets every online player, then hands off to the ban manager,
 * the countdown task or beginGame. beginGame starts a repeating task that points each hunter's
 * compasses at the nearest runner in the same world, or at a nearby portal toward a runner's
 * world. endGame stops the tasks and moves everyone to spectator, and only reset returns the state
 * to IDLE so a new game can start.
 */
package com.bribetro.manhunt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class ManhuntManager {

    /**
     * Ordered sets: insertion order decides which runner wins a distance tie in updateCompasses
     * and which runner getAnyOnlineRunner returns.
     */
    private final Set<UUID> runners = new LinkedHashSet<>();
    private final Set<UUID> hunters = new LinkedHashSet<>();

    // Cached portal locations — one per hunter, refreshed on each portal search
    private final Map<UUID, Location> portalCache = new HashMap<>();
    // Timestamp of last portal search (ms)
    private long lastPortalSearch = 0;

    /**
     * Countdown length in seconds; 0 skips the countdown, so the game begins as soon as startGame
     * or the ban phase hands off.
     */
    private int timerSeconds = 0;
    private boolean autoPrepare = true;
    /**
     * Read only by startGame to choose the ban-phase path; reset turns it off.
     */
    private boolean rankedMode = false;
    /**
     * Guards the lifecycle: startGame runs only from IDLE, endGame runs once until reset, and the
     * compass task stops itself when this leaves RUNNING.
     */
    private GameState state = GameState.IDLE;

    // ── Lifecycle ────────────────────────────────────────────────────────────

    private BukkitTask countdownTask;
    /**
     * Task handles are kept so endGame and reset can cancel them; endTask is cancelled only by
     * reset.
     */
    private BukkitTask compassTask;
    private BukkitTask endTask;

    // ── Getters ──────────────────────────────────────────────────────────────

    public Set<UUID> getRunners() { return runners; }
    /**
     * Both getters return the live sets, so a caller's add or remove changes the team directly and
     * bypasses the disjointness that the toggle methods keep.
     */
    public Set<UUID> getHunters() { return hunters; }
    public int getTimerSeconds() { return timerSeconds; }
    public boolean isAutoPrepare() { return autoPrepare; }
    public void toggleAutoPrepare() { autoPrepare = !autoPrepare; }
    public boolean isRankedMode() { return rankedMode; }
    public void toggleRankedMode() { rankedMode = !rankedMode; }
    public GameState getState() { return state; }
    public boolean isRunner(UUID uuid) { return runners.contains(uuid); }
    public boolean isHunter(UUID uuid) { return hunters.contains(uuid); }

    /**
     * Clamps at zero: with 30 seconds set, addTime(-45) gives max(0, -15) = 0.
     */
    public void addTime(int seconds) {
        timerSeconds = Math.max(0, timerSeconds + seconds);
    }

    public void resetTimer() { timerSeconds = 0; }

    /**
     * Keeps the teams disjoint: joining runners first removes the UUID from hunters, and toggling
     * an existing runner leaves the player on neither team.
     */
    public void toggleRunner(UUID uuid) {
        if (runners.contains(uuid)) {
            runners.remove(uuid);
        } else {
            hunters.remove(uuid);
            runners.add(uuid);
        }
    }

    public void toggleHunter(UUID uuid) {
        if (hunters.contains(uuid)) {
            hunters.remove(uuid);
        } else {
            runners.remove(uuid);
            hunters.add(uuid);
        }
    }

    // ── Compass ───────────────────────────────────────────────────────────────

    public ItemStack createCompass() {
        // Builds a fresh compass on each call, named and lored from message keys, with Curse of
        // Vanishing so it is destroyed rather than dropped when the holder dies; pointCompass
        // later finds compasses by material alone, so any compass the hunter carries gets the same
        // target.
        ItemStack compass = new ItemStack(Material.COMPASS);
        ItemMeta meta = compass.getItemMeta();
        meta.setDisplayName(QuietManhuntMessages.s("quietmanhunt.compass.name"));
        meta.addEnchant(Enchantment.VANISHING_CURSE, 1, true);
        meta.setLore(List.of(QuietManhuntMessages.s("quietmanhunt.compass.lore")));
        compass.setItemMeta(meta);
        return compass;
    }

    // ── Game lifecycle ────────────────────────────────────────────────────────

    public void startGame() {
        // Rejects a start in any later state, ENDED included, so reset must run between games.
        if (state != GameState.IDLE) return;

        // Preparation happens before the state changes, so in ranked mode players are already
        // reset when the ban phase starts.
        preparePlayersForGame();

        if (rankedMode) {
            // Ranked: ban phase first, then countdown
            state = GameState.BANNING;
            // The callback reads timerSeconds only when the ban phase finishes, so a timer changed
            // during banning still decides between a countdown and an immediate start.
            QuietManhunt.getInstance().getBanManager().startBanPhase(this, () -> {
                if (timerSeconds > 0) {
                    startCountdown();
                } else {
                    beginGame();
                }
            });
        } else if (timerSeconds > 0) {
            startCountdown();
        } else {
            beginGame();
        }
    }

    private void startCountdown() {
        state = GameState.COUNTDOWN;

        // Apply blindness + slowness to hunters for the entire countdown
        int durationTicks = (timerSeconds * 20) + 40;
        // Effects last the countdown plus 40 ticks at 20 ticks per second, e.g. 10 seconds gives
        // 240 ticks, so they outlast the final run, which removes them explicitly; hunters offline
        // now get no effects.
        for (UUID uuid : hunters) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null) continue;
            p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, durationTicks, 1, false, false));
            p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, durationTicks, 254, false, false));
        }

        // A one-element array, because the anonymous runnable can capture only effectively final
        // locals yet must decrement the count on each run.
        final int[] remaining = {timerSeconds};

        // Runs every 20 ticks starting at once: with timerSeconds 10 it shows 10 down to 1 on
        // ticks 0 to 180 and starts the game on tick 200.
        countdownTask = new BukkitRunnable() {
            @Override
            public void run() {
                // The final run lifts the hunters' effects, then calls beginGame before
                // cancelling, so the state is RUNNING by the time this task stops.
                if (remaining[0] <= 0) {
                    // Countdown finished
                    for (UUID uuid : hunters) {
                        Player p = Bukkit.getPlayer(uuid);
                        if (p == null) continue;
                        p.removePotionEffect(PotionEffectType.BLINDNESS);
                        p.removePotionEffect(PotionEffectType.SLOW);
                        p.sendTitle(QuietManhuntMessages.text(p, "quietmanhunt.countdown.go",
                                QuietManhuntMessages.no()), "", 5, 20, 10);
                        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
                    }
                    beginGame();
                    cancel();
                    return;
                }

                String countNum = String.valueOf(remaining[0]);

                // Hunters: big number title + click sound
                for (UUID uuid : hunters) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p == null) continue;
                    p.sendTitle(countNum, QuietManhuntMessages.text(p, "quietmanhunt.countdown.hunter_subtitle",
                            QuietManhuntMessages.no()), 5, 25, 5);
                    p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, remaining[0] <= 5 ? 1.5f : 1f);
                }

                // Runners: only see the last 5 seconds
                if (remaining[0] <= 5) {
                    for (UUID uuid : runners) {
                        Player p = Bukkit.getPlayer(uuid);
                        if (p == null) continue;
                        p.sendTitle(countNum, QuietManhuntMessages.text(p, "quietmanhunt.countdown.runner_subtitle",
                                QuietManhuntMessages.no()), 5, 25, 5);
                        p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.5f);
                    }
                }

                // Decremented after display, so the first run shows the full timer value and the
                // zero case comes one run after 1 is shown.
                remaining[0]--;
            }
        }.runTaskTimer(QuietManhunt.getInstance(), 0L, 20L);
    }

    private void beginGame() {
        // State becomes RUNNING before the compass task starts, because that task cancels itself
        // on any other state.
        state = GameState.RUNNING;

        for (UUID uuid : runners) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null) continue;
            p.sendTitle(
                    QuietManhuntMessages.text(p, "quietmanhunt.game.grace_title", QuietManhuntMessages.no()),
                    QuietManhuntMessages.text(p, "quietmanhunt.game.grace_subtitle", QuietManhuntMessages.no()),
                    5, 40, 10);
            p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.7f, 1f);
        }
        for (UUID uuid : hunters) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null) continue;
            // Only hunters online at this moment receive a compass.
            p.getInventory().addItem(createCompass());
            p.sendTitle(
                    QuietManhuntMessages.text(p, "quietmanhunt.game.start_title", QuietManhuntMessages.no()),
                    QuietManhuntMessages.text(p, "quietmanhunt.game.start_subtitle", QuietManhuntMessages.no()),
                    5, 40, 10);
            p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.7f, 1.2f);
        }

        // Every loaded world gets time 1000 and clear weather.
        for (World w : Bukkit.getWorlds()) {
            w.setTime(1000L);
            w.setStorm(false);
            w.setThundering(false);
        }

        // Hide the native locator bar
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "gamerule locator_bar false");

        // Compass task — updates hunter compasses every 2 ticks while the game runs
        compassTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Checked on each run, so any state change ends the task even where nothing
                // cancels it directly.
                if (state != GameState.RUNNING) { cancel(); return; }
                updateCompasses();
            }
        }.runTaskTimer(QuietManhunt.getInstance(), 0L, 2L);
    }

    private void updateCompasses() {
        // Refresh portal cache once every 3 seconds max
        boolean doPortalSearch = System.currentTimeMillis() - lastPortalSearch > 3000;

        // doPortalSearch is computed once per pass, so all hunters share one throttle window;
        // lastPortalSearch starts at 0, so the first pass searches.
        for (UUID hunterId : hunters) {
            Player hunter = Bukkit.getPlayer(hunterId);
            if (hunter == null) continue;

            // Try to find a runner in the same world first
            Player nearestRunner = null;
            double nearestDistSq = Double.MAX_VALUE;

            for (UUID runnerId : runners) {
                Player runner = Bukkit.getPlayer(runnerId);
                // The world check also matters because distanceSquared throws for locations in
                // different worlds.
                if (runner == null || !runner.getWorld().equals(hunter.getWorld())) continue;

                double distSq = runner.getLocation().distanceSquared(hunter.getLocation());
                // Strict less-than keeps the earlier runner when distances are equal.
                if (distSq < nearestDistSq) {
                    nearestDistSq = distSq;
                    nearestRunner = runner;
                }
            }

            if (nearestRunner != null) {
                pointCompass(hunter, nearestRunner.getLocation());
                // Dropping the entry means that when runners later leave this world, the next pass
                // searches for a portal instead of reusing an old one.
                portalCache.remove(hunterId); // clear stale portal cache
                continue;
            }

            // No runner in same world — point to nearest portal to get there
            if (doPortalSearch || !portalCache.containsKey(hunterId)) {
                // Get any online runner to determine which portal type we need
                Player anyRunner = getAnyOnlineRunner();
                // The portal type comes from the first online runner in set order, not from the
                // runner nearest the hunter.
                if (anyRunner != null) {
                    Material portalMat = getPortalMaterial(hunter.getWorld(), anyRunner.getWorld());
                    // Null for pairs with no direct portal, such as nether and end or two worlds
                    // of one environment; then no search runs and any existing cache entry keeps
                    // being used.
                    if (portalMat != null) {
                        // Portal search must run on main thread
                        Location portal = findNearestPortal(hunter.getLocation(), portalMat);
                        // A failed search stores nothing, so the missing entry makes the next pass
                        // search again regardless of the throttle.
                        if (portal != null) portalCache.put(hunterId, portal);
                    }
                }
            }

            // With no cached portal, the hunter's compasses keep their previous target.
            Location cached = portalCache.get(hunterId);
            if (cached != null) {
                pointCompass(hunter, cached);
            }
        }

        // Stamped after all searches finish, so the 3000 ms window counts from the end of this
        // pass.
        if (doPortalSearch) lastPortalSearch = System.currentTimeMillis();
    }

    /**
     * A plain compass spins outside the overworld, so the hunter's compasses also carry the target
     * as an untracked lodestone, which points in any world.
     */
    private void pointCompass(Player hunter, Location target) {
        hunter.setCompassTarget(target);
        // Walks every slot by index and rewrites the meta of each compass stack found, whatever
        // its name.
        for (int i = 0; i < hunter.getInventory().getSize(); i++) {
            ItemStack item = hunter.getInventory().getItem(i);
            if (item == null || item.getType() != Material.COMPASS) continue;
            CompassMeta meta = (CompassMeta) item.getItemMeta();
            meta.setLodestone(target);
            meta.setLodestoneTracked(false);
            item.setItemMeta(meta);
        }
    }

    private Player getAnyOnlineRunner() {
        for (UUID runnerId : runners) {
            Player p = Bukkit.getPlayer(runnerId);
            if (p != null) return p;
        }
        return null;
    }

    /**
     * Overworld and nether in either order give NETHER_PORTAL, overworld and end in either order
     * give END_PORTAL, and every other pair gives null.
     */
    private Material getPortalMaterial(World hunterWorld, World runnerWorld) {
        World.Environment h = hunterWorld.getEnvironment();
        World.Environment r = runnerWorld.getEnvironment();
        if ((h == World.Environment.NORMAL && r == World.Environment.NETHER)
                || (h == World.Environment.NETHER  && r == World.Environment.NORMAL)) {
            return Material.NETHER_PORTAL;
        }
        if (h == World.Environment.NORMAL  && r == World.Environment.THE_END) return Material.END_PORTAL;
        if (h == World.Environment.THE_END && r == World.Environment.NORMAL)  return Material.END_PORTAL;
        return null;
    }

    /** Searches a 256×256 column area around `from` for the nearest block of type `portalBlock`.
     *  Must be called on the main thread (Bukkit world reads are not async-safe). */
    private Location findNearestPortal(Location from, Material portalBlock) {
        World world = from.getWorld();
        int cx = from.getBlockX(), cz = from.getBlockZ();
        int yMin, yMax;
        // The height band depends on portal type and world: 0 to 80 for end portals, 0 to 128 in
        // the nether, 0 to 200 otherwise; portal blocks outside the band are never found.
        if (portalBlock == Material.END_PORTAL) {
            yMin = 0; yMax = 80;
        } else if (world.getEnvironment() == World.Environment.NETHER) {
            yMin = 0; yMax = 128;
        } else {
            yMin = 0; yMax = 200;
        }

        Location nearest = null;
        double nearestDistSq = Double.MAX_VALUE;

        // Scan a checkerboard of columns for performance: every portal is at least two blocks wide,
        // so one of its columns is always scanned.
        for (int dx = -128; dx <= 128; dx++) {
            // (dx & 1) shifts the start on odd rows, so only columns with dx + dz even are read:
            // dx = -128 reads dz -128, -126 … 128 and dx = -127 reads dz -127 … 127, which is
            // 33,025 columns, each scanned upward through the band.
            for (int dz = -128 + (dx & 1); dz <= 128; dz += 2) {
                for (int y = yMin; y <= yMax; y++) {
                    if (world.getBlockAt(cx + dx, y, cz + dz).getType() == portalBlock) {
                        Location loc = new Location(world, cx + dx, y, cz + dz);
                        double d = from.distanceSquared(loc);
                        if (d < nearestDistSq) { nearestDistSq = d; nearest = loc; }
                        break; // first matching y in column is enough
                    }
                }
            }
        }
        // Null when no matching block lies in the scanned area.
        return nearest;
    }

    public void endGame(String reason) {
        // endGame checks only for ENDED, so it can also run from IDLE, BANNING or COUNTDOWN.
        if (state == GameState.ENDED) return;
        state = GameState.ENDED;

        // Cancelling the countdown stops it from calling beginGame later.
        if (countdownTask != null) countdownTask.cancel();
        if (compassTask != null) compassTask.cancel();

        Bukkit.broadcastMessage("§8[§fExampleDev§8] " + QuietManhuntMessages.s(
                "quietmanhunt.game.over_broadcast", QuietManhuntMessages.of("reason", reason)));

        for (Player p : Bukkit.getOnlinePlayers()) {
            // Every online player sees the reason as the subtitle and has their bed spawn cleared.
            p.sendTitle(QuietManhuntMessages.text(p, "quietmanhunt.game.over_title",
                    QuietManhuntMessages.no()), reason, 5, 60, 15);
            p.setBedSpawnLocation(null, true);
        }

        // Spectator mode is applied 60 ticks later, matching the title's stay time; only players
        // online at that moment are switched.
        endTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    p.setGameMode(GameMode.SPECTATOR);
                }
            }
        }.runTaskLater(QuietManhunt.getInstance(), 60L);
    }

    // ── Prep ──────────────────────────────────────────────────────────────────

    private void preparePlayersForGame() {
        for (World w : Bukkit.getWorlds()) {
            for (Entity e : w.getEntities()) {
                if (e instanceof Item) e.remove();
            }
        }

        // Every online player is reset, not just team members, and anyone in another game mode is
        // put into survival.
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.setGameMode(GameMode.SURVIVAL);
            p.getInventory().clear();
            p.setBedSpawnLocation(null, true);
            p.setHealth(20);
            p.setFoodLevel(20);
            p.setSaturation(20);
            p.setExp(0);
            p.setLevel(0);
            p.setFireTicks(0);

            for (PotionEffect effect : p.getActivePotionEffects()) {
                p.removePotionEffect(effect.getType());
            }

            resetAdvancements(p);
        }
    }

    @SuppressWarnings("deprecation")
    private void resetAdvancements(Player p) {
        // Walks every advancement the server knows and revokes each criterion the player holds.
        Iterator<Advancement> it = Bukkit.getServer().advancementIterator();
        while (it.hasNext()) {
            Advancement adv = it.next();
            AdvancementProgress progress = p.getAdvancementProgress(adv);
            for (String c : progress.getAwardedCriteria()) {
                progress.revokeCriteria(c);
            }
        }
    }

    /**
     * Cancels all three tasks, clears the ban manager, the teams and the portal cache, and
     * restores each setting to its default with the state set to IDLE; player inventories, effects
     * and game modes are left as they are.
     */
    public void reset() {
        if (countdownTask != null) countdownTask.cancel();
        if (compassTask != null) compassTask.cancel();
        if (endTask != null) endTask.cancel();
        QuietManhunt.getInstance().getBanManager().reset();
        runners.clear();
        hunters.clear();
        portalCache.clear();
        lastPortalSearch = 0;
        timerSeconds = 0;
        rankedMode = false;
        autoPrepare = true;
        state = GameState.IDLE;
    }
}
