/*
 * Randomly assigns teams and a starting time. One random online player becomes the runner and
 * every other online player a hunter, then one value drawn from the random-times config list
 * becomes the timer. The command refuses during COUNTDOWN or RUNNING, and when fewer than 2
 * players are online; an ENDED game is reset first. The result is broadcast to everyone.
 */
package com.bribetro.manhunt.command;

import com.bribetro.manhunt.GameState;
import com.bribetro.manhunt.ManhuntManager;
import com.bribetro.manhunt.QuietManhunt;
import com.bribetro.manhunt.QuietManhuntMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RandomCommand implements CommandExecutor {
    private static final Random RANDOM = new Random();
    private final ManhuntManager manager;

    public RandomCommand(ManhuntManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Unlike the manhunt command, this check lets the command run in the BANNING state.
        if (manager.getState() == GameState.COUNTDOWN || manager.getState() == GameState.RUNNING) {
            sender.sendMessage(QuietManhuntMessages.text(sender, "quietmanhunt.error.game_running", QuietManhuntMessages.no()));
            return true;
        }
        // A copy of the online players gives a stable list for index-based picking.
        List<? extends Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        if (online.size() < 2) {
            sender.sendMessage(QuietManhuntMessages.text(sender, "quietmanhunt.error.need_2_players", QuietManhuntMessages.no()));
            return true;
        }
        if (manager.getState() == GameState.ENDED) {
            manager.reset();
        }
        // Both teams are emptied first so that no earlier assignments carry over into the random
        // split.
        manager.getRunners().clear();
        manager.getHunters().clear();

        Player runner = online.get(RANDOM.nextInt(online.size()));
        manager.toggleRunner(runner.getUniqueId());
        for (Player p : online) {
            if (!p.equals(runner)) manager.toggleHunter(p.getUniqueId());
        }

        List<Integer> times = QuietManhunt.getInstance().getConfig().getIntegerList("random-times");
        // A missing or empty config list falls back to 0, which is shown with the no-time message
        // instead of "0s".
        if (times.isEmpty()) times = List.of(0);
        int time = times.get(RANDOM.nextInt(times.size()));
        // Resetting first keeps the drawn value from being added on top of earlier time; with
        // random-times [0, 30, 60], drawing 60 gives a timer of 60 shown as "60s".
        manager.resetTimer();
        manager.addTime(time);

        String timeDisplay = time == 0
                ? QuietManhuntMessages.s("quietmanhunt.random.no_time")
                : time + "s";
        Bukkit.broadcastMessage(QuietManhuntMessages.s("quietmanhunt.random.result",
                QuietManhuntMessages.of("player", runner.getName(), "time", timeDisplay)));
        return true;
    }
}
