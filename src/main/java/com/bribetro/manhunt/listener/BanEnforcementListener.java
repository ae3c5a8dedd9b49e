/*
 * Keeps banned item types out of players' hands while a game is RUNNING, using BanManager to
 * decide which Material types are banned. Crafting results of banned types are blanked, pickups
 * are cancelled, and clicks on banned items in an open container are cancelled. A repeating task
 * also strips banned items from every online player's inventory, which catches items that were
 * already held when their type became banned. All paths send the warning through warnPlayer, which
 * limits messages to one per player every five seconds.
 */
package com.bribetro.manhunt.listener;

import com.bribetro.manhunt.GameState;
import com.bribetro.manhunt.ManhuntManager;
import com.bribetro.manhunt.QuietManhunt;
import com.bribetro.manhunt.QuietManhuntMessages;
import com.bribetro.manhunt.ban.BanManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class BanEnforcementListener implements Listener {

    /**
     * Minimum gap, in milliseconds, between two ban warnings to the same player.
     */
    private static final long WARN_COOLDOWN_MS = 5000;

    private final BanManager banManager;
    private final ManhuntManager manhuntManager;
    /**
     * Holds the last warning time per player, keyed by UUID. The event handlers and the repeating
     * task all run on the server's main thread, so a plain HashMap is used here.
     */
    private final Map<UUID, Long> lastWarnTime = new HashMap<>();

    public BanEnforcementListener(BanManager banManager, ManhuntManager manhuntManager) {
        this.banManager = banManager;
        this.manhuntManager = manhuntManager;
        // Scheduling the task here means that creating the listener starts the periodic scan, so
        // QuietManhunt.getInstance() must already be available at that point.
        startInventoryScan();
    }

    @EventHandler
    public void onCraft(PrepareItemCraftEvent event) {
        if (manhuntManager.getState() != GameState.RUNNING) return;
        ItemStack result = event.getInventory().getResult();
        if (result == null || result.getType() == Material.AIR) return;
        if (banManager.isBanned(result.getType())) {
            // Blanking the result leaves the grid in place but gives nothing to take out. No
            // warning is sent here, because this event fires while the grid is still being
            // arranged.
            event.getInventory().setResult(new ItemStack(Material.AIR));
        }
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (manhuntManager.getState() != GameState.RUNNING) return;
        if (banManager.isBanned(event.getItem().getItemStack().getType())) {
            event.setCancelled(true);
            warnPlayer(player);
        }
    }

    /**
     * Handles inventory interactions:
     *  - Shift-click of a banned item out of a container (top inventory) is blocked.
     *  - Direct click inside a container is always blocked for banned items.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (manhuntManager.getState() != GameState.RUNNING) return;

        // This is true only for the top inventory of the view, such as a chest. Clicks in the
        // player's own inventory never count as in the container, so the two checks below only
        // ever cancel clicks on the top inventory.
        boolean clickedInContainer = event.getClickedInventory() != null
                && event.getClickedInventory() != event.getView().getBottomInventory();

        // Shift-click: item moves to whichever inventory isn't the source
        if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY && clickedInContainer) {
            ItemStack item = event.getCurrentItem();
            if (item != null && banManager.isBanned(item.getType())) {
                event.setCancelled(true);
                warnPlayer(player);
            }
            // Returns early so that a shift-click is not checked a second time by the direct-click
            // block below.
            return;
        }

        // Direct interaction inside the container
        if (clickedInContainer) {
            ItemStack item = event.getCurrentItem();
            if (item != null && banManager.isBanned(item.getType())) {
                event.setCancelled(true);
                warnPlayer(player);
            }
        }
    }

    /**
     * Periodically scans all players' inventories
     * and drops any items that have become banned.
     * Runs every 2 seconds.
     */
    private void startInventoryScan() {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (manhuntManager.getState() != GameState.RUNNING) return;
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // Scan player inventory
                    for (int i = 0; i < p.getInventory().getSize(); i++) {
                        ItemStack item = p.getInventory().getItem(i);
                        if (item == null || item.getType() == Material.AIR) continue;
                        if (banManager.isBanned(item.getType())) {
                            p.getInventory().setItem(i, null);
                            // The slot is cleared before the item is dropped at the player's feet,
                            // so the item is not left both in the inventory and on the ground.
                            p.getWorld().dropItemNaturally(p.getLocation(), item);
                            warnPlayer(p);
                        }
                    }
                }
            }
        }.runTaskTimer(QuietManhunt.getInstance(), 40L, 40L);
    }

    private void warnPlayer(Player player) {
        long now = System.currentTimeMillis();
        // A player with no entry defaults to 0, so their first warning is always sent. For
        // example, after a warning at t = 1000 ms, a new one at 4000 ms is dropped because 3000 <
        // 5000, while one at 6000 ms is sent.
        if (now - lastWarnTime.getOrDefault(player.getUniqueId(), 0L) >= WARN_COOLDOWN_MS) {
            lastWarnTime.put(player.getUniqueId(), now);
            player.sendMessage(QuietManhuntMessages.text(player, "quietmanhunt.ban.banned_item", QuietManhuntMessages.no()));
        }
    }
}
