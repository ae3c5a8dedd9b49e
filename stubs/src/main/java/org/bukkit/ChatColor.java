// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit;

public enum ChatColor {
    DARK_GRAY('8'), DARK_RED('4'), GOLD('6'), GREEN('a'), RED('c'), WHITE('f'), STRIKETHROUGH('m');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "§" + code; }
}
