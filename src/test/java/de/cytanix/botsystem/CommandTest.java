package de.cytanix.botsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.cytanix.botsystem.bot.Bot;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Mannequin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {
    @TempDir Path folder;
    Harness h;

    @BeforeEach void start() throws Exception { h = new Harness(folder); h.run("join Alex op"); }
    @AfterEach void stop() { h.close(); }

    @Test
    void helpAndUnknownSubcommand() {
        String help = h.run("Alex: /bot");
        assertEquals(help, h.run("Alex: /bot help"));
        assertEquals(14, help.lines().count(), help);
        assertTrue(help.startsWith("-> Alex [gold]: BotSystem") && help.contains("/bot route <edit|clear|show> <bot>"), help);
        expect("Alex: /bot foo", "-> Alex [red]: Unbekannter Unterbefehl. /bot help");
    }

    @Test
    void spawnsInRingsOnFreeStandableBlocks() {
        String out = h.run("tp Alex 100.5 65 100.5", "setblock 103 65 100 stone", "setblock 103 66 100 stone",
                "Alex: /bot spawn 20", "bot spawn Solo");
        assertTrue(out.contains("-> Alex [green]: 20 Bot(s) im Kreis gespawnt."), out);
        List<Bot> bots = new ArrayList<>(h.plugin.bots().all());
        Location solo = bots.removeLast().entity().getLocation();
        assertEquals(List.of(0.5, 65.0, 0.5), List.of(solo.getX(), solo.getY(), solo.getZ()));
        Set<String> blocks = new HashSet<>(), skins = new HashSet<>();
        int outer = 0;
        for (Bot bot : bots) {
            Location at = bot.entity().getLocation();
            double distance = Math.hypot(at.getX() - 100.5, at.getZ() - 100.5);
            if (distance > 4) outer++;
            assertTrue(distance > 1.5 && distance < 7 && at.getBlock().isPassable() && at.clone().add(0, 1, 0).getBlock().isPassable()
                    && at.clone().add(0, -1, 0).getBlock().getType().isSolid(), at.toString());
            assertEquals(Material.IRON_SWORD, bot.entity().getEquipment().getItemInMainHand().getType());
            blocks.add(at.getBlockX() + ":" + at.getBlockY() + ":" + at.getBlockZ());
            if (bot.skinSource() != null) skins.add(bot.skinSource());
        }
        assertEquals(List.of(8, 20, 20), List.of(outer, blocks.size(), skins.size()));
    }

    @Test
    void spawnRejectsBadNamesAndCounts() {
        String out = h.run("bot spawn Bob1", "bot spawn bOB1", "bot spawn alex", "bot spawn ab", "bot spawn Bad-Name",
                "bot spawn Abcdefghijklmnopq", "bot spawn 0", "bot spawn 101", "bot spawn Abc", "bot spawn Abcdefghijklmnop");
        assertEquals(2, count(out, "Dieser Name wird auf dem Server bereits verwendet."), out);
        assertEquals(3, count(out, "Namen müssen 3-16 Zeichen lang sein (A-Z, 0-9, _)."), out);
        assertEquals(2, count(out, "Anzahl muss zwischen 1 und 100 liegen."), out);
        assertEquals(List.of("Bob1", "Abc", "Abcdefghijklmnop"), h.plugin.bots().names());
        expect("bot spawn 100", "100 Bot(s) im Kreis gespawnt.");
        assertEquals(103, h.plugin.bots().all().size());
    }

    @Test
    void listsBotsWithState() {
        expect("bot list", "-> console [yellow]: Keine Bots vorhanden.");
        String out = h.run("bot spawn Bob1", "bot spawn Bob2", "bot rotate random Bob2", "bot list");
        assertTrue(out.contains("Bots:\n-> console [yellow]: - Bob1 | IDLE\n-> console [yellow]: - Bob2 | RANDOM_MOVEMENT"), out);
    }

    @Test
    void infoShowsBotDetails() {
        h.run("bot spawn Bob1");
        Bot bot = h.bot("Bob1");
        String out = h.run("bot info bob1");
        for (String line : List.of("Bot Bob1", "UUID: " + bot.id(), "Mode: IDLE (Basis: IDLE)", "Position: world 0.5 65.0 0.5",
                "Health: 20.0", "Food/Saturation: 20/5.0", "Target: -", "Route Points: 0", "FightMode: false",
                "Skill/Style: " + Math.round(bot.profile().skill().skill() * 100), "PvP-Rang: " + bot.profile().skill().rank().label(),
                "PvP-Klammer: [Sweep=0 | Sprint=0 | Crit=0 | Miss=0]", "Schild: [Block=0/0", "Skin: " + bot.skinSource()))
            assertTrue(out.contains(line), line + "\n" + out);
        expect("bot info Nope", "Bot Nope nicht gefunden.");
    }

    @Test
    void removesOneWithBroadcastAndAllWithCount() {
        String out = h.run("bot spawn Bob1", "bot spawn Bob2", "bot spawn Bob3", "Alex: /bot remove Bob1");
        assertTrue(out.contains("-> everyone [yellow]: Bob1 left the game\n-> Alex [green]: Bot entfernt."), out);
        expect("Alex: /bot remove Bob1", "-> Alex [red]: Bot nicht gefunden.");
        out = h.run("Alex: /bot removeall");
        assertTrue(out.contains("Bob2 left the game") && out.contains("Bob3 left the game") && out.contains("-> Alex [green]: 2 Bots entfernt."), out);
        assertTrue(h.plugin.bots().all().isEmpty());
        assertTrue(h.server.getWorlds().getFirst().getEntities().stream().noneMatch(e -> e instanceof Mannequin));
    }

    @Test
    void setsFightmodeAndImmortal() {
        h.run("bot spawn Bob1", "bot spawn Bob2");
        expect("bot set fightmode @a on", "Fightmode für 2 Bot(s): AN");
        expect("bot set fightmode Bob1 off", "Fightmode für 1 Bot(s): AUS");
        expect("bot set immortal Bob2 on", "Immortal für 1 Bot(s): AN");
        expect("bot set immortal Bob1 maybe", "Nutze on oder off.");
        expect("bot set speed Bob1 on", "/bot set <fightmode|immortal> <bot|@a> <on|off>");
        Bot bob1 = h.bot("Bob1"), bob2 = h.bot("Bob2");
        assertEquals(List.of(false, true, false, true), List.of(bob1.fightMode(), bob2.fightMode(), bob1.immortal(), bob2.immortal()));
    }

    @Test
    void selectorsPickBotsAndTeams() {
        h.run("bot spawn Bob1", "bot spawn Bob2", "bot spawn Bob3", "bot team add Red Bob1", "bot group create red Bob2");
        expect("bot immortal @team:RED on", "Immortal für 2 Bot(s): AN");
        assertFalse(h.bot("Bob3").immortal());
        expect("bot immortal @group:red off", "Immortal für 2 Bot(s): AUS");
        expect("bot immortal all on", "Immortal für 3 Bot(s): AN");
        expect("bot immortal @a off", "Immortal für 3 Bot(s): AUS");
        expect("bot immortal Bob3 on", "Immortal für 1 Bot(s): AN");
        expect("bot immortal @team:blue on", "Team blue ist leer oder existiert nicht.");
        h.run("bot team delete red");
        expect("bot immortal @group:red on", "Team red ist leer oder existiert nicht.");
        assertTrue(h.plugin.bots().all().stream().noneMatch(bot -> bot.immortal() != bot.name().equals("Bob3")));
    }

    @Test
    void completesCommands() {
        h.run("bot spawn Bob1", "bot spawn Bert2", "bot team add red Bob1");
        expect("tab Alex /bot re", "tab: remove, removeall, respawn");
        expect("tab Alex /bot set fightmode b", "tab: Bert2, Bob1");
        expect("tab Alex /bot immortal @", "tab: @a, @group:red, @team:red");
        expect("tab console /botrandomnick ", "tab: all, Bert2, Bob1");
        expect("tab Alex /botnick bo", "tab: Bob1");
        expect("tab Alex /botskin ", "tab: random, set");
        expect("tab Alex /botskin set ", "tab: all, Bert2, Bob1");
    }

    @Test
    void refusesPlayerWithoutPermission() {
        String out = h.run("join Bob", "Bob: /bot spawn", "Bob: /bot spawn 5");
        assertEquals(2, count(out, "-> Bob [red]: Keine Berechtigung: botsystem.spawn"), out);
        assertTrue(h.plugin.bots().all().isEmpty());
    }

    private void expect(String line, String text) {
        String out = h.run(line);
        assertTrue(out.contains(text), out);
    }

    private static int count(String text, String part) { return text.split(java.util.regex.Pattern.quote(part), -1).length - 1; }
}
