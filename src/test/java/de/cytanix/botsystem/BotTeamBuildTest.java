package de.cytanix.botsystem;

import static de.cytanix.botsystem.Harness.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BotTeamBuildTest {
    @TempDir Path folder;

    /** The blocks of that material the bots have placed, by height. */
    private static long placed(Harness h, Material type, int y) {
        Map<List<Integer>, Material> changed = h.server.getWorlds().getFirst().changedBlocks();
        return changed.entrySet().stream().filter(e -> e.getValue() == type && e.getKey().get(1) == y).count();
    }

    @Test
    void namesAreValidatedAndUnique() throws Exception {
        try (Harness h = new Harness(folder)) {
            String out = h.run("join Alex op", "Alex: /bot spawn Bob1", "Alex: /bot spawn Carl1", "Alex: /bot nick Bob1 Bobby",
                    "Alex: /botnick Bobby Carl1", "Alex: /botnick Bobby alex", "Alex: /botnick Bobby a!", "Alex: /botrandomnick Carl1",
                    "entities");
            has(out, "Bot heißt jetzt Bobby.", "Namen müssen 3-16 Zeichen", "1 Bot(s) haben neue zufällige Namen.", "Mannequin Bobby at");
            assertEquals(2, out.split("Dieser Name wird auf dem Server bereits verwendet.").length - 1, out);
            List<String> names = h.plugin.bots().names();
            assertEquals(2, names.size(), names.toString());
            assertTrue(names.contains("Bobby") && !names.contains("Carl1") && !names.contains("Bob1"), names.toString());
        }
    }

    @Test
    void teamsAndSelectors() throws Exception {
        try (Harness h = new Harness(folder)) {
            String out = h.run("join Alex op", "Alex: /bot spawn Bob1", "Alex: /bot spawn Carl1", "Alex: /bot spawn Dan1",
                    "Alex: /bot team add red Bob1", "Alex: /bot team add red Dan1", "Alex: /bot group create blue Carl1",
                    "Alex: /bot team list", "Alex: /bot team remove red Dan1", "Alex: /bot team list red",
                    "Alex: /bot skill @team:red Noob", "Alex: /bot immortal @group:blue on", "Alex: /bot team add bad! Bob1",
                    "Alex: /bot team delete red", "Alex: /bot skill @team:red Noob");
            has(out, "1 Bot(s) sind jetzt in Team blue.", "Teams: blue, red", "1 Bot(s) aus Team red entfernt.", "Team red: Bob1",
                    "Skill für 1 Bot(s) geändert.", "Immortal für 1 Bot(s): AN", "Teamnamen: 1-16 Zeichen",
                    "Team red gelöscht (1 Bot(s)).", "Team red ist leer oder existiert nicht.");
            assertEquals("Noob", h.bot("Bob1").profile().skill().rank().label());
            assertTrue(h.bot("Carl1").immortal());
            assertFalse(h.bot("Dan1").immortal());
        }
    }

    @Test
    void botsBuildTheChatWishBottomUpAtTheirSpeed() throws Exception {
        try (Harness h = new Harness(folder)) {
            String out = h.run("join Alex op", "Alex: /bot spawn Bob1", "Alex: /bot build Bob1 schnell", "Alex: Würfel 2x2x3 glas",
                    "tp Alex 40 65 0", "Alex: /bot spawn Carl1", "Alex: /bot build Carl1 langsam", "Alex: Würfel 2x2x3 stein",
                    "tick 60", "Alex: hallo");
            has(out, "Schreibe jetzt deinen Bauwunsch", "1 Bot(s) bauen jetzt 12 Blöcke mit Tempo sehr schnell.",
                    "1 Bot(s) bauen jetzt 12 Blöcke mit Tempo langsam.", "<Alex> hallo");
            assertFalse(out.contains("<Alex> Würfel"), out);
            // the fast bot is done; the slow one is still on its bottom layer
            assertEquals(List.of(4L, 4L, 4L), List.of(placed(h, Material.GLASS, 65), placed(h, Material.GLASS, 66), placed(h, Material.GLASS, 67)));
            long slow = placed(h, Material.STONE, 65);
            assertTrue(slow >= 2 && slow < 4 && placed(h, Material.STONE, 66) + placed(h, Material.STONE, 67) == 0, "stone " + slow);
            has(h.run("tick 300", "changed"), "changed GLASS x12", "changed STONE x12");
            // "bruchstein" holds "stein" but is cobblestone
            has(h.run("Alex: /bot build Carl1 schnell", "Alex: Mauer 3x1 bruchstein", "tick 100", "changed"), "changed COBBLESTONE x3");
        }
    }

    @Test
    void botsFinishAHouseTallerThanTheyCanStep() throws Exception {
        try (Harness h = new Harness(folder)) {
            String out = h.run("join Alex op", "Alex: /bot spawn 2", "Alex: /bot build @a schnell", "Alex: Haus 7x7x4 stein", "tick 3000", "changed", "bot list");
            has(out, "2 Bot(s) bauen jetzt 192 Blöcke", "changed STONE x192");
            assertFalse(out.contains("BUILDING"), out);
        }
    }

    @Test
    void buildErrors() throws Exception {
        try (Harness h = new Harness(folder)) {
            String out = h.run("join Alex op", "Alex: /bot build @a normal", "Alex: /bot spawn Bob1", "Alex: /bot build Bob1 turbo",
                    "Alex: /bot build Bob1 normal", "Alex: Würfel 25x25x20 massiv", "tick 2", "bot build Bob1 normal");
            has(out, "Keine lebenden Bots ausgewählt.", "Tempo: langsam, normal oder schnell.",
                    "Bauplan zu groß: maximal 5000 Blöcke.", "Dieser Befehl benötigt einen Spieler.");
            assertFalse(out.contains("bauen jetzt"), out);
            assertEquals("changed: nothing", h.run("tick 40", "changed").lines().toList().getLast());
        }
    }

    @Test
    void planShapesAndClampedSizes() throws Exception {
        try (Harness h = new Harness(folder)) {
            h.run("join Alex op", "Alex: /bot spawn Bob1");
            // wish -> blocks: house 7x7 floor and roof, 4 wall layers less the door; tower 9 wide 7 high
            // with floor and cap; pyramid 81+49+25+9+1; hollow 5x5x5 cube; 99s clamp to 64x16, 50x50,
            // and 1x1 up to the smallest 5x4 tower
            Map<String, Integer> plans = Map.of("Haus 7x7x4 stein", 192, "Turm", 354, "Pyramide 9x9", 165,
                    "Würfel 5x5", 98, "Mauer 99x99", 1024, "Plattform 99x99", 2500, "Turm 1x1", 98);
            plans.forEach((wish, blocks) -> has(h.run("Alex: /bot build Bob1 normal", "Alex: " + wish, "tick 1"),
                    "bauen jetzt " + blocks + " Blöcke"));
        }
    }

    @Test
    void teleportsBotsAroundThePlayer() throws Exception {
        try (Harness h = new Harness(folder)) {
            String out = h.run("join Alex op", "bot spawn 3", "tp Alex 100 65 100", "Alex: /bot tp all");
            has(out, "3 Bot(s) zu dir teleportiert.");
            Location alex = h.server.getPlayerExact("Alex").getLocation();
            h.plugin.bots().all().forEach(bot -> assertTrue(bot.entity().getLocation().distance(alex) < 6,
                    bot.name() + " at " + bot.entity().getLocation()));
        }
    }
}
