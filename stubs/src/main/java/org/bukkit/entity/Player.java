// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** An online player; what it receives is printed headed by its name and kept in getReceived(). */
public class Player extends Entity implements OfflinePlayer, CommandSender {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final String locale;
    private boolean op;
    private final Inventory inventory = new Inventory(36, "Inventory");
    private Inventory open;
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20;
    private int foodLevel = 20, level, fireTicks;
    private float saturation = 5, exp;
    private boolean flying, allowFlight;
    private Location bedSpawn, compassTarget;
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Map<String, Set<String>> advancements = new HashMap<>();
    private final List<String> received = new ArrayList<>();

    public Player(Server server, String name, UUID uuid, String locale, Location at) {
        super(at);
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.locale = locale;
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public String getName() { return name; }
    public String getLocale() { return locale; }
    public void setOp(boolean op) { this.op = op; }

    /** An op has every permission; anyone else the default that plugin.yml declares for it. */
    @Override
    public boolean hasPermission(String permission) {
        String def = server.getPermissionDefault(permission);
        // An op passes every check here, unlike Bukkit, where an op lacks permissions declared
        // with default false or not op.
        return op || "true".equals(def) || ("not op".equals(def) && !op);
    }

    public boolean performCommand(String commandLine) { return server.dispatchCommand(this, commandLine); }

    // ── What the player receives ─────────────────────────────────────────

    public List<String> getReceived() { return received; }

    public void receive(String kind, String text) {
        received.add(kind + ": " + text);
        System.out.println("[" + name + "] " + kind + ": " + text);
    }

    @Override public void sendMessage(String message) { receive("chat", message); }
    public void sendActionBar(String message) { receive("actionbar", message); }
    public void playSound(Location at, Sound sound, float volume, float pitch) { receive("sound", sound + " " + pitch); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title", title + " | " + subtitle);
    }

    // ── Inventories ──────────────────────────────────────────────────────

    public Inventory getInventory() { return inventory; }

    public InventoryView openInventory(Inventory inventory) {
        open = inventory;
        receive("opened", inventory.getTitle());
        return getOpenInventory();
    }

    public void closeInventory() { open = null; }

    /** With nothing open, the player's own crafting view. */
    public InventoryView getOpenInventory() {
        return new InventoryView(open, inventory, open == null ? "Crafting" : open.getTitle());
    }

    // ── State ────────────────────────────────────────────────────────────

    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public double getHealth() { return health; }
    /**
     * Any value is kept here, unlike Bukkit, which throws IllegalArgumentException for health
     * below 0 or above the maximum.
     */
    public void setHealth(double health) { this.health = health; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int food) { foodLevel = food; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public void setExp(float exp) { this.exp = exp; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public void setFlying(boolean flying) { this.flying = flying; }
    public void setAllowFlight(boolean allow) { allowFlight = allow; }
    public Location getBedSpawnLocation() { return bedSpawn; }
    /**
     * The force flag is ignored and any location is kept, unlike Bukkit, which without force keeps
     * it only where a valid bed stands.
     */
    public void setBedSpawnLocation(Location at, boolean force) { bedSpawn = at == null ? null : at.clone(); }
    public Location getCompassTarget() { return compassTarget; }
    public void setCompassTarget(Location at) { compassTarget = at.clone(); }

    public CompletableFuture<Boolean> teleportAsync(Location to) {
        teleport(to);
        return CompletableFuture.completedFuture(true);
    }

    // ── Potion effects; they end when their ticks run out ─────────────────

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    public void tickEffects() {
        effects.replaceAll((t, e) -> e.tick());
        effects.values().removeIf(e -> e.getDuration() <= 0);
    }

    // ── Advancements ─────────────────────────────────────────────────────

    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        return new AdvancementProgress(advancement,
                advancements.computeIfAbsent(advancement.key(), k -> new HashSet<>()));
    }

    @Override
    public String toString() { return name; }
}
