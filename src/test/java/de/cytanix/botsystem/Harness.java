package de.cytanix.botsystem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import de.cytanix.botsystem.bot.Bot;

import org.bukkit.Server;

import standin.Console;

/**
 * The stand-in server of the start command, with BotSystem loaded from its plugin.yml in a
 * temporary folder; tests type the start command's lines and read what they printed.
 */
final class Harness implements AutoCloseable {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final Server server;
    final Console console;
    final BotSystemPlugin plugin;

    Harness(Path folder) throws Exception {
        server = new Server(folder.toFile(), new PrintStream(printed, true, StandardCharsets.UTF_8));
        plugin = (BotSystemPlugin) server.loadPlugin(new File("target/classes"));
        console = new Console(server);
    }

    /** Starts with this config.yml in the data folder; the keys it leaves out take the code's defaults. */
    Harness(Path folder, String config) throws Exception {
        this(writeConfig(folder, config));
    }

    private static Path writeConfig(Path folder, String config) throws Exception {
        Files.createDirectories(folder.resolve("plugins/BotSystem"));
        Files.writeString(folder.resolve("plugins/BotSystem/config.yml"), config);
        return folder;
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        int start = printed.size();
        for (String line : lines) console.execute(line);
        return new String(printed.toByteArray(), start, printed.size() - start, StandardCharsets.UTF_8);
    }

    /** The bot of that name, which must exist. */
    Bot bot(String name) { return plugin.bots().find(name).orElseThrow(); }

    /** Fails unless the output holds every part. */
    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), part + " missing in:\n" + out);
    }

    /** Everything printed since the server started. */
    String log() { return printed.toString(StandardCharsets.UTF_8); }

    @Override public void close() { server.shutdown(); }
}
