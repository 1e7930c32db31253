// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.command;

import java.util.List;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.plugin.java.JavaPlugin;

/** A command declared in a plug-in's plugin.yml. */
public class PluginCommand extends Command {
    private final JavaPlugin owner;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, JavaPlugin owner, String usage) {
        super(name);
        this.owner = owner;
        this.usage = usage;
    }

    public JavaPlugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** Stand-in: runs the executor; false from it sends the usage, as a server does. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (executor == null || !owner.isEnabled()) return;
        try {
            if (!executor.onCommand(sender, this, label, args) && usage != null) sender.sendMessage(Component.text(usage.replace("<command>", label)));
        } catch (RuntimeException error) {
            owner.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", error);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command", NamedTextColor.RED));
        }
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, label, args);
    }
}
