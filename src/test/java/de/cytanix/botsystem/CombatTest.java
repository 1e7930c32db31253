package de.cytanix.botsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.cytanix.botsystem.bot.Bot;
import de.cytanix.botsystem.bot.BotState;

class CombatTest {
    @TempDir Path folder;

    private Harness start() throws Exception {
        Harness harness = new Harness(folder, "combat:\n  misses:\n    enabled: false\n  shield:\n    block-chance: 1.0\n");
        harness.run("join Alex op", "give Alex netherite_sword");
        return harness;
    }


    private static long fighting(Harness harness) { return harness.plugin.bots().all().stream().filter(Bot::fightMode).count(); }

    @Test
    void immortalSurvivesMortalDiesUntilRespawn() throws Exception {
        try (Harness harness = start()) {
            String out = harness.run("Alex: /bot spawn Bob1", "Alex: /bot give Bob1 Diamond", "tp Alex 10 65 10",
                "Alex: /bot tp Bob1", "Alex: /bot immortal Bob1 on", "hit Alex Bob1", "hit Alex Bob1", "hit Alex Bob1");
            assertTrue(out.contains("Immortal für 1 Bot(s): AN"), out);
            assertFalse(out.contains("(dead)"), out);
            out = harness.run("Alex: /bot immortal Bob1 off", "hit Alex Bob1", "Alex: /bot list", "entities", "tablist Alex");
            assertTrue(out.contains("(dead)") && out.contains("- Bob1 | DEAD"), out);
            assertFalse(out.contains("Mannequin Bob1") || out.contains("tablist Alex: Bob1"), out);
            out = harness.run("Alex: /bot respawn Bob1", "status Bob1", "tablist Alex", "Alex: /bot respawn Bob1");
            assertTrue(out.contains("Bob1 ist respawnt."), out);
            assertTrue(out.contains("at world 0.50 65.00 0.50 health 20.0"), out);
            assertTrue(out.contains("HAND=DIAMOND_SWORD") && out.contains("HEAD=DIAMOND_HELMET"), out);
            assertTrue(out.contains("tablist Alex: Bob1") && out.contains("Der Bot ist nicht tot."), out);
        }
    }

    @Test
    void fightApproachesAndDamagesPlayer() throws Exception {
        try (Harness harness = start()) {
            String out = harness.run("tp Alex 8 65 0", "Alex: /bot spawn Bob1", "tp Alex 0 65 0",
                "Alex: /bot fight Bob1 mehrere Alex Carl", "tick 5");
            assertTrue(out.contains("Spieler Carl ist nicht online."), out);
            assertFalse(harness.bot("Bob1").fightMode());
            assertEquals(BotState.IDLE, harness.bot("Bob1").state());
            out = harness.run("Alex: /bot fight Bob1 Alex", "tick 10", "Alex: /bot list");
            assertTrue(out.contains("1 von 1 Bot(s) greifen 1 ausgewählte Spieler an.") && out.contains("Bob1 | FIGHTING"), out);
            assertEquals("Alex", harness.bot("Bob1").currentTarget().getName());
            assertTrue(harness.run("tick 300").contains("Alex died"));
        }
    }

    @Test
    void fightPercentageAndTargetRules() throws Exception {
        try (Harness harness = start()) {
            harness.run("join Ben", "Alex: /bot spawn 3");
            String out = harness.run("Alex: /bot fight @a Alex (50%)");
            assertTrue(out.contains("2 von 3 Bot(s) greifen 1 ausgewählte Spieler an."), out);
            assertEquals(2, fighting(harness));
            out = harness.run("Alex: /bot fight @a mehrere Alex Ben 100%");
            assertTrue(out.contains("3 von 3 Bot(s) greifen 2 ausgewählte Spieler an."), out);
            out = harness.run("Alex: /bot fight @a nearby 1%");
            assertTrue(out.contains("1 von 3 Bot(s) greifen Spieler in der Nähe an."), out);
            assertEquals(1, fighting(harness));
            for (String bad : List.of("Alex 0%|Prozent muss zwischen 1% und 100% liegen.",
                    "Alex 101%|Prozent muss zwischen 1% und 100% liegen.",
                    "nearby Alex|Nach nearby sind nur optionale Prozent erlaubt.",
                    "mehrere|/bot fight <auswahl> mehrere <spieler...> [prozent%]",
                    "mehrere 50%|/bot fight <auswahl> mehrere <spieler...> [prozent%]")) {
                String[] parts = bad.split("\\|");
                out = harness.run("Alex: /bot fight @a " + parts[0]);
                assertTrue(out.contains("-> Alex [red]: " + parts[1]), out);
            }
            assertEquals(1, fighting(harness));
        }
    }

    @Test
    void shieldBlocksPlayerHit() throws Exception {
        try (Harness harness = start()) {
            String out = harness.run("Alex: /bot spawn Bob1", "give Alex shield 1 offhand", "Alex: /bot kit create Sh",
                "Alex: /bot give Bob1 Sh", "hit Alex Bob1", "status Bob1", "Alex: /bot info Bob1");
            assertTrue(out.contains("hit Bob1: health 20.0"), out);
            assertTrue(out.contains("OFF_HAND=SHIELD x1 damage 1"), out);
            assertTrue(out.contains("Schild: [Block=1/1"), out);
        }
    }

    @Test
    void lowHealthFighterEatsGoldenApple() throws Exception {
        try (Harness harness = start()) {
            String out = harness.run("Alex: /bot spawn Bob1", "Alex: /bot give Bob1 Diamond", "tp Alex 12 65 0",
                "Alex: /bot fight Bob1 Alex", "hit Alex Bob1", "hit Alex Bob1", "tick 40", "status Bob1");
            assertTrue(out.contains("REGENERATION") && out.contains("ABSORPTION"), out);
        }
    }

    @Test
    void goldenAppleWaitsForLowHealthAndDistance() throws Exception {
        try (Harness harness = start()) {
            harness.run("Alex: /bot spawn Bob1", "Alex: /bot give Bob1 Diamond", "tp Alex 12 65 0",
                "Alex: /bot fight Bob1 Alex", "hit Alex Bob1", "tick 40");
            Bot bot = harness.bot("Bob1");
            assertTrue(bot.entity().getHealth() > 8 && bot.entity().getActivePotionEffects().isEmpty());
            Location at = bot.entity().getLocation();
            harness.run("tp Alex " + at.getX() + " " + at.getY() + " " + at.getZ(), "hit Alex Bob1", "tick 3");
            assertTrue(bot.entity().getHealth() <= 8);
            assertNotEquals(BotState.EATING, bot.state());
        }
    }
}
