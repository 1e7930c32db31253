/*
 * Checks the bots' hunger, healing and sleep through Harness: after spawning Bob1, the tests set
 * its food level directly, run ticks and read food, health, inventory and the state shown by /bot
 * list.
 */
package de.cytanix.botsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.cytanix.botsystem.bot.Bot;

class SurvivalTest {
    @TempDir Path folder;

    /**
     * Joins Alex as operator, has him spawn Bob1 and returns that bot.
     */
    private static Bot spawn(Harness harness) {
        harness.run("join Alex op", "Alex: /bot spawn Bob1");
        return harness.bot("Bob1");
    }

    @Test
    void movingDrainsFoodThenBotEatsPreferredFood() throws Exception {
        try (Harness harness = new Harness(folder)) {
            Bot bot = spawn(harness);
            // Food 16 with saturation 1 leaves little reserve, so 450 ticks of random walking must
            // drain it before the bot eats.
            bot.setFoodLevel(16);
            bot.setSaturation(1);
            for (Material food : new Material[] {Material.APPLE, Material.BREAD, Material.COOKED_PORKCHOP}) {
                bot.inventory().add(new ItemStack(food));
            }
            harness.run("Alex: /bot rotate random Bob1", "tick 450");
            assertEquals(20, bot.foodLevel());
            // The bot ends full and only the cooked porkchop is gone, so of the three foods it ate
            // the porkchop.
            assertEquals(-1, bot.inventory().find(Material.COOKED_PORKCHOP));
            assertTrue(bot.inventory().find(Material.APPLE) != -1 && bot.inventory().find(Material.BREAD) != -1);
        }
    }

    @Test
    void starvingHurtsFullFoodHealsAndFood16IsEnough() throws Exception {
        try (Harness harness = new Harness(folder)) {
            Bot bot = spawn(harness);
            bot.setFoodLevel(0);
            // With food 0, 80 ticks cost exactly one health point; at food 20, another 80 ticks
            // heal it back.
            harness.run("tick 80");
            assertEquals(19.0, bot.entity().getHealth());
            bot.setFoodLevel(20);
            harness.run("tick 80");
            assertEquals(20.0, bot.entity().getHealth());
            bot.inventory().add(new ItemStack(Material.BREAD));
            // At food 16, with bread in its inventory, the bot does not eat for 100 ticks: 16 is
            // enough.
            bot.setFoodLevel(16);
            harness.run("tick 100");
            assertEquals(16, bot.foodLevel());
            assertNotEquals(-1, bot.inventory().find(Material.BREAD));
        }
    }

    @Test
    void sleepsAtNightNearBedAndWakes() throws Exception {
        try (Harness harness = new Harness(folder)) {
            spawn(harness);
            // A nearby bed and night time make Bob1 lie in it within 60 ticks, at the bed block's
            // centre, 5.5 65 3.5.
            String out = harness.run("setblock 5 65 3 red_bed", "time 13000", "tick 60", "Alex: /bot list", "status Bob1");
            assertTrue(out.contains("Bob1 | SLEEPING") && out.contains("at world 5.50 65.00 3.50 health 20.0 pose SLEEPING"), out);
            // Setting day wakes it within 2 ticks, back to IDLE and standing.
            out = harness.run("time 1000", "tick 2", "Alex: /bot list", "status Bob1");
            assertTrue(out.contains("Bob1 | IDLE") && out.contains("pose STANDING"), out);
            out = harness.run("time 13000", "tick 300", "Alex: /bot list");
            assertTrue(out.contains("Bob1 | SLEEPING"), out);
            // A fight order also wakes it: FIGHTING and standing within 2 ticks.
            out = harness.run("Alex: /bot fight Bob1 Alex", "tick 2", "Alex: /bot list", "status Bob1");
            assertTrue(out.contains("Bob1 | FIGHTING") && out.contains("pose STANDING"), out);
        }
    }
}
