/*
 * Plugin entry point: onEnable stores the static instance, writes the default config, initialises
 * messages and logs a banner. It then builds one ManhuntManager and one BanManager and binds four
 * commands and four event listeners that share them. ManhuntManager reaches the plugin and the ban
 * manager back through getInstance, so the instance must be set before any of its methods run.
 * onDisable resets a match that has left IDLE, which cancels its scheduled tasks.
 */
package com.bribetro.manhunt;

import com.bribetro.manhunt.ban.BanManager;
import com.bribetro.manhunt.command.BanCommand;
import com.bribetro.manhunt.command.ManhuntCommand;
import com.bribetro.manhunt.command.PrepareCommand;
import com.bribetro.manhunt.command.RandomCommand;
import com.bribetro.manhunt.listener.BanEnforcementListener;
import com.bribetro.manhunt.listener.ChatListener;
import com.bribetro.manhunt.listener.GUIListener;
import com.bribetro.manhunt.listener.ManhuntListener;

import org.bukkit.plugin.java.JavaPlugin;

public class QuietManhunt extends JavaPlugin {

    private static QuietManhunt instance;
    private ManhuntManager manager;
    private PrepareCommand prepareCommand;
    private BanManager banManager;

    @Override
    public void onEnable() {
        // Set first, because other classes call getInstance, which returns null until this runs.
        instance = this;

        saveDefaultConfig();
        QuietManhuntMessages.init(this);
        printWatermark();

        manager = new ManhuntManager();
        prepareCommand = new PrepareCommand(this);
        banManager = new BanManager();

        // getCommand returns null for a name that the plugin descriptor does not declare, so each
        // of these four names must be declared there.
        getCommand("quiet_manhunt").setExecutor(new ManhuntCommand(manager));
        getCommand("quietprepare").setExecutor(prepareCommand);
        getCommand("quiet_random").setExecutor(new RandomCommand(manager));
        getCommand("ban").setExecutor(new BanCommand(banManager, manager));

        getServer().getPluginManager().registerEvents(new GUIListener(manager), this);
        getServer().getPluginManager().registerEvents(new ManhuntListener(manager), this);
        getServer().getPluginManager().registerEvents(new ChatListener(manager), this);
        getServer().getPluginManager().registerEvents(
                new BanEnforcementListener(banManager, manager), this);
    }

    @Override
    public void onDisable() {
        // manager is still null if onEnable failed before creating it.
        if (manager != null && manager.getState() != GameState.IDLE) {
            manager.reset();
        }
    }

    /**
     * Logs an ASCII banner and the version taken from the plugin descriptor.
     */
    private void printWatermark() {
        getLogger().info("§r");
        getLogger().info("  ____        _      _   __  __             _    ");
        getLogger().info(" / __ \\      (_)    | | |  \\/  |           | |   ");
        getLogger().info("| |  | |_   _ _  ___| |_| \\  / | __ _ _ __ | |_ ");
        getLogger().info("| |  | | | | | |/ _ \\ __| |\\/| |/ _` | '_ \\| __|");
        getLogger().info("| |__| | |_| | |  __/ |_| |  | | (_| | | | | |_ ");
        getLogger().info(" \\___\\_\\\\__,_|_|\\___|\\__|_|  |_|\\__,_|_| |_|\\__|");
        getLogger().info("§r");
        getLogger().info("  QuietManhunt v" + getDescription().getVersion() + " — by ExampleDev");
        getLogger().info("§r");
    }

    public static QuietManhunt getInstance() { return instance; }
    public ManhuntManager getManager() { return manager; }
    public PrepareCommand getPrepareCommand() { return prepareCommand; }
    public BanManager getBanManager() { return banManager; }
}
