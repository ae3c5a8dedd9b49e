// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.command;

/** The server console: it has every permission and prints what it is sent. */
public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) { System.out.println("[console] " + message); }

    @Override
    public boolean hasPermission(String permission) { return true; }

    @Override
    public String getName() { return "CONSOLE"; }
}
