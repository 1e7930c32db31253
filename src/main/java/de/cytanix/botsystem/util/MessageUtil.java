package de.cytanix.botsystem.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;

/**
 * Command answers, coloured by kind: green after success, yellow for notices, red for errors.
 */
public final class MessageUtil {

    private MessageUtil() {}

    public static void ok(CommandSender sender, String text) { sender.sendMessage(Component.text(text, NamedTextColor.GREEN)); }
    public static void info(CommandSender sender, String text) { sender.sendMessage(Component.text(text, NamedTextColor.YELLOW)); }
    public static void error(CommandSender sender, String text) { sender.sendMessage(Component.text(text, NamedTextColor.RED)); }
}
