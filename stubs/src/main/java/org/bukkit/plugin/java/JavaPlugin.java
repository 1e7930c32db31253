// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** A plug-in's main class. The server gives it its meta, data folder and class loader before enabling it. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private URLClassLoader loader;
    private Logger logger;
    private YamlConfiguration config;
    private boolean enabled;

    /** Stand-in: called by the server right after the plug-in's class is created. */
    public final void init(Server server, PluginMeta meta, File dataFolder, URLClassLoader loader, Logger logger) {
        this.server = server; this.meta = meta; this.dataFolder = dataFolder; this.loader = loader; this.logger = logger;
    }

    public void onEnable() { }
    public void onDisable() { }

    public final Server getServer() { return server; }
    public final PluginMeta getPluginMeta() { return meta; }
    @Override public final String getName() { return meta.getName(); }
    public final File getDataFolder() { return dataFolder; }
    public final Logger getLogger() { return logger; }
    @Override public final boolean isEnabled() { return enabled; }
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name, this); }

    /** Stand-in: enabling runs onEnable, disabling onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    /** A file bundled in the plug-in's jar, or null. */
    public InputStream getResource(String name) {
        URL url = loader.findResource(name);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }
    public YamlConfiguration getConfig() {
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }
    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException error) {
            logger.severe("Could not save config.yml: " + error.getMessage());
        }
    }
    /** Writes the bundled config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream bundled = getResource("config.yml")) {
            if (bundled == null) return;
            Files.createDirectories(dataFolder.toPath());
            Files.copy(bundled, file.toPath());
        } catch (IOException error) {
            logger.severe("Could not save config.yml: " + error.getMessage());
        }
    }
}
