// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

/** The server creates the main class, then hands it its description, data folder and loader. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private FileConfiguration config;

    public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.loader = loader;
        logger = Logger.getLogger(description.getName());
        logger.setUseParentHandlers(false);
        for (Handler h : logger.getHandlers()) logger.removeHandler(h);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                System.out.println("[" + description.getName() + "] " + r.getLevel() + ": " + r.getMessage());
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    public void onEnable() {}
    public void onDisable() {}

    public Server getServer() { return server; }
    public PluginDescriptionFile getDescription() { return description; }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public Logger getLogger() { return logger; }

    /** A file of the plugin's own jar (or, for a plugin on the classpath, of the classpath). */
    @Override
    public InputStream getResource(String name) {
        try {
            URL url = loader instanceof URLClassLoader u ? u.findResource(name) : loader.getResource(name);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Null for a name that plugin.yml does not declare. */
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getResource("config.yml")) {
            // With no config.yml in the jar nothing is saved and no error is raised; Bukkit's
            // saveDefaultConfig throws IllegalArgumentException then.
            if (in == null) return;
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            Map<String, Object> values = new HashMap<>();
            try (InputStream in = getResource("config.yml")) {
                if (in != null) values.putAll(new Yaml().<Map<String, Object>>load(in));
                File file = new File(dataFolder, "config.yml");
                if (file.exists()) {
                    try (InputStream own = Files.newInputStream(file.toPath())) {
                        Map<String, Object> m = new Yaml().load(own);
                        // Only top-level keys merge: a section in the data folder's config.yml
                        // replaces the jar's whole section, whereas Bukkit keeps the jar's value
                        // for any nested path the file lacks.
                        if (m != null) values.putAll(m);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            config = new FileConfiguration(values);
        }
        return config;
    }
}
