/*
 * Plugin entry point that builds the bot system's managers when the plugin is enabled and saves
 * and shuts them down when it is disabled. On enable it writes the default config, tops up its
 * sample lists, and creates the route, kit, tab-list, bot and build managers in dependency order.
 * It then registers the listeners, points /bot and any optional extra commands at one shared
 * BotCommand, and starts the per-tick brain task last. On disable it stops the task, saves routes
 * and kits, removes the bots, and cancels what is left on the scheduler. bots() and builds() give
 * the AI classes access to the bot and build managers.
 */
package de.cytanix.botsystem;

import de.cytanix.botsystem.ai.BotBrainTask;
import de.cytanix.botsystem.ai.BotShieldListener;
import de.cytanix.botsystem.bot.BotManager;
import de.cytanix.botsystem.build.BotBuildManager;
import de.cytanix.botsystem.command.BotCommand;
import de.cytanix.botsystem.death.BotDeathManager;
import de.cytanix.botsystem.inventory.BotInventoryGUI;
import de.cytanix.botsystem.inventory.BotInventoryListener;
import de.cytanix.botsystem.kit.BotKitManager;
import de.cytanix.botsystem.route.BotRouteManager;
import de.cytanix.botsystem.route.RouteToolListener;
import de.cytanix.botsystem.skin.BotSkinManager;
import de.cytanix.botsystem.tab.BotTabListManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class BotSystemPlugin extends JavaPlugin {
    private BotManager botManager;
    private BotRouteManager routeManager;
    private BotKitManager kitManager;
    private BotBrainTask brainTask;
    private BotBuildManager buildManager;
    private BotTabListManager tabListManager;

    @Override
    public void onEnable() {
        // The default file must exist before migrateVarietyLists reads and possibly rewrites the
        // live config.
        saveDefaultConfig();
        migrateVarietyLists();

        BotSkinManager skinManager = new BotSkinManager(this);
        this.routeManager = new BotRouteManager(this);
        this.kitManager = new BotKitManager(this);
        this.tabListManager = new BotTabListManager(this);
        // BotManager takes the skin, route and tab-list managers, so it has to be built after
        // them.
        this.botManager = new BotManager(this, skinManager, routeManager, tabListManager);
        this.buildManager = new BotBuildManager(this);
        BotInventoryGUI inventoryGUI = new BotInventoryGUI(this, botManager);

        getServer().getPluginManager().registerEvents(new RouteToolListener(this, botManager, routeManager), this);
        getServer().getPluginManager().registerEvents(new BotInventoryListener(this, botManager, inventoryGUI), this);
        getServer().getPluginManager().registerEvents(new BotShieldListener(this, botManager), this);
        getServer().getPluginManager().registerEvents(new BotDeathManager(this, botManager), this);
        getServer().getPluginManager().registerEvents(buildManager, this);
        getServer().getPluginManager().registerEvents(tabListManager, this);

        BotCommand botCommand = new BotCommand(this, botManager, routeManager, kitManager);
        PluginCommand command = getCommand("bot");
        // Without /bot in the plugin descriptor, enabling fails here, before any task is started.
        if (command == null) throw new IllegalStateException("Command /bot fehlt in plugin.yml");
        command.setExecutor(botCommand);
        command.setTabCompleter(botCommand);

        // These commands are optional: each one that is declared shares the /bot executor, and
        // each one that is missing is skipped.
        for (String commandName : List.of("botrandomnick", "botnick", "botskin")) {
            PluginCommand extra = getCommand(commandName);
            if (extra != null) { extra.setExecutor(botCommand); extra.setTabCompleter(botCommand); }
        }

        // Started after every manager and listener exists, because each tick it calls builds() and
        // bots().
        this.brainTask = new BotBrainTask(this, botManager);
        this.brainTask.start();
        getLogger().info("BotSystem " + getPluginMeta().getVersion() + " ist bereit (Paper Mannequin backend).");
    }

    @Override
    public void onDisable() {
        // Stopping the brain first keeps AI ticks from running while the bots are being removed;
        // routes and kits are saved before the removal happens.
        if (brainTask != null) brainTask.stop();
        if (routeManager != null) routeManager.saveAll();
        if (kitManager != null) kitManager.save();
        if (botManager != null) botManager.removeAll(false);
        getServer().getScheduler().cancelTasks(this);
    }

    public BotManager bots() { return botManager; }
    public BotBuildManager builds() { return buildManager; }

    /**
     * Replaces any sample list shorter than its minimum with the whole bundled list (no merge). A
     * first-name list of 12 entries is below 20, so all of its entries are replaced, while profile
     * names need at least 100. The accuracy pair is changed to 0.42/0.88 only when it equals
     * 0.78/0.96 within 0.0001, so any pair the admin has tuned is left as it is. The config is
     * saved only if something changed.
     */
    private void migrateVarietyLists() {
        YamlConfiguration defaults;
        // One stream of the bundled file, closed again after reading.
        try (InputStream resource = getResource("config.yml")) {
            // With no bundled config, nothing is migrated, not even the accuracy pair.
            if (resource == null) return;
            defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(resource, StandardCharsets.UTF_8));
        } catch (IOException error) {
            // A failure while closing the stream is rethrown unchecked and aborts onEnable.
            throw new UncheckedIOException(error);
        }
        boolean changed = false;
        for (String path : List.of("bots.random-name-parts.first", "bots.random-name-parts.second", "skins.profile-names")) {
            int minimum = path.equals("skins.profile-names") ? 100 : 20;
            if (getConfig().getStringList(path).size() < minimum) {
                getConfig().set(path, defaults.getStringList(path));
                changed = true;
            }
        }
        if (Math.abs(getConfig().getDouble("combat.accuracy.minimum") - 0.78) < 0.0001
            && Math.abs(getConfig().getDouble("combat.accuracy.maximum") - 0.96) < 0.0001) {
            getConfig().set("combat.accuracy.minimum", 0.42);
            getConfig().set("combat.accuracy.maximum", 0.88);
            changed = true;
        }
        if (changed) saveConfig();
    }
}
