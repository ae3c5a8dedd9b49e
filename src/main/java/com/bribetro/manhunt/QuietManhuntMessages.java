/*
 * Loads translated message strings from JSON and looks them up by player or by server language,
 * filling {name} placeholders. init creates the lang directory in the data folder. It writes a
 * default config.json and copies the bundled en_us and tr_tr files only when they are absent, then
 * reads the config and every language map. init must run before any lookup, because the config,
 * the maps and the logger used for missing-key warnings are all set there. A lookup tries the
 * chosen language's override file, then its bundled copy, then both for the fallback language, and
 * finally returns the key itself.
 */
package com.bribetro.manhunt;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class QuietManhuntMessages {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Language codes shipped as resources; each is copied into lang/ on first start and loaded as
     * a default map when its resource exists.
     */
    private static final List<String> DEFAULT_LANGS = List.of("en_us", "tr_tr");

    /**
     * Bundled strings, keyed by language code and then by message key, filled only from the jar
     * resources.
     */
    private static final Map<String, Map<String, String>> DEFAULT = new HashMap<>();
    private static final Map<String, Map<String, String>> OVERRIDES = new HashMap<>();
    /**
     * Concurrent set of "lang:key" pairs already warned about, so each missing translation is
     * logged once.
     */
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private static Plugin plugin;
    private static Path configDir;
    /**
     * Starts with the built-in defaults, so lookups still work if config.json cannot be read;
     * loadConfig replaces it on success.
     */
    private static Config config = new Config();

    private QuietManhuntMessages() {}

    /**
     * An IOException skips the remaining steps: if the config copy fails, for example, no
     * languages are loaded and lookups return their keys.
     */
    public static void init(Plugin owner) {
        plugin = owner;
        configDir = owner.getDataFolder().toPath();
        try {
            Files.createDirectories(configDir.resolve("lang"));
            copyDefaultConfig();
            copyDefaultLanguages();
            loadConfig();
            loadLanguages();
        } catch (IOException e) {
            owner.getLogger().warning("Failed to load messages: " + e.getMessage());
        }
    }

    /** Returns a translated string for the given player's language, applying {placeholder} substitution. */
    public static String text(Player player, String key, Map<String, String> ph) {
        return resolve(player, key, ph);
    }

    /** Returns a translated string for a CommandSender (non-player uses server language). */
    public static String text(CommandSender sender, String key, Map<String, String> ph) {
        // Only a Player carries a locale; the console and other senders get null and therefore the
        // server language.
        return resolve(sender instanceof Player p ? p : null, key, ph);
    }

    /** Returns a translated string using the server language. */
    public static String s(String key, Map<String, String> ph) {
        return resolve(null, key, ph);
    }

    /** Returns a translated string using the server language with no placeholders. */
    public static String s(String key) {
        return resolve(null, key, Map.of());
    }

    /** Sends a translated message to every online player using each player's own language. */
    public static void broadcast(String key, Map<String, String> ph) {
        // Resolves once per player, so in per-player mode each recipient can get a different
        // language.
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendMessage(text(p, key, ph));
        }
    }

    // --- placeholder map helpers ---

    public static Map<String, String> of(String k, Object v) {
        // String.valueOf turns a null value into the text "null"; Map.of throws on null keys and,
        // in the larger overloads, on duplicate keys.
        return Map.of(k, String.valueOf(v));
    }

    public static Map<String, String> of(String k1, Object v1, String k2, Object v2) {
        return Map.of(k1, String.valueOf(v1), k2, String.valueOf(v2));
    }

    public static Map<String, String> of(String k1, Object v1, String k2, Object v2, String k3, Object v3) {
        return Map.of(k1, String.valueOf(v1), k2, String.valueOf(v2), k3, String.valueOf(v3));
    }

    public static Map<String, String> no() {
        return Map.of();
    }

    // --- internal lookup ---

    private static String resolve(Player player, String key, Map<String, String> ph) {
        // With the default config a key is tried in tr_tr (override, then bundled), then in en_us;
        // if neither has it, the miss is logged once and the key comes back with no substitution.
        String lang = languageFor(player);
        String msg = lookup(lang, key);
        if (msg == null) msg = lookup(config.fallbackLanguage, key);
        if (msg == null) { warnMissing(key, lang); return key; }
        // Plain text replacement of each {name} occurrence, e.g. "Time: {time}" with of("time",
        // 12) becomes "Time: 12"; braces with no matching entry stay as written.
        for (Map.Entry<String, String> e : ph.entrySet()) {
            msg = msg.replace("{" + e.getKey() + "}", e.getValue());
        }
        return msg;
    }

    private static String languageFor(Player player) {
        // Per-player language applies only when languageMode is anything but "server" (case
        // ignored) and a player is given.
        if (!"server".equalsIgnoreCase(config.languageMode) && player != null) {
            return normalizeLanguage(player.getLocale());
        }
        return normalizeLanguage(config.serverLanguage);
    }

    private static String lookup(String lang, String key) {
        // Normalized here as well, because fallbackLanguage arrives straight from the config.
        String n = normalizeLanguage(lang);
        Map<String, String> ov = OVERRIDES.get(n);
        // An override file replaces only the keys it contains; any key it lacks still comes from
        // the bundled map of the same language.
        if (ov != null && ov.containsKey(key)) return ov.get(key);
        Map<String, String> def = DEFAULT.get(n);
        if (def != null && def.containsKey(key)) return def.get(key);
        return null;
    }

    private static String normalizeLanguage(String lang) {
        // Null or blank becomes en_us; otherwise the code is only lowercased, so "EN_US" and
        // "en_us" share one map but "en-us" does not.
        if (lang == null || lang.isBlank()) return "en_us";
        return lang.toLowerCase(Locale.ROOT);
    }

    // --- file management ---

    private static void copyDefaultConfig() throws IOException {
        Path p = configDir.resolve("config.json");
        // An existing config.json is never overwritten; a new one holds the Config field defaults
        // as pretty-printed JSON.
        if (Files.exists(p)) return;
        try (Writer w = Files.newBufferedWriter(p, StandardCharsets.UTF_8)) {
            GSON.toJson(new Config(), w);
        }
    }

    private static void copyDefaultLanguages() throws IOException {
        for (String lang : DEFAULT_LANGS) {
            Path target = configDir.resolve("lang").resolve(lang + ".json");
            if (Files.exists(target)) continue;
            String resource = "assets/quietmanhunt/lang/" + lang + ".json";
            try (InputStream in = plugin.getResource(resource)) {
                // A missing bundled resource is skipped without a warning.
                if (in != null) Files.copy(in, target);
            }
        }
    }

    private static void loadConfig() throws IOException {
        Path p = configDir.resolve("config.json");
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file, which keeps the current Config instead of
            // clearing it.
            Config loaded = GSON.fromJson(r, Config.class);
            if (loaded != null) config = loaded;
        } catch (JsonParseException e) {
            // A syntax error keeps the current Config, so the plugin still enables.
            plugin.getLogger().warning("Failed to load config.json: " + e.getMessage());
        }
    }

    private static void loadLanguages() throws IOException {
        // Clearing first means a repeated call drops languages whose files were removed.
        DEFAULT.clear();
        OVERRIDES.clear();
        for (String lang : DEFAULT_LANGS) {
            String resource = "assets/quietmanhunt/lang/" + lang + ".json";
            try (InputStream in = plugin.getResource(resource)) {
                if (in != null) DEFAULT.put(lang, parseJson(in));
            }
        }
        Path langDir = configDir.resolve("lang");
        // Every .json file becomes an override, including the copies made by copyDefaultLanguages,
        // so on a fresh install the overrides equal the bundled maps.
        try (Stream<Path> paths = Files.list(langDir)) {
            paths.filter(p -> p.getFileName().toString().endsWith(".json"))
                    .forEach(QuietManhuntMessages::loadOverride);
        }
    }

    private static void loadOverride(Path path) {
        String fname = path.getFileName().toString();
        // e.g. "TR_tr.json" loses its five-character suffix and becomes language "tr_tr".
        String lang = normalizeLanguage(fname.substring(0, fname.length() - ".json".length()));
        try (InputStream in = Files.newInputStream(path)) {
            OVERRIDES.put(lang, parseJson(in));
        } catch (IOException | JsonParseException | IllegalStateException e) {
            plugin.getLogger().warning("Failed to load lang override " + path + ": " + e.getMessage());
        }
    }

    private static Map<String, String> parseJson(InputStream in) throws IOException {
        JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            // Only primitive values are kept: numbers and booleans become their text, while nested
            // objects, arrays and JSON null are skipped.
            if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
        }
        return map;
    }

    private static void warnMissing(String key, String lang) {
        // Set.add returns true only for the first miss of this pair.
        if (WARNED.add(lang + ":" + key)) {
            plugin.getLogger().warning("Missing translation '" + key + "' for lang '" + lang + "'");
        }
    }

    /**
     * Field names match the keys in config.json; with these defaults every message uses tr_tr and
     * en_us fills the gaps.
     */
    private static final class Config {
        String languageMode = "server";
        String serverLanguage = "tr_tr";
        String fallbackLanguage = "en_us";
    }
}
