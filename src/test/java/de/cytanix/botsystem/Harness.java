package de.cytanix.botsystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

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

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        int start = printed.size();
        for (String line : lines) console.execute(line);
        return new String(printed.toByteArray(), start, printed.size() - start, StandardCharsets.UTF_8);
    }

    /** Everything printed since the server started. */
    String log() { return printed.toString(StandardCharsets.UTF_8); }

    @Override public void close() { server.shutdown(); }
}
