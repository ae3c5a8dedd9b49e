/*
 * Drives the setup menu by slot number: 36 and 44 open the runner and hunter lists, 45 is the
 * timer, 50 ranked mode, 52 auto-prepare and 53 start. The lists show one head per online player.
 * The checks read back the manager's state and the redrawn item names and lore.
 */
package com.bribetro.manhunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2 to 5 and 9: the setup menu, the player list, its buttons and /quiet_random. */
class MenuTest {

    @Test
    void menuOpensForPlayersOnlyAndNotDuringAGame(@TempDir Path dir) throws Exception {
        Game g = new Game(dir).teams();
        g.run("console quiet_manhunt");
        assertTrue(g.out().contains("[console] §cBu komutu sadece oyuncular kullanabilir."));

        // With ranked mode on, the start opens the ban phase. The menu command is then refused in
        // the ban phase, the countdown and the running game, three times in all.
        g.run("click Ann 50", "click Ann 45", "click Ann 53");
        assertEquals(GameState.BANNING, g.state());
        g.run("cmd Ann quiet_manhunt");
        // Both sides ban, then 61 ticks close the phase and 600 more run out the 30-second
        // countdown.
        g.run("cmd Ann ban 1", "cmd Bob ban 2", "wait 61");
        assertEquals(GameState.COUNTDOWN, g.state());
        g.run("cmd Ann quiet_manhunt", "wait 600");
        assertEquals(GameState.RUNNING, g.state());
        g.run("cmd Ann quiet_manhunt");
        assertEquals(3, g.saw("Ann", "§cZaten devam eden bir oyun var."));

        // After the dragon's death ends the game, opening the menu resets the state to IDLE and
        // clears the teams.
        g.run("dragon", "cmd Ann quiet_manhunt");
        assertEquals(GameState.IDLE, g.state());
        assertTrue(g.manager().getRunners().isEmpty());
        assertEquals("§4⚔ Manhunt", g.openTitle("Ann"));
    }

    @Test
    void playerListTogglesTeamsAndMenuHeadsFollow(@TempDir Path dir) throws Exception {
        Game g = new Game(dir).run("join Ann", "join Bob", "join Cem", "cmd Ann quiet_manhunt", "click Ann 36");
        assertEquals("§aKaçakları seç", g.openTitle("Ann"));
        // List slot 2 holds Cem, the third to join. Back in the setup menu, the count reads 1 and
        // slot 9 shows Cem as the first runner.
        g.run("click Ann 2");
        assertEquals("§7Kaçaklar: §f1", g.p("Ann").getOpenInventory().getTopInventory().getItem(2).getItemMeta().getLore().get(0));
        assertEquals("§fCem", g.slotName("Ann", 9));

        g.run("click Ann 44");
        assertEquals(List.of("§aKaçak"), g.p("Ann").getOpenInventory().getTopInventory().getItem(2).getItemMeta().getLore());
        // Putting Cem among the hunters removes him from the runners, and the hunters keep the
        // order they were added: Cem, then Bob.
        g.run("click Ann 2", "click Ann 44", "click Ann 1");
        assertTrue(g.manager().getRunners().isEmpty());
        assertEquals(List.of(g.p("Cem").getUniqueId(), g.p("Bob").getUniqueId()), List.copyOf(g.manager().getHunters()));
        assertEquals("§fBob", g.slotName("Ann", 15));

        // Hunter heads start at slot 14, so removing Cem moves Bob up from 15 to 14 and slot 15
        // goes back to the filler.
        g.run("click Ann 14");
        assertEquals(List.of(g.p("Bob").getUniqueId()), List.copyOf(g.manager().getHunters()));
        assertEquals("§fBob", g.slotName("Ann", 14));
        assertEquals("§8Boş", g.slotName("Ann", 15));
    }

    @Test
    void timerAddsOnLeftClickAndResetsOnRightClick(@TempDir Path dir) throws Exception {
        // Each left click on slot 45 adds 30 seconds, and a right click resets the timer to 0 and
        // changes the lore with it.
        Game g = new Game(dir).run("join Ann", "cmd Ann quiet_manhunt", "click Ann 45", "click Ann 45");
        assertEquals(60, g.manager().getTimerSeconds());
        assertEquals("§7Süre: §f60sn", g.p("Ann").getOpenInventory().getTopInventory().getItem(45).getItemMeta().getLore().get(0));
        g.run("click Ann 45 right");
        assertEquals(0, g.manager().getTimerSeconds());
        assertEquals("§7Süre: §fyok", g.p("Ann").getOpenInventory().getTopInventory().getItem(45).getItemMeta().getLore().get(0));
    }

    @Test
    void rankedAndAutoPrepareTogglesShowTheirState(@TempDir Path dir) throws Exception {
        Game g = new Game(dir).run("join Ann", "cmd Ann quiet_manhunt");
        assertEquals("§7Dereceli: §cKAPALI", g.slotName("Ann", 50));
        assertEquals("§7Otomatik hazırlık: §aAÇIK", g.slotName("Ann", 52));
        g.run("click Ann 50", "click Ann 52");
        assertTrue(g.manager().isRankedMode());
        assertEquals("§7Dereceli: §aAÇIK", g.slotName("Ann", 50));
        assertEquals("§7Otomatik hazırlık: §cKAPALI", g.slotName("Ann", 52));
    }

    @Test
    void clicksInTheMenuTakeNothingOut(@TempDir Path dir) throws Exception {
        // A shift-click on a menu item and a click on slot 47 must leave the player's inventory
        // empty and the item in place.
        Game g = new Game(dir).run("join Ann", "cmd Ann quiet_manhunt", "click Ann 2 shift", "click Ann 47");
        assertEquals(List.of(), g.items("Ann"));
        assertEquals("§aKaçaklar", g.slotName("Ann", 2));
    }

    @Test
    void randomTeamsPickOneRunnerAndATimeFromTheSettings(@TempDir Path dir) throws Exception {
        // With 45 as the only listed time, the pick is certain. A single online player is refused.
        Game g = new Game(dir, "config.yml", "random-times: [45]\n").run("join Ann", "cmd Ann quiet_random");
        assertEquals(1, g.saw("Ann", "§cEn az 2 oyuncu çevrimiçi olmalı."));

        g.run("join Bob", "join Cem", "cmd Ann quiet_random");
        assertEquals(1, g.manager().getRunners().size());
        assertEquals(2, g.manager().getHunters().size());
        assertEquals(45, g.manager().getTimerSeconds());
        String runner = g.server.getPlayer(g.manager().getRunners().iterator().next()).getName();
        assertEquals(1, g.saw("Cem", "§6Rastgele takımlar: kaçak §f" + runner + "§6. Avantaj: §f45s"));

        // Auto-prepare is turned off so the start goes straight to the countdown, during which
        // /quiet_random is refused.
        g.run("cmd Ann quiet_manhunt", "click Ann 52", "click Ann 53", "cmd Ann quiet_random");
        assertEquals(GameState.COUNTDOWN, g.state());
        assertEquals(1, g.saw("Ann", "§cZaten devam eden bir oyun var."));
    }
}
