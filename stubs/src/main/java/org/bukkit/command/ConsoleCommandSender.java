// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

/** The server console: it holds every permission and prints what it is sent. */
public class ConsoleCommandSender implements CommandSender {
    private final Server server;
    private final List<String> received = new ArrayList<>();

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override public void sendMessage(Component message) { received.add(server.deliver("console", message)); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public String getName() { return "CONSOLE"; }
    /** Stand-in: the messages the console received, as printed. */
    public List<String> received() { return received; }
}
