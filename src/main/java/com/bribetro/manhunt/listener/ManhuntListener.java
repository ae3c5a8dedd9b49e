/*
 * Reacts to deaths and respawns only while the manager's state is RUNNING. Idle, ban phase,
 * countdown and ended games ignore all three events.
 */
package com.bribetro.manhunt.listener;

import com.bribetro.manhunt.GameState;
import com.bribetro.manhunt.ManhuntManager;
import com.bribetro.manhunt.QuietManhuntMessages;

import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Ends a running game on a runner's death (hunters win) or the ender dragon's death (runners win),
 * and hands a respawning hunter a new compass, since the old one vanishes on death.
 */
public class ManhuntListener implements Listener {

    private final ManhuntManager manager;

    public ManhuntListener(ManhuntManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (manager.getState() != GameState.RUNNING) return;
        Player player = event.getEntity();
        // The death of any one runner ends the game, even when other runners remain, while a
        // hunter's death leaves it running.
        if (manager.isRunner(player.getUniqueId())) {
            manager.endGame(QuietManhuntMessages.s("quietmanhunt.game.hunters_win",
                    QuietManhuntMessages.of("runner", player.getName())));
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (manager.getState() != GameState.RUNNING) return;
        // Any ender dragon's death counts, in whichever world it happens.
        if (event.getEntity() instanceof EnderDragon) {
            manager.endGame(QuietManhuntMessages.s("quietmanhunt.game.runners_win"));
        }
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        if (manager.getState() != GameState.RUNNING) return;
        Player player = event.getPlayer();
        if (manager.isHunter(player.getUniqueId())) {
            // Only hunters are given a compass. A hunter who respawns during the countdown gets
            // none, because of the state check above.
            player.getInventory().addItem(manager.createCompass());
        }
    }
}
