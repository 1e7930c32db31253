package de.cytanix.botsystem.death;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.bot.Bot;
import de.cytanix.botsystem.bot.BotManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;

/**
 * Keeps immortal bots alive and marks mortal ones DEAD when their mannequin dies, so /bot respawn
 * can bring them back.
 */
public final class BotDeathManager implements Listener {
    private final BotSystemPlugin plugin;
    private final BotManager bots;

    public BotDeathManager(BotSystemPlugin plugin, BotManager bots) {
        this.plugin = plugin;
        this.bots = bots;
    }

    /**
     * Only the hit that would kill is cancelled, so an immortal bot still takes lighter damage.
     * Hits a shield already blocked are skipped.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        Bot bot = bots.fromEntity(event.getEntity().getUniqueId()).orElse(null);
        if (bot != null && bot.immortal() && bot.entity().getHealth() - event.getFinalDamage() <= 0) event.setCancelled(true);
    }

    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        Bot bot = bots.fromEntity(event.getEntity().getUniqueId()).orElse(null);
        if (bot == null) return;
        bots.markDead(bot);
        plugin.builds().cancel(bot);
        // The bot's BotInventory lives on and respawn puts it back on, so the mannequin drops
        // nothing; otherwise every death would duplicate the kit.
        event.getDrops().clear();
    }
}
