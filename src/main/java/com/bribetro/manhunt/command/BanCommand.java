/*
 * Handles the ban command during the ban phase: it checks that the sender is a player, that the
 * ban phase is active and that the player is a hunter or runner, then either opens the ban GUI or
 * turns a 1-based number into a BanCategory and submits it as that side's ban. Each side may ban
 * only one category, and neither side may pick the category the other side has already banned. All
 * feedback goes out as localized message keys.
 */
package com.bribetro.manhunt.command;

import com.bribetro.manhunt.ManhuntManager;
import com.bribetro.manhunt.QuietManhuntMessages;
import com.bribetro.manhunt.ban.BanCategory;
import com.bribetro.manhunt.ban.BanManager;
import com.bribetro.manhunt.ban.BanPhaseGUI;

import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /ban [n] — called with no args opens the ban GUI.
 * /ban <n> bans category n directly (hunter uses hunter ban, runner uses runner ban).
 */
public class BanCommand implements CommandExecutor {

    private final BanManager banManager;
    private final ManhuntManager manhuntManager;

    public BanCommand(BanManager banManager, ManhuntManager manhuntManager) {
        this.banManager = banManager;
        this.manhuntManager = manhuntManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) {
            // Console senders cannot take part, so the message is built with a null player.
            sender.sendMessage(QuietManhuntMessages.text((Player) null, "quietmanhunt.error.players_only", QuietManhuntMessages.no()));
            return true;
        }

        if (!banManager.isBanPhaseActive()) {
            p.sendMessage(QuietManhuntMessages.text(p, "quietmanhunt.ban.not_active", QuietManhuntMessages.no()));
            return true;
        }

        // Team membership decides which side's ban slot the choice fills.
        UUID uid = p.getUniqueId();
        boolean isHunter = manhuntManager.isHunter(uid);
        boolean isRunner = manhuntManager.isRunner(uid);

        if (!isHunter && !isRunner) {
            p.sendMessage(QuietManhuntMessages.text(p, "quietmanhunt.ban.not_in_game", QuietManhuntMessages.no()));
            return true;
        }

        BanCategory[] cats = BanCategory.values();

        if (args.length == 0) {
            // Open ban GUI
            BanPhaseGUI.open(p, banManager, manhuntManager);
            return true;
        }

        int index;
        try {
            // The argument is 1-based: "1" gives index 0, the first BanCategory constant in
            // declaration order. Non-numeric input such as "abc" fails to parse and is rejected.
            index = Integer.parseInt(args[0]) - 1;
        } catch (NumberFormatException e) {
            p.sendMessage(QuietManhuntMessages.text(p, "quietmanhunt.ban.invalid_number", QuietManhuntMessages.no()));
            return true;
        }

        // With five categories, for example, "0" gives -1 and "6" gives 5, and both are rejected;
        // the message reports cats.length as the maximum.
        if (index < 0 || index >= cats.length) {
            p.sendMessage(QuietManhuntMessages.text(p, "quietmanhunt.ban.invalid_range", QuietManhuntMessages.of("max", cats.length)));
            return true;
        }

        BanCategory chosen = cats[index];

        // A player counted as both hunter and runner takes this hunter branch, because it is
        // tested first.
        if (isHunter) {
            if (banManager.getHunterBan() != null) {
                p.sendMessage(QuietManhuntMessages.text(p, "quietmanhunt.ban.hunter_already",
                        QuietManhuntMessages.of("category", banManager.getHunterBan().getDisplayName())));
                return true;
            }
            // This stops the hunter from repeating the runners' ban. While no runner ban exists,
            // getRunnerBan is null and never equals a chosen constant.
            if (chosen == banManager.getRunnerBan()) {
                p.sendMessage(QuietManhuntMessages.text(p, "quietmanhunt.ban.already_banned_by_other", QuietManhuntMessages.no()));
                return true;
            }
            // submitHunterBan can still refuse the ban; a false result is reported as a generic
            // failure, and success sends no message from here.
            if (!banManager.submitHunterBan(chosen)) {
                p.sendMessage(QuietManhuntMessages.text(p, "quietmanhunt.ban.failed", QuietManhuntMessages.no()));
            }
        } else {
            if (banManager.getRunnerBan() != null) {
                p.sendMessage(QuietManhuntMessages.text(p, "quietmanhunt.ban.runner_already",
                        QuietManhuntMessages.of("category", banManager.getRunnerBan().getDisplayName())));
                return true;
            }
            if (chosen == banManager.getHunterBan()) {
                p.sendMessage(QuietManhuntMessages.text(p, "quietmanhunt.ban.already_banned_by_other", QuietManhuntMessages.no()));
                return true;
            }
            if (!banManager.submitRunnerBan(chosen)) {
                p.sendMessage(QuietManhuntMessages.text(p, "quietmanhunt.ban.failed", QuietManhuntMessages.no()));
            }
        }
        // Every path returns true, so Bukkit never prints the command's usage text.
        return true;
    }
}
