/*
 * Plays running games to check team chat, where the hunter's compass points, how the game ends,
 * and what a hunter gets on respawn. Compass targets are read both from the player's compass
 * target and from the lodestone on the compass in the hunter's first slot, and are compared as
 * text.
 */
package com.bribetro.manhunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.meta.CompassMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 13 to 16: team chat, the tracking compass, the game's end and the hunter's respawn. */
class PlayTest {

    private static String target(Game g) { return g.p("Bob").getCompassTarget().toString(); }

    private static String lodestone(Game g) {
        return String.valueOf(((CompassMeta) g.p("Bob").getInventory().getItem(0).getItemMeta()).getLodestone());
    }

    @Test
    void teamsTalkOnlyToThemselvesDuringTheGame(@TempDir Path dir) throws Exception {
        // Before the start, chat uses the normal format for everyone.
        Game g = new Game(dir).teams().run("join Cem", "chat Ann before");
        assertEquals(1, g.saw("Cem", "<Ann> before"));

        // From the start on, a runner's or a hunter's messages reach only their own team, while
        // Cem, on no team, still talks to all.
        g.run("click Ann 45", "click Ann 53", "chat Ann xyzzy", "chat Bob plugh", "chat Cem hello");
        assertEquals(1, g.saw("Ann", "§a[Kaçaklar] §fAnn§7: xyzzy"));
        assertEquals(0, g.saw("Bob", "xyzzy") + g.saw("Cem", "xyzzy"));
        assertEquals(1, g.saw("Bob", "§c[Avcılar] §fBob§7: plugh"));
        assertEquals(0, g.saw("Ann", "plugh") + g.saw("Cem", "plugh"));
        assertEquals(List.of(1L, 1L, 1L), List.of(g.saw("Ann", "<Cem> hello"), g.saw("Bob", "<Cem> hello"), g.saw("Cem", "<Cem> hello")));
    }

    @Test
    void compassPointsToTheNearestRunnerInTheHuntersWorld(@TempDir Path dir) throws Exception {
        // List slot 2 is Dan, the third to join, so Ann and Dan are both runners and the compass
        // picks the nearer one in Bob's world.
        Game g = new Game(dir).run("join Ann", "join Bob", "join Dan").teams()
                .run("click Ann 36", "click Ann 2", "click Ann 53", "tp Ann world 100 70 0", "tp Dan world 30 70 0",
                        "wait 2");
        assertEquals("world 30.0 70.0 0.0", target(g));
        g.run("tp Dan world_nether 0 70 0", "wait 2");
        assertEquals("world 100.0 70.0 0.0", target(g));
    }

    @Test
    void compassFindsThePortalTowardsARunnerInAnotherWorld(@TempDir Path dir) throws Exception {
        Game g = new Game(dir).teams().run("click Ann 53", "setblock world 8 64 12 NETHER_PORTAL",
                "setblock world 4 64 4 END_PORTAL", "setblock world_nether 8 64 12 NETHER_PORTAL",
                "setblock world_nether 4 64 4 END_PORTAL", "setblock world_the_end 4 40 4 END_PORTAL",
                "setblock world_the_end 8 64 12 NETHER_PORTAL",
                // A two-wide, one-thick nether portal off the old every-4th-column grid, nearer than (8, 12).
                "setblock world_nether 5 64 2 NETHER_PORTAL", "setblock world_nether 5 64 3 NETHER_PORTAL");
        // Each case gives the hunter's place, the runner's place and the expected target, a portal
        // in the hunter's world that leads toward the runner's world. In the last case the nether
        // has no portal to the end, so the target stays at the runner's overworld spot from the
        // step before.
        String[][] cases = {
            {"world 0 70 0", "world_nether 0 70 0", "world 8.0 64.0 12.0"},
            {"world 0 70 0", "world_the_end 0 70 0", "world 4.0 64.0 4.0"},
            {"world_nether 0 70 0", "world 50 70 0", "world_nether 5.0 64.0 3.0"},
            {"world_the_end 0 70 0", "world 50 70 0", "world_the_end 4.0 40.0 4.0"},
            {"world_nether 0 70 0", "world_the_end 0 70 0", "world 50.0 70.0 0.0"},
        };
        for (String[] c : cases) {
            // Together first, so the hunter's cached portal is dropped.
            g.run("tp Bob world 0 70 0", "tp Ann world 50 70 0", "wait 2");
            assertEquals("world 50.0 70.0 0.0", target(g));
            g.run("tp Bob " + c[0], "tp Ann " + c[1], "wait 2");
            assertEquals(c[2], target(g), String.join(" / ", c));
            // Outside the overworld only a lodestone turns the compass, so the item carries the target.
            assertEquals(c[2], lodestone(g), String.join(" / ", c));
        }
    }

    @Test
    void runnerDeathOrDragonDeathEndsTheGame(@TempDir Path dir) throws Exception {
        Game g = new Game(dir).teams().run("click Ann 53");
        // Bob's bed spawn is set so the test can check that the end of the game clears it.
        g.p("Bob").setBedSpawnLocation(new Location(g.p("Bob").getWorld(), 5, 70, 5), true);
        g.run("kill Ann");
        assertEquals(GameState.ENDED, g.state());
        assertEquals(1, g.saw("Bob", "chat: §8[§fExampleDev§8] §6Oyun bitti: §f§cAvcılar kazandı! §fAnn§c öldü."));
        assertEquals(1, g.saw("Bob", "title: §6OYUN BİTTİ | §cAvcılar kazandı! §fAnn§c öldü."));
        assertNull(g.p("Bob").getBedSpawnLocation());
        // Players become spectators 60 ticks after the end, so after 59 ticks they are still in
        // survival.
        g.run("wait 59");
        assertEquals(GameMode.SURVIVAL, g.p("Bob").getGameMode());
        g.run("wait 1");
        assertEquals(GameMode.SPECTATOR, g.p("Bob").getGameMode());

        // Calling teams() again sets up a fresh game after the ended one.
        g.teams().run("click Ann 53", "dragon");
        assertEquals(GameState.ENDED, g.state());
        assertEquals(1, g.saw("Ann", "title: §6OYUN BİTTİ | §aKaçaklar kazandı! Ender ejderhası öldü."));
    }

    @Test
    void respawningHunterGetsOneNewCompass(@TempDir Path dir) throws Exception {
        // Bob loses his bread on death, and the respawn leaves exactly one compass without ending
        // the game.
        Game g = new Game(dir).teams().run("click Ann 53", "give Bob BREAD", "kill Bob");
        assertEquals(List.of(Material.COMPASS), g.items("Bob"));
        assertEquals(GameState.RUNNING, g.state());
    }

    @Test
    void deathsOutsideARunningGameChangeNothing(@TempDir Path dir) throws Exception {
        // Deaths while idle and during the countdown neither end the game nor give Bob a compass.
        Game g = new Game(dir).teams().run("kill Ann", "dragon");
        assertEquals(GameState.IDLE, g.state());
        g.run("click Ann 45", "click Ann 53", "kill Ann", "dragon", "kill Bob");
        assertEquals(GameState.COUNTDOWN, g.state());
        assertEquals(List.of(), g.items("Bob"));
    }
}
