/*
 * Opens the manhunt setup GUI for a player, but only while no game is in progress: in the BANNING,
 * COUNTDOWN and RUNNING states it refuses with an error. If the last game has ENDED, the manager
 * is reset first, so the GUI opens on a fresh state rather than on the finished game.
 */
package com.bribetro.manhunt.command;

import com.bribetro.manhunt.GameState;
import com.bribetro.manhunt.ManhuntManager;
import com.bribetro.manhunt.QuietManhuntMessages;
import com.bribetro.manhunt.gui.ManhuntGUI;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ManhuntCommand implements CommandExecutor {
    private final ManhuntManager manager;

    public ManhuntCommand(ManhuntManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage(QuietManhuntMessages.text((Player) null, "quietmanhunt.error.players_only", QuietManhuntMessages.no()));
            return true;
        }
        GameState state = manager.getState();
        // BANNING counts as running here, so teams cannot be changed once bans have started.
        if (state == GameState.BANNING || state == GameState.COUNTDOWN || state == GameState.RUNNING) {
            p.sendMessage(QuietManhuntMessages.text(p, "quietmanhunt.error.game_running", QuietManhuntMessages.no()));
            return true;
        }
        if (manager.getState() == GameState.ENDED) {
            manager.reset();
        }
        ManhuntGUI.open(p, manager);
        return true;
    }
}
