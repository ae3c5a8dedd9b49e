// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.advancement.Advancement;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server: it runs in a folder, loads the plug-ins of its plugins/ folder, holds the
 * worlds, players and commands, and moves time on only when tick is called.
 */
public class Server {
    private record Offline(UUID id, String name) implements OfflinePlayer {
        @Override public UUID getUniqueId() { return id; }
        @Override public String getName() { return name; }
    }

    private final File root;
    private final List<World> worlds = List.of(new World("world", World.Environment.NORMAL),
            new World("world_nether", World.Environment.NETHER), new World("world_the_end", World.Environment.THE_END));
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<UUID, String> seen = new HashMap<>();
    private final Map<String, Advancement> advancements = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    public Server(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    // ── Plug-ins ─────────────────────────────────────────────────────────

    /** Loads and enables each jar of plugins/, then each plugin.yml on the classpath. */
    public void start() throws Exception {
        File[] jars = new File(root, "plugins").listFiles((d, n) -> n.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Server.class.getClassLoader());
                load(loader.findResource("plugin.yml"), loader);
            }
        }
        Enumeration<URL> onClasspath = Server.class.getClassLoader().getResources("plugin.yml");
        while (onClasspath.hasMoreElements()) load(onClasspath.nextElement(), Server.class.getClassLoader());
        System.out.println("[server] Done: " + plugins.size() + " plug-in(s) enabled");
    }

    @SuppressWarnings("unchecked")
    private void load(URL yml, ClassLoader loader) throws Exception {
        if (yml == null) return;
        Map<String, Object> y;
        try (InputStream in = yml.openStream()) { y = new Yaml().load(in); }
        PluginDescriptionFile d = new PluginDescriptionFile((String) y.get("name"), String.valueOf(y.get("version")),
                (String) y.get("main"), (Map<String, Object>) y.getOrDefault("commands", Map.of()),
                (Map<String, Object>) y.getOrDefault("permissions", Map.of()));
        // Only the command names are registered. Aliases that plugin.yml declares are not, unlike
        // Bukkit, where an alias also reaches the command.
        for (String c : d.commands().keySet()) commands.put(c.toLowerCase(), new PluginCommand(c));
        d.permissions().forEach((name, p) -> permissionDefaults.put(name,
                p instanceof Map<?, ?> m && m.get("default") != null ? String.valueOf(m.get("default")) : "op"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(d.main(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, d, new File(new File(root, "plugins"), d.getName()), loader);
        plugins.add(plugin);
        System.out.println("[server] Enabling " + d.getName() + " v" + d.getVersion());
        plugin.onEnable();
    }

    /** Disables the plug-ins, last loaded first. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) plugins.get(i).onDisable();
        plugins.clear();
        System.out.println("[server] Stopped");
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    public String getPermissionDefault(String permission) { return permissionDefaults.get(permission); }

    /** Moves time on by that many ticks; potion effects run out with them. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            for (Player p : getOnlinePlayers()) p.tickEffects();
        }
    }

    // ── Commands and messages ────────────────────────────────────────────

    public ConsoleCommandSender getConsoleSender() { return console; }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().replaceFirst("^/", "").split("\\s+");
        String label = parts[0];
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand command = getPluginCommand(label);
        if (command != null && command.getExecutor() != null) {
            try {
                // No permission check runs before the executor, and a false return is ignored.
                // Bukkit does both: it refuses senders lacking the command's permission, and on
                // false it sends the usage text that plugin.yml gives.
                command.getExecutor().onCommand(sender, command, label, args);
            } catch (RuntimeException e) {
                e.printStackTrace();
                sender.sendMessage("An internal error occurred while attempting to perform this command");
            }
            return true;
        }
        if (label.equals("gamerule") && args.length == 2) {
            for (World w : worlds) w.setGameRuleValue(args[0], args[1]);
            sender.sendMessage("Gamerule " + args[0] + " is now set to: " + args[1]);
            return true;
        }
        sender.sendMessage("Unknown command: " + label);
        return false;
    }

    public int broadcastMessage(String message) {
        // Every online player and the console get the message here, with no permission check,
        // unlike Bukkit, which sends it only to holders of bukkit.broadcast.user.
        for (Player p : getOnlinePlayers()) p.sendMessage(message);
        console.sendMessage(message);
        return online.size();
    }

    // ── Players ──────────────────────────────────────────────────────────

    /** Joins a player at the first world's spawn; the UUID follows from the name, as offline-mode servers do. */
    public Player join(String name, String locale) {
        Player known = getPlayer(name);
        if (known != null) return known;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player p = new Player(this, name, id, locale, worlds.get(0).getSpawnLocation());
        online.put(id, p);
        seen.put(id, name);
        System.out.println("[server] " + name + " joined (" + locale + ")");
        return p;
    }

    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }
    public Player getPlayer(UUID id) { return online.get(id); }

    public Player getPlayer(String name) {
        // Only a full name matches here, ignoring case, unlike Bukkit, which falls back to the
        // closest online name starting with the given text.
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = online.get(id);
        return p != null ? p : new Offline(id, seen.get(id));
    }

    // ── Worlds and advancements ──────────────────────────────────────────

    public List<World> getWorlds() { return worlds; }

    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    /** An advancement is known from the first time it is named; each has the one criterion "done". */
    public Advancement getAdvancement(String key) {
        // Any key yields an advancement here, unlike Bukkit, which returns null for keys the
        // server does not know.
        return advancements.computeIfAbsent(key, k -> new Advancement(k, List.of("done")));
    }

    public Iterator<Advancement> advancementIterator() { return new ArrayList<>(advancements.values()).iterator(); }

}
