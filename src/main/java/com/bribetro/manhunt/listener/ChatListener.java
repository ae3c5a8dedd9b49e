/*
 * While a game is in COUNTDOWN or RUNNING, limits each team member's chat to online members of
 * their own team, using a team-specific format. Players on neither team, and all chat outside
 * those two states, are left untouched.
 */
package com.bribetro.manhunt.listener;

import com.bribetro.manhunt.GameState;
import com.bribetro.manhunt.ManhuntManager;
import com.bribetro.manhunt.QuietManhuntMessages;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

    private final ManhuntManager manager;

    public ChatListener(ManhuntManager manager) {
        this.manager = manager;
    }

    /**
     * HIGHEST priority runs after lower-priority listeners, so this recipient list replaces any
     * changes they made.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        GameState state = manager.getState();
        if (state != GameState.RUNNING && state != GameState.COUNTDOWN) return;

        UUID uuid = event.getPlayer().getUniqueId();
        boolean isHunter = manager.isHunter(uuid);
        boolean isRunner = manager.isRunner(uuid);

        if (!isHunter && !isRunner) return;

        // Clearing the recipients first means that only teammates added below receive the message.
        // The sender receives it only through their own entry in the team list.
        event.getRecipients().clear();

        // Hunter is checked first, so a player listed in both teams chats with the hunters.
        if (isHunter) {
            for (UUID id : manager.getHunters()) {
                // Bukkit.getPlayer returns null for players who are offline, so offline team
                // members are skipped.
                Player p = Bukkit.getPlayer(id);
                if (p != null) event.getRecipients().add(p);
            }
            event.setFormat(QuietManhuntMessages.s("quietmanhunt.chat.hunter_format"));
        } else {
            for (UUID id : manager.getRunners()) {
                Player p = Bukkit.getPlayer(id);
                if (p != null) event.getRecipients().add(p);
            }
            event.setFormat(QuietManhuntMessages.s("quietmanhunt.chat.runner_format"));
        }
    }
}
