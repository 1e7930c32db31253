/*
 * Exercises bot routes end to end through Harness, whose run takes text steps (console commands,
 * "Alex: ..." chat lines, clicks, ticks, block and status queries) and returns their output as one
 * string. Each test starts a harness in a JUnit temporary folder with operator Alex and bot Bob1.
 * It then builds or replaces Bob1's route and checks chat replies, world blocks, the bot's
 * inventory, its path and the saved route. Tests that open a second harness on the same folder
 * check that routes.yml carries the route across a restart.
 */
package de.cytanix.botsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cytanix.botsystem.bot.Bot;
import de.cytanix.botsystem.route.RouteAction;
import de.cytanix.botsystem.route.RouteAction.Type;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RouteTest {
    /**
     * A fresh directory for each test; the server data lives under plugins/BotSystem inside it, so
     * a second harness on the same folder reads what the first one saved.
     */
    @TempDir Path folder;

    /**
     * Every test here starts from this state: Alex joined as operator and Bob1 spawned by Alex's
     * own command, so route commands sent as Alex have a player sender.
     */
    private static Harness start(Path folder) throws Exception {
        Harness harness = new Harness(folder);
        harness.run("join Alex op", "Alex: /bot spawn Bob1");
        return harness;
    }

    /** Left-clicks a block with the route tool and writes the instruction in chat. */
    private static String point(Harness harness, String block, String instruction) {
        // The output of the click, the chat line and one tick comes back as one string, which
        // callers concatenate and search.
        return harness.run("leftclick Alex " + block, "Alex: " + instruction, "tick 1");
    }


    /** The route's points and actions; a MOVE has no further fields that matter. */
    private static String describe(Bot bot) {
        // Builds one string to compare before and after a restart: the points list, a space, then
        // the actions with each MOVE cut to the word MOVE and every other action in its full
        // record text.
        return bot.route().points() + " " + bot.route().actions().stream()
                .map(action -> action.type() == Type.MOVE ? "MOVE" : action.toString()).toList();
    }

    @Test
    void editorBuildsRouteAndKeepsItAcrossRestart() throws Exception {
        try (Harness harness = start(folder)) {
            // Sent from the console, the edit command is refused because it needs a player.
            assertTrue(harness.run("bot route edit Bob1").contains("[red]: Dieser Befehl benötigt einen Spieler."));
            // Entering the editor puts the route tool, a stick, in Alex's slot 0.
            assertTrue(harness.run("Alex: /bot route edit Bob1", "status Alex").contains("0=STICK x1"));
            // "hallo" is answered with Nicht erkannt and adds no action, so the following
            // "platzieren stone", sent without a new click, still lands on waypoint 4.
            String out = point(harness, "3 64 3", "abbauen mit diamond_pickaxe") + point(harness, "3 64 0", "öffnen")
                    + point(harness, "-3 64 0", "5 dias rausnehmen") + point(harness, "0 64 3", "hallo")
                    + harness.run("Alex: platzieren stone", "tick 1") + point(harness, "0 64 -3", "gehen");
            // Each click numbers a waypoint, and each understood instruction echoes that number
            // with its action type.
            for (String expected : List.of("Wegpunkt 1 gewählt", "Wegpunkt 1: BREAK", "Wegpunkt 2: OPEN", "Wegpunkt 3: TAKE",
                    "[red]: Nicht erkannt.", "Wegpunkt 4: PLACE", "Wegpunkt 5: MOVE")) assertTrue(out.contains(expected), out);
            // Instructions typed in edit mode never appear as Alex's public chat line.
            assertFalse(out.contains("<Alex>"), out);
            // A sixth click adds a waypoint, dropping the tool removes it again, and
            // right-clicking saves the remaining five.
            out = harness.run("leftclick Alex 5 64 5", "drop Alex", "rightclick Alex");
            assertTrue(out.contains("Letzten Wegpunkt entfernt (5)") && out.contains("Route mit 5 Wegpunkten gespeichert."), out);
            // The harness is still open here, so the save has already reached disk before any
            // shutdown.
            assertTrue(Files.readString(folder.resolve("plugins/BotSystem/routes.yml")).contains("type: TAKE"));
        }
        // A second harness on the same folder stands for a restart: the actions must come back in
        // the order they were made.
        try (Harness harness = start(folder)) {
            assertEquals("[BREAK, OPEN, TAKE, PLACE, MOVE]",
                    harness.bot("Bob1").route().actions().stream().map(RouteAction::type).toList().toString());
            assertTrue(harness.run("bot info Bob1").contains("Route Points: 5"));
        }
    }

    @Test
    void showDrawsFiveSecondsAndClearEmptiesRoute() throws Exception {
        try (Harness harness = start(folder)) {
            // Two clicks and a right-click save a two-point route with no instructions.
            harness.run("Alex: /bot route edit Bob1", "leftclick Alex 3 64 0", "leftclick Alex -3 64 0", "rightclick Alex");
            assertTrue(harness.run("Alex: /bot route show Bob1").contains("Route wird 5 Sekunden angezeigt."));
            // Runs 200 ticks, twice the 100 that five seconds take at Minecraft's 20 ticks per
            // second, before reading the particle count from Alex's status.
            assertTrue(harness.run("tick 200", "status Alex").contains("particle END_ROD=20"));
            assertTrue(harness.run("Alex: /bot route clear Bob1").contains("Route gelöscht."));
            assertTrue(harness.run("bot info Bob1").contains("Route Points: 0"));
            // Clearing also removes the bot's entry from routes.yml, not just from memory.
            assertFalse(Files.readString(folder.resolve("plugins/BotSystem/routes.yml")).contains("Bob1"));
        }
    }

    @Test
    void rotateStartWalksRouteAndDoesActions() throws Exception {
        try (Harness harness = start(folder)) {
            // Starting the rotation with no route is refused.
            assertTrue(harness.run("Alex: /bot rotate start Bob1").contains("[red]: Dieser Bot hat keine Route."));
            // Set-up: dirt to break, a chest to open, and a second chest holding 10 diamonds to
            // take from, all at y 65.
            harness.run("setblock 4 65 0 dirt", "setblock 0 65 4 chest", "setblock -4 65 0 chest", "put -4 65 0 diamond 10",
                    "Alex: /bot route edit Bob1");
            point(harness, "4 65 0", "abbauen");
            point(harness, "0 65 4", "öffnen");
            point(harness, "-4 65 0", "5 dias rausnehmen");
            // No face is named here, yet the later check finds the stone at y 65, one above the
            // clicked block.
            point(harness, "0 64 -4", "platzieren stone");
            harness.run("rightclick Alex");
            assertTrue(harness.run("Alex: /bot rotate start Bob1").contains("Bob1: ROUTE"));
            int closes = 0;
            boolean open = false;
            // Over 500 single ticks, counts each change of the lid of the chest at 0 65 4 from
            // open to shut, which happens once per lap.
            for (int tick = 0; tick < 500; tick++) {
                boolean now = harness.run("tick 1", "block 0 65 4").contains("lid open");
                if (open && !now) closes++;
                open = now;
            }
            // Two closes mean the bot finished at least two laps.
            assertTrue(closes >= 2, "chest opened and closed on each round: " + closes);
            assertTrue(harness.run("block 4 65 0").contains("AIR"));
            assertTrue(harness.run("block 0 65 -4").contains("STONE"));
            // Output ending right after "holds" means the chest lists no items: two laps of 5
            // diamonds emptied its 10.
            assertTrue(harness.run("block -4 65 0").endsWith("holds\n"), "both rounds took 5");
            // Summed over all stacks, the bot carries exactly the chest's 10 diamonds.
            assertEquals(10, Arrays.stream(harness.bot("Bob1").inventory().storage())
                    .filter(item -> item != null && item.getType() == Material.DIAMOND).mapToInt(ItemStack::getAmount).sum());
        }
    }

    @Test
    void pathKeepsTheTopOfABump() throws Exception {
        try (Harness harness = start(folder)) {
            // A wall of stone at x 5, y 65, from z -12 to 12, lies across the way to the single
            // route point at x 9.5.
            for (int z = -12; z <= 12; z++) harness.run("setblock 5 65 " + z + " stone");
            Bot bot = harness.bot("Bob1");
            // The one-argument replace sets the points alone, with no instructions.
            bot.route().replace(List.of(new Location(harness.server.getWorlds().getFirst(), 9.5, 65, 0.5)));
            // One tick after starting is enough for the bot to have computed its path.
            harness.run("bot rotate start Bob1", "tick 1");
            // The path must keep a point on top of the wall (block x 5, y 66), not smooth the
            // climb away.
            assertTrue(bot.path().stream().anyMatch(point -> point.getBlockX() == 5 && point.getY() == 66), bot.path().toString());
        }
    }

    @Test
    void randomWandersAndStopStandsStill() throws Exception {
        try (Harness harness = start(folder)) {
            assertTrue(harness.run("bot rotate random Bob1").contains("Bob1: RANDOM_MOVEMENT"));
            // A wandering bot may walk back past its start, so the farthest point it reached counts.
            double farthest = 0;
            for (int tick = 0; tick < 120; tick++) {
                harness.run("tick");
                Location at = harness.bot("Bob1").entity().getLocation();
                // Distance is measured from 0.5 65 0.5, the spot this test treats as the start.
                farthest = Math.max(farthest, at.distance(new Location(at.getWorld(), .5, 65, .5)));
            }
            assertTrue(farthest > 2, "farthest " + farthest);
            // Two ticks let the stop take effect before the state is read.
            assertTrue(harness.run("bot rotate stop Bob1", "tick 2").contains("Bob1: IDLE"));
            Location stopped = harness.bot("Bob1").entity().getLocation();
            harness.run("tick 60");
            // Compared as strings, so position, yaw and pitch must all be unchanged after 60 more
            // ticks.
            assertEquals(stopped.toString(), harness.bot("Bob1").entity().getLocation().toString());
        }
    }

    @Test
    void chatInstructionsParseIntoActions() throws Exception {
        try (Harness harness = start(folder)) {
            harness.run("Alex: /bot route edit Bob1");
            // Each line maps to one entry of the expected list at the end; "eisen" as tool gives
            // IRON_PICKAXE, "axt" gives DIAMOND_AXE.
            point(harness, "3 64 3", "zerstören mit eisen");
            point(harness, "3 64 0", "abbauen mit axt");
            // Asks for 200 coal but the action stores 64; a plain "rausnehmen" stores no material
            // and also 64.
            point(harness, "3 64 -3", "200 kohle nehmen");
            point(harness, "0 64 3", "rausnehmen");
            // Open-and-take on one point is stored as a single TAKE.
            point(harness, "0 64 -3", "öffnen und rausnehmen");
            // Both placements are refused, one for naming no block and one for diamond, which is
            // not a block; the waypoint stays selected.
            String refused = point(harness, "-3 64 0 north", "platzieren") + harness.run("Alex: platzieren diamond", "tick 1");
            // split with limit -1 keeps trailing empty parts, so n occurrences give n+1 parts: two
            // refusals give 3 parts, hence 2.
            assertEquals(2, refused.split("Block nicht erkannt", -1).length - 1, refused);
            // Glass goes to the still-selected north face of -3 64 0, stored as target -3 64 -1;
            // "gehen und abbauen" is stored as a MOVE with no target.
            harness.run("Alex: platzieren glas", "tick 1", "leftclick Alex -3 64 3", "Alex: gehen und abbauen", "tick 1");
            // A stone_pickaxe request is stored as DIAMOND_PICKAXE.
            point(harness, "6 64 0", "abbauen mit stone_pickaxe");
            // Clicking the up face stores the placement one block higher, at y 65.
            point(harness, "0 64 6 up", "platzieren gold_block");
            harness.run("rightclick Alex");
            assertEquals(List.of(
                    "RouteAction[type=BREAK, target=world 3.00 64.00 3.00, material=null, tool=IRON_PICKAXE, amount=1]",
                    "RouteAction[type=BREAK, target=world 3.00 64.00 0.00, material=null, tool=DIAMOND_AXE, amount=1]",
                    "RouteAction[type=TAKE, target=world 3.00 64.00 -3.00, material=COAL, tool=null, amount=64]",
                    "RouteAction[type=TAKE, target=world 0.00 64.00 3.00, material=null, tool=null, amount=64]",
                    "RouteAction[type=TAKE, target=world 0.00 64.00 -3.00, material=null, tool=null, amount=64]",
                    "RouteAction[type=PLACE, target=world -3.00 64.00 -1.00, material=GLASS, tool=null, amount=1]",
                    "RouteAction[type=MOVE, target=null, material=null, tool=null, amount=1]",
                    "RouteAction[type=BREAK, target=world 6.00 64.00 0.00, material=null, tool=DIAMOND_PICKAXE, amount=1]",
                    "RouteAction[type=PLACE, target=world 0.00 65.00 6.00, material=GOLD_BLOCK, tool=null, amount=1]"),
                    harness.bot("Bob1").route().actions().stream().map(RouteAction::toString).toList());
        }
    }

    @Test
    void routeFileRoundTripKeepsActions() throws Exception {
        String saved;
        try (Harness harness = start(folder)) {
            World world = harness.server.getWorlds().getFirst();
            Location a = new Location(world, 2.5, 65, 0.5);
            Location b = new Location(world, -2.5, 65, 4.5);
            // Six points alternating between a and b, paired with six actions that cover every
            // type, a null material and a TAKE of 17.
            List<Location> points = List.of(a, b, a, b, a, b);
            harness.bot("Bob1").route().replace(points, List.of(
                    new RouteAction(Type.BREAK, new Location(world, 3, 64, 0), null, Material.NETHERITE_PICKAXE, 1),
                    RouteAction.move(),
                    new RouteAction(Type.OPEN, new Location(world, -3, 65, 5), null, null, 1),
                    new RouteAction(Type.TAKE, new Location(world, -3, 65, 4), Material.EMERALD, null, 17),
                    new RouteAction(Type.TAKE, new Location(world, -3, 65, 4), null, null, 64),
                    new RouteAction(Type.PLACE, new Location(world, 2, 66, 0), Material.GLASS, null, 1)));
            // Entering the editor and right-clicking saves the route, as in the first test, before
            // the harness shuts down.
            harness.run("Alex: /bot route edit Bob1", "rightclick Alex");
            saved = describe(harness.bot("Bob1"));
        }
        try (Harness harness = start(folder)) {
            // After the restart the description must match exactly, apart from the MOVE details
            // that describe leaves out.
            assertEquals(saved, describe(harness.bot("Bob1")));
        }
    }
}
