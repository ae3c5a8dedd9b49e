/*
 * Builds a Game over a temporary folder, then checks that the plug-in's config and language files
 * exist and that its banner was printed. Commands and menu clicks from one player, then two, check
 * the replies. Stopping the server must return the game state to IDLE.
 */
package com.bribetro.manhunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartStopTest {

    @Test
    void loadsThroughPluginYmlReachesEachCommandAndResetsOnStop(@TempDir Path dir) throws Exception {
        Game g = new Game(dir);
        Path data = dir.resolve("plugins/QuietManhunt");
        for (String f : List.of("config.yml", "config.json", "lang/en_us.json", "lang/tr_tr.json")) {
            assertTrue(Files.exists(data.resolve(f)), f);
        }
        assertTrue(g.out().contains("QuietManhunt v1.0.0 — by ExampleDev"));

        // With Ann alone, the menu command opens the menu; the next three are refused for lack of
        // permission, for fewer than two players online, and for no ban phase.
        g.run("join Ann", "cmd Ann quiet_manhunt", "cmd Ann quietprepare", "cmd Ann quiet_random", "cmd Ann ban");
        assertEquals(List.of("opened: §4⚔ Manhunt", "chat: §cBunu yapmaya yetkin yok.",
                "chat: §cEn az 2 oyuncu çevrimiçi olmalı.", "chat: §cŞu anda yasak aşaması yok."),
                g.p("Ann").getReceived());

        // Once Bob has joined, the menu clicks take the game into COUNTDOWN.
        g.run("join Bob", "cmd Ann quiet_manhunt", "click Ann 52", "click Ann 45", "click Ann 53");
        assertEquals(GameState.COUNTDOWN, g.state());
        g.server.stop();
        assertEquals(GameState.IDLE, g.state());
    }
}
