// Stand-in for the Paper server: the console that starts it and plays players from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Starts the server in the current folder and reads one verb a line. Time passes only while
 * "wait TICKS" runs. The end of input stops the server as "stop" does.
 */
public final class Console {
    private Console() {}

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && run(server, line)) {
            // each line is one verb
        }
        server.stop();
    }

    /** Runs one verb; false for "stop". */
    public static boolean run(Server server, String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty() || a[0].startsWith("#")) return true;
        try {
            if (a[0].equals("stop")) return false;
            act(server, a);
        } catch (RuntimeException e) {
            System.out.println("[console] error: " + e);
        }
        return true;
    }

    private static String rest(String[] a, int from) { return String.join(" ", Arrays.copyOfRange(a, from, a.length)); }

    private static void act(Server s, String[] a) {
        switch (a[0]) {
            case "join" -> s.join(a[1], a.length > 2 ? a[2] : "en_us");
            case "console" -> s.dispatchCommand(s.getConsoleSender(), rest(a, 1));
            case "dragon" -> {
                World end = s.getWorld("world_the_end");
                EnderDragon dragon = new EnderDragon(end.getSpawnLocation());
                end.addEntity(dragon);
                dragon.remove();
                s.getPluginManager().callEvent(new EntityDeathEvent(dragon));
                System.out.println("[server] the ender dragon died");
            }
            case "setblock" -> s.getWorld(a[1]).setBlock(i(a[2]), i(a[3]), i(a[4]), Material.valueOf(a[5]));
            case "wait" -> s.tick(i(a[1]));
            default -> actAs(s, a, player(s, a[1]));
        }
    }

    private static void actAs(Server s, String[] a, Player p) {
        switch (a[0]) {
            case "op" -> p.setOp(true);
            case "cmd" -> p.performCommand(rest(a, 2));
            case "click" -> click(s, p, i(a[2]), a.length > 3 ? a[3] : "");
            case "close" -> p.closeInventory();
            case "chat" -> chat(s, p, rest(a, 2));
            case "give" -> p.getInventory().addItem(new ItemStack(Material.valueOf(a[2]), a.length > 3 ? i(a[3]) : 1));
            case "chest" -> {
                Inventory chest = new Inventory(27, "Chest");
                for (int k = 2; k < a.length; k++) chest.setItem(k - 2, new ItemStack(Material.valueOf(a[k])));
                p.openInventory(chest);
            }
            case "craft" -> {
                // The result goes straight into the player's inventory once the event returns; on
                // a Paper server this event only sets what the result slot shows, and crafting
                // waits for a click on that slot.
                CraftingInventory grid = s.getPluginManager().callEvent(new PrepareItemCraftEvent(
                        new CraftingInventory(new ItemStack(Material.valueOf(a[2]))))).getInventory();
                ItemStack result = grid.getResult();
                if (result != null && result.getType() != Material.AIR) p.getInventory().addItem(result);
                p.receive("crafted", String.valueOf(result));
            }
            case "pickup" -> {
                Item item = p.getWorld().dropItemNaturally(p.getLocation(), new ItemStack(Material.valueOf(a[2])));
                if (!s.getPluginManager().callEvent(new EntityPickupItemEvent(p, item)).isCancelled()) {
                    p.getInventory().addItem(item.getItemStack());
                    item.remove();
                    p.receive("picked up", a[2]);
                }
            }
            case "award" -> {
                Advancement adv = s.getAdvancement(a[2]);
                AdvancementProgress progress = p.getAdvancementProgress(adv);
                adv.getCriteria().forEach(progress::awardCriteria);
            }
            case "kill" -> kill(s, p);
            case "tp" -> p.teleport(new Location(s.getWorld(a[2]), d(a[3]), d(a[4]), d(a[5])));
            case "info" -> info(s, p);
            case "look" -> look(p);
            default -> throw new IllegalArgumentException("unknown verb " + a[0]);
        }
    }

    private static Player player(Server s, String name) {
        Player p = s.getPlayer(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    private static int i(String v) { return Integer.parseInt(v); }
    private static double d(String v) { return Double.parseDouble(v); }

    /** A click that no listener cancels moves the stack into the other inventory. */
    private static void click(Server s, Player p, int raw, String how) {
        InventoryView view = p.getOpenInventory();
        InventoryClickEvent e = s.getPluginManager().callEvent(
                new InventoryClickEvent(p, view, raw, how.equals("right"), how.equals("shift")));
        ItemStack item = e.getCurrentItem();
        if (e.isCancelled() || item == null) return;
        Inventory from = e.getClickedInventory();
        Inventory to = from == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
        if (to == null) return;
        // Any click that no listener cancels moves the whole stack to the other inventory,
        // whatever the action; on a Paper server a plain pickup puts the stack on the cursor
        // instead.
        from.setItem(e.getSlot(), null);
        to.addItem(item);
        p.receive("moved", item.toString());
    }

    private static void chat(Server s, Player p, String text) {
        AsyncPlayerChatEvent e = s.getPluginManager().callEvent(
                new AsyncPlayerChatEvent(p, text, new HashSet<>(s.getOnlinePlayers())));
        if (e.isCancelled()) return;
        // Fills the format with the account name and the text as typed; Bukkit fills it with the
        // display name and the event's message.
        String line = String.format(e.getFormat(), p.getName(), text);
        for (Player r : s.getOnlinePlayers()) if (e.getRecipients().contains(r)) r.sendMessage(line);
        System.out.println("[chat] " + line);
    }

    /** Drops the inventory (items with Curse of Vanishing vanish) and respawns at the bed or world spawn. */
    private static void kill(Server s, Player p) {
        // This event carries no drop list, so handlers cannot change what the loop below drops;
        // Bukkit's PlayerDeathEvent lets them edit getDrops.
        s.getPluginManager().callEvent(new PlayerDeathEvent(p));
        Inventory inv = p.getInventory();
        for (int k = 0; k < inv.getSize(); k++) {
            ItemStack item = inv.getItem(k);
            if (item != null && !item.getItemMeta().hasEnchant(Enchantment.VANISHING_CURSE)) {
                p.getWorld().dropItemNaturally(p.getLocation(), item);
            }
        }
        inv.clear();
        p.getActivePotionEffects().forEach(e -> p.removePotionEffect(e.getType()));
        p.setHealth(20);
        p.setFoodLevel(20);
        Location bed = p.getBedSpawnLocation();
        p.teleport(bed != null ? bed : s.getWorlds().get(0).getSpawnLocation());
        System.out.println("[server] " + p.getName() + " died and respawned");
        // The respawn event fires after the teleport, so it cannot choose the spot; on a Paper
        // server it fires first and setRespawnLocation decides where the player appears.
        s.getPluginManager().callEvent(new PlayerRespawnEvent(p));
    }

    private static void info(Server s, Player p) {
        System.out.println("[info " + p.getName() + "] at " + p.getLocation() + ", " + p.getGameMode()
                + ", health " + p.getHealth() + ", food " + p.getFoodLevel() + ", effects " + p.getActivePotionEffects()
                + ", compass " + p.getCompassTarget() + ", open \"" + p.getOpenInventory().getTitle() + "\"");
        List<String> items = Arrays.stream(contents(p.getInventory())).filter(x -> x != null).map(String::valueOf).toList();
        System.out.println("[info " + p.getName() + "] inventory " + items);
    }

    private static ItemStack[] contents(Inventory inv) {
        ItemStack[] out = new ItemStack[inv.getSize()];
        for (int k = 0; k < out.length; k++) out[k] = inv.getItem(k);
        return out;
    }

    private static void look(Player p) {
        Inventory top = p.getOpenInventory().getTopInventory();
        if (top == null) { System.out.println("[look " + p.getName() + "] nothing open"); return; }
        System.out.println("[look " + p.getName() + "] " + top.getTitle());
        for (int row = 0; row * 9 < top.getSize(); row++) {
            StringBuilder b = new StringBuilder("  row " + row + ":");
            for (int k = row * 9; k < row * 9 + 9 && k < top.getSize(); k++) {
                ItemStack item = top.getItem(k);
                boolean filler = item == null || " ".equals(item.getItemMeta().getDisplayName());
                if (!filler) b.append(" [").append(k).append("] ").append(item);
            }
            System.out.println(b);
        }
    }
}
