/*
 * Checks where messages come from. config.json chooses server or per-player language and a
 * fallback language, and files under lang/ in the data folder override bundled texts key by key. A
 * key found nowhere is shown as itself.
 */
package com.bribetro.manhunt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 17: config.json, per-player languages, override files and missing keys. */
class MessagesTest {

    @Test
    void playerModeSpeaksEachPlayersLocaleWhileTheServerStaysTurkish(@TempDir Path dir) throws Exception {
        Game g = new Game(dir, "config.json", "{\"languageMode\": \"player\"}")
                .run("join Ann en_US", "join Bob tr_tr", "cmd Ann ban", "cmd Bob ban", "cmd Ann quiet_manhunt");
        assertEquals(1, g.saw("Ann", "chat: §cThere is no ban phase right now."));
        assertEquals(1, g.saw("Bob", "chat: §cŞu anda yasak aşaması yok."));
        // Menu items stay in the server language, even for a player with an English locale.
        assertEquals("§aKaçaklar", g.slotName("Ann", 2));
    }

    @Test
    void lookupTriesOverrideThenBundledThenTheFallbackLanguage(@TempDir Path dir) throws Exception {
        Game g = new Game(dir, "config.json", "{\"serverLanguage\": \"de_de\", \"fallbackLanguage\": \"en_us\"}",
                "lang/de_de.json", "{\"quietmanhunt.ban.not_active\": \"§cKeine Bannphase.\"}",
                "lang/en_us.json", "{\"quietmanhunt.error.need_2_players\": \"§cOverride!\"}")
                .run("join Ann tr_tr", "cmd Ann ban", "cmd Ann quiet_random", "cmd Ann quietprepare");
        // Each message comes from a different step: the German override, the English override, and
        // then the bundled English text, because the permission key is found in no German text.
        assertEquals(List.of("chat: §cKeine Bannphase.", "chat: §cOverride!", "chat: §cYou do not have permission to do that."),
                g.p("Ann").getReceived());
    }

    @Test
    void brokenConfigOrLanguageFilesAreSkippedWithAWarning(@TempDir Path dir, @TempDir Path before) throws Exception {
        new Game(before, "config.json", "{\"serverLanguage\": \"en_us\"}").server.stop();
        Game g = new Game(dir, "config.json", "{\"languageMode\": \"player\",,}", "lang/de_de.json", "[1]",
                "lang/fr_fr.json", "{oops").run("join Ann fr_fr", "cmd Ann ban");
        assertEquals(List.of("chat: §cThere is no ban phase right now."), g.p("Ann").getReceived());
        // There is one warning for each of the three broken files: the config, de_de and fr_fr.
        assertEquals(3, g.out().split("WARNING: Failed to load", -1).length - 1);
    }

    @Test
    void missingKeyShowsTheKeyAndWarnsOnce(@TempDir Path dir) throws Exception {
        Game g = new Game(dir, "config.json", "{\"serverLanguage\": \"xx_xx\", \"fallbackLanguage\": \"yy_yy\"}")
                .run("join Ann", "cmd Ann ban", "cmd Ann ban");
        // Neither language exists, so the raw key is sent each time, but the missing-key warning
        // is printed only once.
        assertEquals(List.of("chat: quietmanhunt.ban.not_active", "chat: quietmanhunt.ban.not_active"), g.p("Ann").getReceived());
        assertEquals(1, g.out().split("Missing translation 'quietmanhunt.ban.not_active' for lang 'xx_xx'", -1).length - 1);
    }
}
