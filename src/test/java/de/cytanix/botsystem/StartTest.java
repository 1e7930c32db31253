/*
 * Checks plug-in start-up and shutdown through Harness. Start-up must write the bundled config.yml
 * unchanged, log the ready message, answer bare commands with usage lines and let a random-walking
 * bot move. In an existing config, too-short lists and one accuracy pair are replaced while other
 * values stay. Closing the harness must write kits.yml and routes.yml and remove the bots without
 * leave messages.
 */
package de.cytanix.botsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Mannequin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir Path folder;

    @Test
    void enablesWritesConfigAnswersAndThinks() throws Exception {
        try (Harness harness = new Harness(folder)) {
            // The written file must equal the bundled resource character for character; the
            // resource path is read relative to the project directory.
            assertEquals(Files.readString(Path.of("src/main/resources/config.yml")),
                    Files.readString(folder.resolve("plugins/BotSystem/config.yml")));
            assertTrue(harness.log().contains("BotSystem 1.0.0 ist bereit"), harness.log());
            // Each bare command answers with its usage line, and 20 ticks of random movement must
            // take Bob1 more than 1.5 blocks from 0.5 65 0.5.
            String out = harness.run("bot", "botnick", "botrandomnick", "botskin", "bot spawn Bob1", "bot rotate random Bob1", "tick 20");
            for (String answer : List.of("/bot spawn [name|1-100]", "/botnick <botname> <neuername>",
                    "/botrandomnick <all|botname>", "/botskin <random|set> <all|botname>")) assertTrue(out.contains(answer), out);
            Location at = harness.bot("Bob1").entity().getLocation();
            assertTrue(at.distance(new Location(at.getWorld(), 0.5, 65, 0.5)) > 1.5, out + at);
        }
    }

    @Test
    void replacesShortListsAndOldAccuracyOnly() throws Exception {
        YamlConfiguration bundled = YamlConfiguration.loadConfiguration(new File("src/main/resources/config.yml"));
        String first = "bots.random-name-parts.first", second = "bots.random-name-parts.second", skins = "skins.profile-names";
        // Config a: 19 first parts and 99 skins fall below 20 and 100 and are replaced by the
        // bundled lists, while exactly 20 second parts are kept; with maximum 0.96 both accuracy
        // values change to 0.42 and 0.88, yet walking speed 0.33 stays.
        YamlConfiguration a = start("a", 19, 20, 99, "0.96");
        assertEquals(bundled.getStringList(first), a.getStringList(first));
        assertEquals(names("S", 20), a.getStringList(second));
        assertEquals(bundled.getStringList(skins), a.getStringList(skins));
        assertEquals(0.42, a.getDouble("combat.accuracy.minimum"));
        assertEquals(0.88, a.getDouble("combat.accuracy.maximum"));
        assertEquals(0.33, a.getDouble("movement.walking-speed"));
        // Config b mirrors it: 20 first parts and 100 skins stay, 19 second parts are replaced,
        // and the pair 0.78 to 0.9 is kept as written.
        YamlConfiguration b = start("b", 20, 19, 100, "0.9");
        assertEquals(names("F", 20), b.getStringList(first));
        assertEquals(bundled.getStringList(second), b.getStringList(second));
        assertEquals(names("Pro", 100), b.getStringList(skins));
        assertEquals(0.78, b.getDouble("combat.accuracy.minimum"));
        assertEquals(0.9, b.getDouble("combat.accuracy.maximum"));
    }

    @Test
    void stopSavesFilesAndRemovesBotsSilently() throws Exception {
        Path data = folder.resolve("plugins/BotSystem");
        try (Harness harness = new Harness(folder)) {
            // Three bots and five ticks, so there is something to save and remove.
            harness.run("bot spawn 3", "tick 5");
            // kits.yml is deleted and routes.yml does not exist yet, so both files found
            // afterwards must have been written by close.
            Files.delete(data.resolve("kits.yml"));
            assertFalse(Files.exists(data.resolve("routes.yml")));
            // Only log text written during close is checked for leave messages.
            int before = harness.log().length();
            harness.close();
            assertTrue(Files.readString(data.resolve("kits.yml")).contains("kits:"));
            assertTrue(Files.exists(data.resolve("routes.yml")));
            assertFalse(harness.log().substring(before).contains("left the game"), harness.log());
            assertTrue(harness.server.getWorlds().getFirst().getEntities().stream().noneMatch(e -> e instanceof Mannequin));
        }
    }

    private YamlConfiguration start(String name, int first, int second, int skins, String maximum) throws Exception {
        Path dir = folder.resolve(name);
        // The second argument is the config text the plug-in starts with; closing at once leaves
        // the file as the plug-in left it. Lists go in as List.toString, e.g. [F0, F1], which YAML
        // reads as a flow list.
        new Harness(dir, "bots:\n  random-name-parts:\n    first: " + names("F", first)
                + "\n    second: " + names("S", second) + "\nskins:\n  profile-names: " + names("Pro", skins)
                + "\nmovement:\n  walking-speed: 0.33\ncombat:\n  accuracy:\n    minimum: 0.78\n    maximum: " + maximum + "\n").close();
        return YamlConfiguration.loadConfiguration(dir.resolve("plugins/BotSystem/config.yml").toFile());
    }

    private static List<String> names(String prefix, int count) {
        // For example, names("F", 3) gives [F0, F1, F2].
        return IntStream.range(0, count).mapToObj(i -> prefix + i).collect(Collectors.toList());
    }
}
