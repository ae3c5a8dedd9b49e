/*
 * Opens a chest listing online players as heads so the opener can pick runners or hunters. The
 * SelectionMode argument only chooses the title; the contents are the same in both modes. Each
 * head's lore shows whether that player is currently a runner, a hunter or neither. The title
 * getters return the same strings used when opening, so other code can recognise these inventories
 * by title.
 */
package com.bribetro.manhunt.gui;

import com.bribetro.manhunt.ManhuntManager;
import com.bribetro.manhunt.QuietManhuntMessages;
import com.bribetro.manhunt.SelectionMode;

import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class PlayerSelectGUI {

    public static String getRunnerTitle() {
        return ChatColor.GREEN + QuietManhuntMessages.s("quietmanhunt.gui.select.runner_title");
    }

    public static String getHunterTitle() {
        return ChatColor.RED + QuietManhuntMessages.s("quietmanhunt.gui.select.hunter_title");
    }

    public static void open(Player opener, ManhuntManager manager, SelectionMode mode) {
        Collection<? extends Player> online = Bukkit.getOnlinePlayers();
        // Rounds the player count up to whole rows of 9 and then clamps it to between 1 and 6
        // rows. For example, 10 players gives ceil(1.11) * 9 = 18, 0 players gives 0 and is raised
        // to 9, and 60 players gives 63 and is capped at 54.
        int size = (int) Math.ceil(online.size() / 9.0) * 9;
        if (size < 9) size = 9;
        if (size > 54) size = 54;

        String title = mode == SelectionMode.RUNNER ? getRunnerTitle() : getHunterTitle();
        Inventory inv = Bukkit.createInventory(null, size, title);

        String statusRunner = QuietManhuntMessages.s("quietmanhunt.gui.select.status_runner");
        String statusHunter = QuietManhuntMessages.s("quietmanhunt.gui.select.status_hunter");
        String statusNone = QuietManhuntMessages.s("quietmanhunt.gui.select.status_none");
        int i = 0;
        for (Player target : online) {
            // When more than 54 players are online, only the first 54 in iteration order get a
            // head.
            if (i >= size) break;

            ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) skull.getItemMeta();
            meta.setOwningPlayer(target);
            meta.setDisplayName(ChatColor.WHITE + target.getName());

            String status;
            // Runner is checked first, so a player listed in both teams shows the runner status.
            if (manager.isRunner(target.getUniqueId())) {
                status = statusRunner;
            } else if (manager.isHunter(target.getUniqueId())) {
                status = statusHunter;
            } else {
                status = statusNone;
            }
            meta.setLore(List.of(status));
            skull.setItemMeta(meta);
            inv.setItem(i++, skull);
        }

        opener.openInventory(inv);
    }
}
