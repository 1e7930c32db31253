// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit;

import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server: one world, the online players, the plug-ins loaded from their jars, their
 * commands, listeners and tasks. Nothing happens between ticks. Everything that reaches a player,
 * the console or everyone is printed to the given stream, and so is the log.
 */
public class Server {
    private final File directory;
    private final PrintStream out;
    private final Logger logger;
    private final World world;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Queue<Runnable> answers = new ConcurrentLinkedQueue<>();
    private int currentTick;

    /** The plug-ins' data folders go under directory/plugins. */
    public Server(File directory, PrintStream out) {
        this.directory = directory;
        this.out = out;
        this.logger = logger("Server");
        this.world = new World(this, "world");
        Bukkit.setServer(this);
    }

    public Logger getLogger() { return logger; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public int getCurrentTick() { return currentTick; }
    public List<World> getWorlds() { return List.of(world); }
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    public Player getPlayerExact(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }
    public Player getPlayer(UUID id) { return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null); }

    /** Sends to every player and the console. */
    public int broadcast(Component message) {
        String line = deliver("everyone", message);
        players.values().forEach(player -> player.received().add(line));
        console.received().add(line);
        return players.size() + 1;
    }

    /** Stand-in: prints a message with whom it went to and its colour, and returns the line. */
    public String deliver(String to, Component message) {
        TextColor color = message.color();
        String kind = color == null ? "" : " [" + (color instanceof NamedTextColor named ? named.toString() : color.asHexString()) + "]";
        String line = "-> " + to + kind + ": " + PlainTextComponentSerializer.plainText().serialize(message);
        print(line);
        return line;
    }
    public void print(String line) { synchronized (out) { out.println(line); } }

    /** Stand-in: loads a plug-in jar (or classes folder) as a server does, from its plugin.yml, and enables it. */
    public JavaPlugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
        URL descriptor = loader.findResource("plugin.yml");
        if (descriptor == null) throw new IllegalArgumentException(file + " holds no plugin.yml");
        Map<String, Object> yml;
        try (InputStream in = descriptor.openStream()) { yml = new Yaml().load(in); }
        PluginMeta meta = new PluginMeta(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")), String.valueOf(yml.get("main")));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(meta.getMainClass()).getDeclaredConstructor().newInstance();
        plugin.init(this, meta, new File(directory, "plugins/" + meta.getName()), loader, logger(meta.getName()));
        if (yml.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((name, value) -> {
                Map<?, ?> fields = value instanceof Map<?, ?> map ? map : Map.of();
                PluginCommand command = new PluginCommand(name.toString(), plugin, fields.get("usage") == null ? null : fields.get("usage").toString());
                commands.put(name.toString().toLowerCase(Locale.ROOT), command);
                if (fields.get("aliases") instanceof List<?> aliases) aliases.forEach(alias -> commands.putIfAbsent(alias.toString().toLowerCase(Locale.ROOT), command));
            });
        }
        plugins.add(plugin);
        logger.info("Enabling " + meta.getName() + " v" + meta.getVersion());
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException | LinkageError error) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + meta.getName(), error);
            disable(plugin);
        }
        return plugin;
    }
    public PluginCommand getPluginCommand(String name, JavaPlugin owner) {
        PluginCommand command = commands.get(name.toLowerCase(Locale.ROOT));
        return command != null && command.getPlugin() == owner ? command : null;
    }

    /** Stand-in: disables every plug-in, as stopping the server does. */
    public void shutdown() {
        plugins.forEach(this::disable);
        logger.info("Server stopped");
    }
    private void disable(JavaPlugin plugin) {
        if (plugin.isEnabled()) logger.info("Disabling " + plugin.getName());
        try {
            plugin.setEnabled(false);
        } catch (RuntimeException error) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), error);
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregister(plugin);
    }

    /** Stand-in: what a remote service answers arrives at the start of the next tick. */
    public void answerLater(Runnable answer) { answers.add(answer); }

    /** Stand-in: one tick. Service answers and due tasks run first, then the world's time and entities move on. */
    public void tick() {
        currentTick++;
        for (int waiting = answers.size(); waiting > 0; waiting--) answers.poll().run();
        scheduler.tick(currentTick);
        world.tick();
    }

    /** Stand-in: a player joins at the world spawn. */
    public Player join(String name, boolean op) {
        if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        Player player = new Player(this, world.getSpawnLocation(), name, op);
        players.put(name.toLowerCase(Locale.ROOT), player);
        world.addEntity(player);
        broadcast(Component.text(name + " joined the game", NamedTextColor.YELLOW));
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }
    public void quit(Player player) {
        player.closeInventory();
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        world.removeEntity(player);
        broadcast(Component.text(player.getName() + " left the game", NamedTextColor.YELLOW));
    }

    /** Stand-in: runs a command line, with or without its slash, as the sender typed it. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }
    /** Stand-in: what pressing tab after this partial command line offers. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").split(" ", -1);
        if (parts.length == 1) return commands.keySet().stream().filter(name -> name.startsWith(parts[0].toLowerCase(Locale.ROOT))).toList();
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }
    /** Stand-in: a chat line, handed to the listeners on a chat thread; unless cancelled everyone sees it. */
    public void chat(Player player, String text) throws InterruptedException {
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        Thread chatThread = new Thread(() -> pluginManager.callEvent(event), "Async Chat Thread");
        chatThread.start();
        chatThread.join();
        if (!event.isCancelled()) broadcast(Component.text("<" + player.getName() + "> " + text));
    }

    private Logger logger(String name) {
        Logger created = Logger.getAnonymousLogger();
        created.setUseParentHandlers(false);
        Formatter formatter = new SimpleFormatter();
        created.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                print("[" + name + "] " + record.getLevel() + ": " + formatter.formatMessage(record));
                if (record.getThrown() != null) print("    " + record.getThrown());
            }
            @Override public void flush() { out.flush(); }
            @Override public void close() { }
        });
        return created;
    }
}
