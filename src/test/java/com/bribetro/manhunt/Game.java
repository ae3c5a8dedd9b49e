package com.bribetro.manhunt;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import standin.Console;

/**
 * Starts the stand-in server in a folder, where it loads the plug-in through its plugin.yml, and
 * plays console verbs. What the server prints is kept for out().
 */
final class Game {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
    }

    final Server server;

    /** files: pairs of a path under the data folder and its content, written before the start. */
    Game(Path dir, String... files) throws Exception {
        Path data = dir.resolve("plugins/QuietManhunt");
        for (int i = 0; i < files.length; i += 2) {
            Files.createDirectories(data.resolve(files[i]).getParent());
            Files.writeString(data.resolve(files[i]), files[i + 1]);
        }
        OUT.reset();
        server = new Server(dir.toFile());
        server.start();
    }

    Game run(String... verbs) {
        for (String v : verbs) Console.run(server, v);
        return this;
    }

    /** Ann runner and Bob hunter, picked through the menu, with auto-prepare turned off. */
    Game teams() {
        return run("join Ann", "join Bob", "cmd Ann quiet_manhunt", "click Ann 36", "click Ann 0",
                "click Ann 44", "click Ann 1", "click Ann 52");
    }

    Player p(String name) { return server.getPlayer(name); }

    ManhuntManager manager() { return QuietManhunt.getInstance().getManager(); }

    GameState state() { return manager().getState(); }

    /** How many lines the player received that contain the text. */
    long saw(String name, String text) {
        return p(name).getReceived().stream().filter(r -> r.contains(text)).count();
    }

    List<Material> items(String name) {
        List<Material> out = new ArrayList<>();
        for (int i = 0; i < p(name).getInventory().getSize(); i++) {
            ItemStack item = p(name).getInventory().getItem(i);
            if (item != null) out.add(item.getType());
        }
        return out;
    }

    String openTitle(String name) { return p(name).getOpenInventory().getTitle(); }

    String slotName(String name, int slot) {
        return p(name).getOpenInventory().getTopInventory().getItem(slot).getItemMeta().getDisplayName();
    }

    String out() { return OUT.toString(StandardCharsets.UTF_8); }
}
