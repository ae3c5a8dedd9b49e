/*
 * Checks what the start does to players and the world, the tick timing of the countdown titles,
 * and the prepare step that places the teams near a plains village. Slot 45 adds 30 seconds to the
 * timer and slot 53 starts. teams() turns auto-prepare off, so the start goes straight to the
 * countdown.
 */
package com.bribetro.manhunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 6 to 8: the start, the countdown, and the village spawn finder. */
class GameStartTest {

    /**
     * Titles are recorded as "title: " followed by the text, so the first 7 characters are cut
     * off.
     */
    private static List<String> titles(Game g, String name) {
        return g.p(name).getReceived().stream().filter(r -> r.startsWith("title: ")).map(r -> r.substring(7)).toList();
    }

    @Test
    void startWipesPlayersThenCountsDownAndBeginsTheGame(@TempDir Path dir) throws Exception {
        // Bob's death drops his bread as an item entity, which the start has to clear from the
        // world.
        Game g = new Game(dir).teams().run("give Bob BREAD", "kill Bob", "give Ann BREAD", "award Ann story/root");
        World world = g.server.getWorlds().get(0);
        world.setStorm(true);
        world.setTime(18000);
        Player ann = g.p("Ann");
        ann.setGameMode(GameMode.ADVENTURE);
        ann.setHealth(4);
        ann.setFoodLevel(3);
        ann.setLevel(7);
        ann.setBedSpawnLocation(new Location(world, 9, 70, 9), true);
        ann.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 999, 0, false, false));

        g.run("click Ann 45", "click Ann 53");
        assertEquals(GameState.COUNTDOWN, g.state());
        assertEquals(GameMode.SURVIVAL, ann.getGameMode());
        assertEquals(List.of(), g.items("Ann"));
        assertEquals(List.of(20.0, 20, 0), List.of(ann.getHealth(), ann.getFoodLevel(), ann.getLevel()));
        assertNull(ann.getBedSpawnLocation());
        assertTrue(ann.getActivePotionEffects().isEmpty());
        assertTrue(ann.getAdvancementProgress(g.server.getAdvancement("story/root")).getAwardedCriteria().isEmpty());
        assertFalse(world.getEntities().stream().anyMatch(e -> e instanceof Item));
        // While the countdown runs, the hunter is held with slowness at amplifier 254 and is
        // blinded.
        assertEquals(254, g.p("Bob").getPotionEffect(PotionEffectType.SLOW).getAmplifier());
        assertNotNull(g.p("Bob").getPotionEffect(PotionEffectType.BLINDNESS));

        // The game starts at tick 600, 30 seconds in, so 601 ticks are enough.
        g.run("wait 601");
        assertEquals(GameState.RUNNING, g.state());
        // Index 5 is Ann's sixth title. The five before it are the numbers 5 down to 1, as the
        // next test shows.
        assertEquals(List.of("§aKAÇ! | §7Kaç! Avcılar peşinde."), titles(g, "Ann").subList(5, 6));
        assertEquals(List.of(org.bukkit.Material.COMPASS), g.items("Bob"));
        assertTrue(g.p("Bob").getActivePotionEffects().isEmpty());
        assertEquals(1000, world.getTime());
        assertFalse(world.hasStorm());
        assertEquals("false", world.getGameRuleValue("locator_bar"));
    }

    @Test
    void countdownTitlesAndTheStartComeOnTheirTicks(@TempDir Path dir) throws Exception {
        // A number is sent every 20 ticks, 30 at the start and 6 at tick 480. So after 481 ticks
        // the hunter has seen 25 numbers and the runner none, since the runner sees only the last
        // five.
        Game g = new Game(dir).teams().run("click Ann 45", "click Ann 53", "wait 481");
        List<String> numbers = new ArrayList<>();
        for (int n = 30; n >= 6; n--) numbers.add(n + " | §7Av birazdan başlıyor");
        assertEquals(numbers, titles(g, "Bob"));
        assertEquals(List.of(), titles(g, "Ann"));

        g.run("wait 20");
        assertEquals(List.of("5 | §7Avcılar geliyor"), titles(g, "Ann"));
        g.run("wait 99");
        assertEquals(GameState.COUNTDOWN, g.state());
        // Index 29 is the thirtieth number, 1, sent at tick 580, and the start needs tick 600.
        assertEquals("1 | §7Av birazdan başlıyor", titles(g, "Bob").get(29));
        g.run("wait 1");
        assertEquals(GameState.RUNNING, g.state());
        assertEquals(List.of("§cBAŞLA! | ", "§cAVLAN! | §7Pusulan kaçakları gösterir"), titles(g, "Bob").subList(30, 32));
    }

    @Test
    void startWithAutoPrepareRunsThePrepareFirst(@TempDir Path dir) throws Exception {
        // Slot 52 turns auto-prepare back on, so the start waits for the prepare and the state
        // stays IDLE while the search runs.
        Game g = new Game(dir).teams().run("click Ann 52", "click Ann 53", "wait 5");
        assertEquals(GameState.IDLE, g.state());
        assertEquals(1, g.saw("Ann", "§7Ova köyü aranıyor..."));
        g.run("wait 70");
        assertEquals(1, g.saw("Bob", "§aKöy yakınında doğma noktası hazır"));
        assertEquals(GameState.RUNNING, g.state());
        assertTrue(g.p("Ann").getLocation().distanceSquared(new Location(g.p("Ann").getWorld(), 0, 66, 0)) > 100 * 100);
    }

    @Test
    void prepareSpreadsTeamsAroundAVillageAndAvoidsItLater(@TempDir Path dir) throws Exception {
        // Ann must be an operator to run quietprepare, and Cem is on no team.
        Game g = new Game(dir).teams().run("join Cem", "op Ann", "cmd Ann quietprepare", "wait 4");
        Player ann = g.p("Ann");
        Location runner = ann.getLocation();
        Location village = ann.getWorld().locateNearestStructure(runner,
                Registry.STRUCTURE.get(NamespacedKey.minecraft("village_plains")), 10, false).getLocation();
        // Both heights are set equal so the distances measure only the horizontal spread.
        runner.setY(village.getY());
        // The runner stands about 50 blocks from the village, and the hunter about 75 from it and
        // 25 from the runner.
        assertEquals(50, Math.sqrt(runner.distanceSquared(village)), 1.5);
        Location hunter = g.p("Bob").getLocation();
        hunter.setY(village.getY());
        // A hunter landing on water is moved up to 3 blocks along each axis.
        assertEquals(25, Math.sqrt(hunter.distanceSquared(runner)), 5);
        assertEquals(75, Math.sqrt(hunter.distanceSquared(village)), 5);
        // A player on no team is sent to the runner's exact spot.
        assertEquals(ann.getLocation().toString(), g.p("Cem").getLocation().toString());
        assertEquals(GameMode.ADVENTURE, ann.getGameMode());
        assertNotNull(ann.getPotionEffect(PotionEffectType.BLINDNESS));
        assertEquals(1, g.saw("Cem", "§aKöy yakınında doğma noktası hazır: §f" + runner.getBlockX() + " "));

        // The blindness is gone 61 ticks later. A second prepare lands more than 500 blocks from
        // the first village on at least one axis.
        g.run("wait 61");
        assertNull(ann.getPotionEffect(PotionEffectType.BLINDNESS));
        g.run("cmd Ann quietprepare", "wait 4");
        assertTrue(Math.abs(ann.getLocation().getX() - village.getX()) > 500
                || Math.abs(ann.getLocation().getZ() - village.getZ()) > 500);
    }

    @Test
    void prepareSaysSoWhenNoPlainsAreInReach(@TempDir Path dir) throws Exception {
        // A search radius of 10 reaches no plains, so Ann is not moved from x 0.5.
        Game g = new Game(dir, "config.yml", "biome-search-radius: 10\n").run("join Ann", "op Ann", "cmd Ann quietprepare", "wait 3");
        assertEquals(1, g.saw("Ann", "§cMenzilde ova biyomu bulunamadı."));
        assertEquals(0.5, g.p("Ann").getLocation().getX());
    }
}
