/*
 * Routes each inventory click to one of three menus by the open view's title. The setup menu's
 * buttons change team, timer, ranked and auto-prepare settings on the shared ManhuntManager and
 * then redraw the menu. The runner and hunter lists toggle the clicked head's player and return to
 * the setup menu. The ban menu turns a click into the /ban command a player could type. All game
 * state lives in the manager, so each redraw reads it afresh.
 */
package com.bribetro.manhunt.listener;

import com.bribetro.manhunt.ManhuntManager;
import com.bribetro.manhunt.QuietManhunt;
import com.bribetro.manhunt.SelectionMode;
import com.bribetro.manhunt.ban.BanCategory;
import com.bribetro.manhunt.ban.BanPhaseGUI;
import com.bribetro.manhunt.gui.ManhuntGUI;
import com.bribetro.manhunt.gui.PlayerSelectGUI;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Handles clicks in the setup menu, the player list and the ban menu. The menus have no holder, so
 * they are told apart by the open view's title, and every click in them is cancelled.
 */
public class GUIListener implements Listener {

    private final ManhuntManager manager;

    public GUIListener(ManhuntManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks by a HumanEntity that is not a Player are left untouched.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = event.getView().getTitle();
        // The raw slot counts across the whole view with the top inventory first, so it matches
        // the menu's own slot layout.
        int slot = event.getRawSlot();
        // Worked out once because it both selects this branch and later decides whether the toggle
        // goes to the runners or the hunters.
        boolean runnerList = PlayerSelectGUI.getRunnerTitle().equals(title);

        if (ManhuntGUI.TITLE.equals(title)) {
            event.setCancelled(true);
            onSetupClick(player, slot, event.isRightClick());
        } else if (runnerList || PlayerSelectGUI.getHunterTitle().equals(title)) {
            event.setCancelled(true);
            ItemStack item = event.getCurrentItem();
            // A slot without a player's head does nothing, but the click stays cancelled because
            // that happened first.
            if (item == null || !(item.getItemMeta() instanceof SkullMeta meta) || meta.getOwningPlayer() == null) return;
            UUID target = meta.getOwningPlayer().getUniqueId();
            if (runnerList) manager.toggleRunner(target);
            else manager.toggleHunter(target);
            ManhuntGUI.open(player, manager);
        } else if (BanPhaseGUI.getTitle().equals(title)) {
            event.setCancelled(true);
            // A slot that holds no category gives null and the click is dropped; for example,
            // BOWS, third in declaration order, is sent as "ban 3".
            BanCategory category = BanPhaseGUI.getCategoryAt(slot);
            // The same checks and messages as typing the command, as the menu's lore promises.
            if (category != null) player.performCommand("ban " + (category.ordinal() + 1));
        }
    }

    private void onSetupClick(Player player, int slot, boolean rightClick) {
        if (slot == ManhuntGUI.getSlotAddRunner()) {
            PlayerSelectGUI.open(player, manager, SelectionMode.RUNNER);
            return;
        }
        if (slot == ManhuntGUI.getSlotAddHunter()) {
            PlayerSelectGUI.open(player, manager, SelectionMode.HUNTER);
            return;
        }
        if (slot == ManhuntGUI.getSlotStart()) {
            // The inventory is closed before the start, so a menu that the start opens, such as
            // the ban menu, stays open.
            player.closeInventory();
            if (manager.isAutoPrepare()) {
                // With auto-prepare on, startGame runs only as the callback once the prepare in
                // the first loaded world has finished, so the state stays IDLE until then.
                QuietManhunt.getInstance().getPrepareCommand().runPrepare(Bukkit.getWorlds().get(0), manager::startGame);
            } else {
                manager.startGame();
            }
            return;
        }

        // Heads are drawn in team order, so the i-th head slot is the i-th member.
        List<UUID> runners = new ArrayList<>(manager.getRunners());
        List<UUID> hunters = new ArrayList<>(manager.getHunters());
        // indexOf gives -1 for a slot that is not a head slot, and a head slot past the end of the
        // team fails the size check, so neither case does anything.
        int runnerIndex = indexOf(ManhuntGUI.getRunnerSlots(), slot);
        int hunterIndex = indexOf(ManhuntGUI.getHunterSlots(), slot);
        if (runnerIndex >= 0 && runnerIndex < runners.size()) {
            manager.toggleRunner(runners.get(runnerIndex));
        } else if (hunterIndex >= 0 && hunterIndex < hunters.size()) {
            manager.toggleHunter(hunters.get(hunterIndex));
        } else if (slot == ManhuntGUI.getSlotTimer()) {
            // A left click adds 30 seconds, so two clicks give 60, and a right click resets the
            // timer to 0.
            if (rightClick) manager.resetTimer();
            else manager.addTime(30);
        } else if (slot == ManhuntGUI.getSlotRanked()) {
            manager.toggleRankedMode();
        } else if (slot == ManhuntGUI.getSlotAutoPrepare()) {
            manager.toggleAutoPrepare();
        } else {
            return;
        }
        ManhuntGUI.open(player, manager);
    }

    /**
     * A linear search that returns the first matching position, or -1 when the slot is absent.
     */
    private static int indexOf(int[] slots, int slot) {
        for (int i = 0; i < slots.length; i++) if (slots[i] == slot) return i;
        return -1;
    }
}
