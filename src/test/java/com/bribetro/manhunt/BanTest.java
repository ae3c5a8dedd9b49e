/*
 * Plays whole ranked games through console verbs to check the ban phase. It covers picking a
 * category by menu click or by /ban, the refusals of /ban, the random pick for a side that does
 * not choose, and the refusal of banned items once the game runs. Slot 50 turns ranked mode on and
 * slot 53 starts, which opens the ban phase instead of the countdown.
 */
package com.bribetro.manhunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribetro.manhunt.ban.BanCategory;
import com.bribetro.manhunt.ban.BanManager;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 10 to 12: the ranked ban phase, /ban and the enforcement of the bans. */
class BanTest {

    private static final String BAN_TITLE = "§4Yasak aşaması";

    private static BanManager bans() { return QuietManhunt.getInstance().getBanManager(); }

    @Test
    void banPhaseTakesAClickAndACommandThenEndsThreeSecondsLater(@TempDir Path dir) throws Exception {
        Game g = new Game(dir).teams().run("click Ann 50", "click Ann 53", "wait 2");
        assertEquals(GameState.BANNING, g.state());
        assertEquals(BAN_TITLE, g.openTitle("Bob"));
        g.run("wait 18");
        assertEquals(1, g.saw("Ann", "actionbar: §eBan aşaması §f44sn"));

        // Slot 18 of the ban menu holds BEDS and /ban 3 is BOWS. The runners choose by menu and
        // the hunters by command.
        g.run("click Ann 18", "cmd Bob ban 3");
        assertEquals(BanCategory.BEDS, bans().getRunnerBan());
        assertEquals(BanCategory.BOWS, bans().getHunterBan());
        assertEquals(1, g.saw("Bob", "§aKaçaklar §fYataklar§a yasakladı!"));
        // Once both sides have chosen, the phase ends exactly 60 ticks later: still banning after
        // 59, running after 60.
        g.run("wait 59");
        assertEquals(GameState.BANNING, g.state());
        g.run("wait 1");
        assertEquals(GameState.RUNNING, g.state());
        // "Crafting" is the title of the player's own inventory view, so the ban menu was closed
        // when the game began.
        assertEquals("Crafting", g.openTitle("Ann"));
        assertEquals(1, g.saw("Ann", "§cAvcıların yasağı: §fYaylar ve arbaletler"));
    }

    @Test
    void sideThatDidNotChooseGetsARandomBanNeverTheOtherSides(@TempDir Path dir) throws Exception {
        // A one-second phase runs out within "wait 20". Only on even rounds do the runners ban
        // BEDS, and the dragon's death ends each game so the next round can start.
        Game g = new Game(dir, "config.yml", "ban-phase-duration: 1\n");
        for (int round = 0; round < 20; round++) {
            g.teams().run("click Ann 50", "click Ann 53", round % 2 == 0 ? "cmd Ann ban 1" : "# neither side bans", "wait 20");
            assertEquals(GameState.RUNNING, g.state());
            if (round % 2 == 0) assertEquals(BanCategory.BEDS, bans().getRunnerBan());
            assertNotEquals(bans().getRunnerBan(), bans().getHunterBan());
            g.run("dragon");
        }
        // Ann gets the random-ban notice once in each of the 20 rounds.
        assertEquals(20, g.saw("Ann", "§cAvcılar seçmedi; rastgele yasak"));
    }

    @Test
    void banCommandRefusals(@TempDir Path dir) throws Exception {
        Game g = new Game(dir).teams().run("join Cem", "console ban 1", "cmd Ann ban 1");
        assertTrue(g.out().contains("[console] §cBu komutu sadece oyuncular kullanabilir."));
        assertEquals(1, g.saw("Ann", "§cŞu anda yasak aşaması yok."));

        // Cem has joined but is on no team. "x" is not a number, and 0 and 9 fall outside 1 to 8,
        // one number per category.
        g.run("click Ann 50", "click Ann 53", "cmd Cem ban 1", "cmd Ann ban x", "cmd Ann ban 0", "cmd Ann ban 9");
        assertEquals(1, g.saw("Cem", "§cHiçbir takımda değilsin."));
        assertEquals(1, g.saw("Ann", "§cBu bir sayı değil."));
        assertEquals(2, g.saw("Ann", "§c1 ile 8 arasında bir sayı seç."));

        // Category 4 is BOATS. Ann's second pick is refused because her side has already banned,
        // and Bob's pick of the same category is refused, leaving the hunters' ban unset.
        g.run("cmd Ann ban 4", "cmd Ann ban 5", "cmd Bob ban 4");
        assertEquals(1, g.saw("Ann", "§cTakımın zaten §fTekneler§c yasakladı."));
        assertEquals(1, g.saw("Bob", "§cBu kategoriyi diğer takım zaten yasakladı."));
        assertNull(bans().getHunterBan());

        g.run("close Bob", "cmd Bob ban");
        assertEquals(BAN_TITLE, g.openTitle("Bob"));
    }

    @Test
    void bannedItemsAreRefusedWhileTheGameRuns(@TempDir Path dir) throws Exception {
        // Shields (category 2) and golden apples (category 7, which also covers the enchanted
        // kind) are banned before the game runs.
        Game g = new Game(dir).teams().run("click Ann 50", "click Ann 53",
                "cmd Ann ban 2", "cmd Bob ban 7", "wait 60");
        assertEquals(GameState.RUNNING, g.state());

        g.run("craft Ann SHIELD", "craft Ann BOW");
        assertEquals(List.of(Material.BOW), g.items("Ann"));

        g.run("pickup Bob GOLDEN_APPLE", "pickup Bob BREAD");
        assertEquals(List.of(Material.COMPASS, Material.BREAD), g.items("Bob"));

        // Clicking and shift-clicking the shield in the chest leave it there, while the bread in
        // slot 1 is taken.
        g.run("chest Ann SHIELD BREAD", "click Ann 0", "click Ann 0 shift", "click Ann 1");
        assertEquals(Material.SHIELD, g.p("Ann").getOpenInventory().getTopInventory().getItem(0).getType());
        assertEquals(List.of(Material.BOW, Material.BREAD), g.items("Ann"));

        g.run("close Ann", "give Bob ENCHANTED_GOLDEN_APPLE", "wait 40");
        assertEquals(List.of(Material.COMPASS, Material.BREAD), g.items("Bob"));
        assertEquals(2, g.p("Bob").getWorld().getEntities().stream().filter(e -> e instanceof Item).count());
        assertEquals(1, g.saw("Bob", "§cBu eşya bu oyunda yasaklı!"));
        assertEquals(1, g.saw("Ann", "§cBu eşya bu oyunda yasaklı!"));
    }
}
