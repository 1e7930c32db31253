/*
 * Runs the /bot command with its subcommands, plus /botrandomnick, /botnick and /botskin, and
 * supplies tab completion for all four. onCommand sends each subcommand to a private handler.
 * Handlers check permission and argument count through require and need, and report every user
 * error by throwing IllegalArgumentException, which onCommand catches and shows to the sender. Bot
 * state lives in the injected managers; this class only reads and changes it. Spawning and
 * teleporting place bots on a ring formation, then move each point to a standable block, recording
 * used blocks so later bots skip them.
 */
package de.cytanix.botsystem.command;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.ai.BotRank;
import de.cytanix.botsystem.bot.Bot;
import de.cytanix.botsystem.bot.BotManager;
import de.cytanix.botsystem.bot.BotState;
import de.cytanix.botsystem.build.BotBuildManager;
import de.cytanix.botsystem.kit.BotKit;
import de.cytanix.botsystem.kit.BotKitManager;
import de.cytanix.botsystem.route.BotRouteManager;
import de.cytanix.botsystem.route.RouteToolListener;
import de.cytanix.botsystem.util.MessageUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Serves as both executor and tab completer. Both entry points branch on command.getName(), so a
 * single instance can answer /bot, /botrandomnick, /botnick and /botskin.
 */
public final class BotCommand implements CommandExecutor, TabCompleter {
    private final BotSystemPlugin plugin;
    private final BotManager bots;
    private final BotRouteManager routes;
    private final BotKitManager kits;
    /**
     * Created in the constructor and used here only to make the route editing tool item that /bot
     * route edit hands to the player.
     */
    private final RouteToolListener routeTools;

    public BotCommand(BotSystemPlugin plugin, BotManager bots, BotRouteManager routes, BotKitManager kits) {
        this.plugin = plugin;
        this.bots = bots;
        this.routes = routes;
        this.kits = kits;
        this.routeTools = new RouteToolListener(plugin, bots, routes);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every path inside this branch returns, so the switch below only sees the other three
        // command names.
        if (command.getName().equalsIgnoreCase("bot")) {
            // Help is printed before any permission check, so any sender can see the usage text.
            if (args.length == 0 || args[0].equalsIgnoreCase("help")) { help(sender); return true; }
            // NumberFormatException is a subclass of IllegalArgumentException, so number parsing
            // failures inside handlers are also caught here and shown as an error message.
            try {
                // Locale.ROOT keeps lowercasing independent of the server locale, so subcommand
                // names match the same way everywhere.
                switch (args[0].toLowerCase(Locale.ROOT)) {
                    case "spawn" -> { return spawn(sender, args); }
                    case "list" -> { return list(sender); }
                    case "remove" -> { return remove(sender, args); }
                    case "removeall" -> { return removeAll(sender); }
                    case "info" -> { return info(sender, args); }
                    case "route" -> { return route(sender, args); }
                    case "rotate" -> { return rotate(sender, args); }
                    case "set" -> { return set(sender, args); }
                    case "fight" -> { return fight(sender, args); }
                    case "nick" -> { return nick(sender, args); }
                    case "team" -> { return team(sender, args); }
                    // Both spellings reach the same handler.
                    case "group", "gruppe" -> { return group(sender, args); }
                    case "build" -> { return build(sender, args); }
                    case "tp" -> { return teleport(sender, args); }
                    case "respawn" -> { return respawn(sender, args); }
                    case "give" -> { return give(sender, args); }
                    case "kit" -> { return kit(sender, args); }
                    case "skill" -> { return skill(sender, args); }
                    case "immortal", "imortal" -> { return immortal(sender, args); }
                    default -> { MessageUtil.error(sender, "Unbekannter Unterbefehl. /bot help"); return true; }
                }
            } catch (IllegalArgumentException e) { MessageUtil.error(sender, e.getMessage()); return true; }
        }
        try {
            // Returning false for an unknown command name tells Bukkit the command was not
            // handled.
            return switch (command.getName().toLowerCase(Locale.ROOT)) {
                case "botrandomnick" -> randomNick(sender, args);
                case "botnick" -> customNick(sender, args);
                case "botskin" -> skin(sender, args);
                default -> false;
            };
        } catch (IllegalArgumentException e) { MessageUtil.error(sender, e.getMessage()); return true; }
    }

    private boolean spawn(CommandSender sender, String[] args) {
        require(sender, "botsystem.spawn");
        // A console sender has no position, so bots spawn at the first loaded world's spawn point
        // instead.
        Location origin = sender instanceof Player player
                ? player.getLocation()
                : plugin.getServer().getWorlds().getFirst().getSpawnLocation();
        int requested = 1;
        String name = args.length >= 2 ? args[1] : null;
        // A purely numeric first argument is a count from 1 to 100 rather than a name. For
        // example, "/bot spawn 5" spawns five unnamed bots and "/bot spawn Steve" spawns one bot
        // called Steve. A digit string too long for an int makes parseInt throw, which onCommand
        // reports.
        if (name != null && name.matches("\\d+")) { requested = Integer.parseInt(name); if (requested < 1 || requested > 100) throw new IllegalArgumentException("Anzahl muss zwischen 1 und 100 liegen."); name = null; }
        List<Bot> spawned = new ArrayList<>();
        // Holds the block keys of positions already taken in this call, so safeSurface never
        // returns the same block twice.
        Set<String> occupied = new HashSet<>();
        for (int index = 0; index < requested; index++) {
            double[] offset = formationOffset(index, requested);
            Location location = origin.clone().add(offset[0], 0, offset[1]);
            location = safeSurface(location, origin, occupied);
            occupied.add(blockKey(location));
            // The custom name is passed only for a single spawn; a multi-spawn always passes null.
            spawned.add(bots.spawn(location, requested == 1 ? name : null));
        }
        MessageUtil.ok(sender, spawned.size() + " Bot(s) im Kreis gespawnt.");
        return true;
    }
    /**
     * Prints one line per bot with its name and current state, or an info message when no bots
     * exist.
     */
    private boolean list(CommandSender sender) { require(sender, "botsystem.admin"); if (bots.all().isEmpty()) { MessageUtil.info(sender, "Keine Bots vorhanden."); return true; } sender.sendMessage(Component.text("Bots:", NamedTextColor.GOLD)); bots.all().forEach(bot -> sender.sendMessage(Component.text("- " + bot.name() + " | " + bot.state(), NamedTextColor.YELLOW))); return true; }
    /**
     * The manager reports a missing bot by returning false, which is turned into an error here.
     */
    private boolean remove(CommandSender sender, String[] args) { require(sender, "botsystem.remove"); need(args, 2, "/bot remove <bot>"); if (!bots.remove(args[1], true)) throw new IllegalArgumentException("Bot nicht gefunden."); MessageUtil.ok(sender, "Bot entfernt."); return true; }
    /**
     * The confirmation uses the count returned by the manager.
     */
    private boolean removeAll(CommandSender sender) { require(sender, "botsystem.remove"); MessageUtil.ok(sender, bots.removeAll(true) + " Bots entfernt."); return true; }
    /**
     * A bot without an entity, for example a dead one, is reported at its profile's spawn
     * location, and its health is shown as "-". Skill is printed as a rounded percentage: 0.725
     * becomes Math.round(72.5) = 73. The percentages in the last-hit line are fixed text, not
     * values read from the bot.
     */
    private boolean info(CommandSender sender, String[] args) { require(sender, "botsystem.admin"); need(args, 2, "/bot info <bot>"); Bot bot = bot(args[1]); Location location = bot.entity() == null ? bot.profile().spawnLocation() : bot.entity().getLocation(); sender.sendMessage(Component.text("Bot " + bot.name(), NamedTextColor.GOLD)); sender.sendMessage(Component.text("UUID: " + bot.id())); sender.sendMessage(Component.text("Mode: " + bot.state() + " (Basis: " + bot.baseState() + ")")); sender.sendMessage(Component.text("Position: " + location.getWorld().getName() + " " + fmt(location.getX()) + " " + fmt(location.getY()) + " " + fmt(location.getZ()))); sender.sendMessage(Component.text("Health: " + (bot.entity() == null ? "-" : fmt(bot.entity().getHealth())))); sender.sendMessage(Component.text("Food/Saturation: " + bot.foodLevel() + "/" + fmt(bot.saturation()))); sender.sendMessage(Component.text("Target: " + (bot.currentTarget() == null ? "-" : bot.currentTarget().getName()))); sender.sendMessage(Component.text("Route Points: " + bot.route().size())); sender.sendMessage(Component.text("Path/Goal: " + bot.path().size() + " / " + (bot.movementGoal() == null ? "-" : fmt(bot.movementGoal().getX()) + "," + fmt(bot.movementGoal().getY()) + "," + fmt(bot.movementGoal().getZ())))); sender.sendMessage(Component.text("FightMode: " + bot.fightMode())); sender.sendMessage(Component.text("Immortal: " + bot.immortal())); sender.sendMessage(Component.text("Team: " + (bot.team() == null ? "-" : bot.team()))); sender.sendMessage(Component.text("Skill/Style: " + Math.round(bot.profile().skill().skill()*100) + " / " + bot.profile().skill().personality())); sender.sendMessage(Component.text("PvP-Rang: " + bot.profile().skill().rank().label())); sender.sendMessage(Component.text("Letzter PvP-Hit: " + bot.lastAttackType() + " (Sweep 65% | Sprint 25% | Crit 10%)")); sender.sendMessage(Component.text("PvP-Klammer: " + bot.attackStatistics())); sender.sendMessage(Component.text("Schild: " + bot.shieldStatistics())); sender.sendMessage(Component.text("Skin: " + (bot.skinSource() == null ? "Standard" : bot.skinSource()))); return true; }

    private boolean route(CommandSender sender, String[] args) {
        require(sender, "botsystem.route");
        need(args, 3, "/bot route <edit|clear|show> <bot>");
        // The bot is looked up before the action is checked, so an unknown bot name is reported
        // even when the action word is also wrong.
        Bot bot = bot(args[2]);
        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "edit" -> {
                // Editing and showing need a player, because the tool item and the display go to
                // that player.
                Player player = player(sender);
                routes.begin(player, bot);
                player.getInventory().addItem(routeTools.createTool());
                MessageUtil.info(sender, "Linksklick: Punkt | Q: zurück | Rechtsklick: speichern");
            }
            // The base state drops to IDLE together with the route.
            case "clear" -> { routes.clear(bot); bot.setBaseState(BotState.IDLE); MessageUtil.ok(sender, "Route gelöscht."); }
            case "show" -> { routes.show(player(sender), bot); MessageUtil.ok(sender, "Route wird 5 Sekunden angezeigt."); }
            default -> throw new IllegalArgumentException("/bot route <edit|clear|show> <bot>");
        }
        return true;
    }
    /**
     * The bot must be alive for every action. Arrow cases do not fall through, so each action sets
     * only its own fields. "start" refuses a bot with an empty route, and the confirmation echoes
     * the base state the bot ended up with.
     */
    private boolean rotate(CommandSender sender, String[] args) { require(sender, "botsystem.route"); need(args, 3, "/bot rotate <start|stop|random> <bot>"); Bot bot = bot(args[2]); ensureAlive(bot); switch (args[1].toLowerCase(Locale.ROOT)) { case "start" -> { if (bot.route().isEmpty()) throw new IllegalArgumentException("Dieser Bot hat keine Route."); bot.setRouteIndex(0); bot.setNextPathTick(0); bot.setBaseState(BotState.ROUTE); } case "random" -> { bot.setIdleUntilTick(0); bot.setMovementGoal(null); bot.setNextPathTick(0); bot.setBaseState(BotState.RANDOM_MOVEMENT); } case "stop" -> { bot.setBaseState(BotState.IDLE); bot.setMovementGoal(null); bot.setPath(List.of()); } default -> throw new IllegalArgumentException("/bot rotate <start|stop|random> <bot>"); } MessageUtil.ok(sender, bot.name() + ": " + bot.baseState()); return true; }

    private boolean set(CommandSender sender, String[] args) {
        // Both fightmode and immortal are guarded by the botsystem.fight permission here, whereas
        // /bot immortal asks for botsystem.admin.
        require(sender, "botsystem.fight"); need(args, 4, "/bot set <fightmode|immortal> <bot|@a> <on|off>");
        // The on/off word is checked before the selector, so a bad value fails before any bot
        // lookup.
        boolean enabled = switch (args[3].toLowerCase(Locale.ROOT)) { case "on" -> true; case "off" -> false; default -> throw new IllegalArgumentException("Nutze on oder off."); };
        List<Bot> targets = botSelection(args[2]);
        if (args[1].equalsIgnoreCase("fightmode")) {
            // Every bot is checked first, so a dead one leaves the whole selection unchanged.
            targets.forEach(this::ensureAlive);
            for (Bot bot : targets) {
                bot.setFightMode(enabled);
                // Turning fight mode off also drops explicit targets, the nearby flag and the
                // current target. Turning it on keeps whatever targets the bot already has.
                if (!enabled) { bot.targetIds().clear(); bot.setNearbyTargets(false); bot.setCurrentTarget(null); }
            }
            MessageUtil.ok(sender, "Fightmode für " + targets.size() + " Bot(s): " + (enabled ? "AN" : "AUS"));
        } else if (args[1].equalsIgnoreCase("immortal") || args[1].equalsIgnoreCase("imortal")) {
            // Immortality is set without the alive check, so it also applies to dead bots.
            targets.forEach(bot -> bot.setImmortal(enabled));
            MessageUtil.ok(sender, "Immortal für " + targets.size() + " Bot(s): " + (enabled ? "AN" : "AUS"));
        } else throw new IllegalArgumentException("/bot set <fightmode|immortal> <bot|@a> <on|off>");
        return true;
    }

    private boolean immortal(CommandSender sender, String[] args) {
        // Same effect as /bot set immortal, but the selector and the on/off word sit one position
        // earlier.
        require(sender, "botsystem.admin"); need(args, 3, "/bot immortal <bot|@a|@team:name> <on|off>");
        boolean enabled = switch (args[2].toLowerCase(Locale.ROOT)) { case "on" -> true; case "off" -> false; default -> throw new IllegalArgumentException("Nutze on oder off."); };
        List<Bot> targets = botSelection(args[1]); targets.forEach(bot -> bot.setImmortal(enabled));
        MessageUtil.ok(sender, "Immortal für " + targets.size() + " Bot(s): " + (enabled ? "AN" : "AUS"));
        return true;
    }

    private boolean fight(CommandSender sender, String[] args) {
        require(sender, "botsystem.fight"); need(args, 3, "/bot fight <bot|@a|@team:name> <spieler|nearby|mehrere ...> [prozent%]");
        // Only bots with an entity that are not DEAD take part; the filtered list is a fresh
        // ArrayList, so it can be shuffled below.
        List<Bot> scope = botSelection(args[1]).stream().filter(bot -> bot.entity() != null && bot.state() != BotState.DEAD)
                .collect(Collectors.toCollection(ArrayList::new));
        if (scope.isEmpty()) throw new IllegalArgumentException("Die Auswahl enthält keine lebenden Bots.");
        int limit = args.length; int percent = 100;
        // A trailing percentage token is only recognised after the third argument, and limit then
        // excludes it from the player list. For example, "/bot fight @a Steve Alex 50%" gives
        // percent 50 and limit 4, so the players are args[2] and args[3].
        if (args.length > 3 && looksLikePercentage(args[args.length - 1])) { percent = percentage(args[args.length - 1]); limit--; }
        boolean nearby = args[2].equalsIgnoreCase("nearby"); boolean multiple = args[2].equalsIgnoreCase("mehrere");
        // Without "mehrere" the loop already reads every name from args[2] on. With it, at least
        // one player name must follow the keyword.
        if (multiple && limit < 4) throw new IllegalArgumentException("/bot fight <auswahl> mehrere <spieler...> [prozent%]");
        // After "nearby" only the optional percentage may follow; a player name there fails this
        // check.
        if (nearby && limit != 3) throw new IllegalArgumentException("Nach nearby sind nur optionale Prozent erlaubt.");
        Set<UUID> targetIds = new LinkedHashSet<>();
        if (!nearby) {
            // Every name is resolved to an online player before any bot changes, so one offline
            // name aborts the whole command. LinkedHashSet drops duplicate names and keeps their
            // order.
            for (int index = multiple ? 3 : 2; index < limit; index++) targetIds.add(online(args[index]).getUniqueId());
        }
        // Shuffling makes the first active bots a random subset of the selection.
        Collections.shuffle(scope);
        // The active count is rounded up. For 7 bots at 50%, ceil(3.5) = 4 bots attack; at 1%,
        // ceil(0.07) = 1.
        int active = Math.max(1, (int) Math.ceil(scope.size() * (percent / 100.0)));
        Set<Bot> chosen = new HashSet<>(scope.subList(0, active));
        for (Bot bot : scope) {
            // Every bot in the selection loses its old targets first, so the previous fight setup
            // never mixes with the new one. Bots not chosen also have fight mode turned off.
            clearFight(bot);
            if (!chosen.contains(bot)) { bot.setFightMode(false); continue; }
            if (nearby) bot.setNearbyTargets(true); else bot.targetIds().addAll(targetIds);
            // The next-target tick is zeroed for each chosen bot.
            bot.setFightMode(true); bot.setNextTargetTick(0);
        }
        String label = nearby ? "Spieler in der Nähe" : targetIds.size() + " ausgewählte Spieler";
        MessageUtil.ok(sender, active + " von " + scope.size() + " Bot(s) greifen " + label + " an.");
        return true;
    }

    /**
     * The confirmation reads the bot's name after renaming, so it shows the name the manager
     * actually stored.
     */
    private boolean nick(CommandSender sender, String[] args) { require(sender, "botsystem.admin"); need(args, 3, "/bot nick <botname> <neuername>"); Bot bot = bot(args[1]); bots.rename(bot, args[2]); MessageUtil.ok(sender, "Bot heißt jetzt " + bot.name() + "."); return true; }

    private boolean team(CommandSender sender, String[] args) {
        require(sender, "botsystem.admin"); need(args, 2, "/bot team <add|remove|delete|list>");
        String action = args[1].toLowerCase(Locale.ROOT);
        // "list" with a team name shows the bots in that team, matched without regard to case;
        // without a name it lists all team names. Neither form validates the name.
        if (action.equals("list")) {
            if (args.length >= 3) {
                List<String> members = bots.all().stream().filter(bot -> sameTeam(bot, args[2])).map(Bot::name).toList();
                MessageUtil.info(sender, "Team " + args[2] + ": " + (members.isEmpty() ? "keine Bots" : String.join(", ", members)));
            } else {
                List<String> teams = teamNames();
                MessageUtil.info(sender, "Teams: " + (teams.isEmpty() ? "keine" : String.join(", ", teams)));
            }
            return true;
        }
        need(args, 3, "/bot team <add|remove|delete> <team> [bot|@a]");
        // The name must pass teamName for add, remove and delete alike.
        String team = teamName(args[2]);
        // Deleting clears the team from every bot whose team matches without regard to case, and
        // reports how many bots changed.
        if (action.equals("delete")) { int changed = 0; for (Bot bot : bots.all()) if (sameTeam(bot, team)) { bot.setTeam(null); changed++; } MessageUtil.ok(sender, "Team " + team + " gelöscht (" + changed + " Bot(s))."); return true; }
        need(args, 4, "/bot team <add|remove> <team> <bot|@a>");
        // "@a" takes every bot. Anything else must be a single bot name; team selectors are not
        // accepted here.
        List<Bot> targets = args[3].equalsIgnoreCase("@a") ? new ArrayList<>(bots.all()) : List.of(bot(args[3]));
        // Adding overwrites whatever team a bot had before.
        if (action.equals("add")) { targets.forEach(bot -> bot.setTeam(team)); MessageUtil.ok(sender, targets.size() + " Bot(s) sind jetzt in Team " + team + "."); }
        else if (action.equals("remove")) { int changed = 0; for (Bot bot : targets) if (sameTeam(bot, team)) { bot.setTeam(null); changed++; } MessageUtil.ok(sender, changed + " Bot(s) aus Team " + team + " entfernt."); }
        else throw new IllegalArgumentException("/bot team <add|remove|delete|list>");
        return true;
    }

    private boolean group(CommandSender sender, String[] args) {
        // "create" is turned into "team add" on a cloned array, so the caller's args stay
        // unchanged. Every other group action goes to team() as it is.
        if (args.length >= 2 && args[1].equalsIgnoreCase("create")) {
            need(args, 4, "/bot group create <name> <bot|@a>");
            String[] adjusted = args.clone(); adjusted[0] = "team"; adjusted[1] = "add";
            return team(sender, adjusted);
        }
        return team(sender, args);
    }

    private boolean build(CommandSender sender, String[] args) {
        require(sender, "botsystem.admin"); need(args, 3, "/bot build <bot|@a|@team:name> <langsam|normal|schnell>");
        // Building is refused while this player has an open route editing session.
        Player player = player(sender); if (routes.session(player) != null) throw new IllegalArgumentException("Speichere oder beende zuerst die Routenbearbeitung.");
        // Only living bots are passed on; an empty group is handed to the build manager as it is.
        List<Bot> group = botSelection(args[1]).stream().filter(bot -> bot.entity() != null && bot.state() != BotState.DEAD).toList();
        plugin.builds().request(player, group, BotBuildManager.BuildSpeed.parse(args[2]));
        return true;
    }

    private boolean teleport(CommandSender sender, String[] args) {
        require(sender, "botsystem.admin"); need(args, 2, "/bot tp <all|bot|@team:name>");
        // Living bots are counted first, so the formation is sized to the bots that will actually
        // move.
        Player player = player(sender); List<Bot> group = botSelection(args[1]); int living = 0;
        for (Bot bot : group) if (bot.entity() != null && bot.state() != BotState.DEAD) living++;
        int index = 0; Set<String> occupied = new HashSet<>();
        for (Bot bot : group) {
            // Dead or entity-less bots are skipped, and the formation index only advances for bots
            // that are teleported.
            if (bot.entity() == null || bot.state() == BotState.DEAD) continue;
            double[] offset = formationOffset(index++, living); Location location = player.getLocation().clone().add(offset[0], 0, offset[1]);
            location = safeSurface(location, player.getLocation(), occupied); occupied.add(blockKey(location));
            // The movement goal and path are dropped after the jump, since they were worked out
            // from the old position, and the path tick is reset.
            bot.entity().teleport(location); bot.setMovementGoal(null); bot.setPath(List.of()); bot.setNextPathTick(0);
        }
        MessageUtil.ok(sender, living + " Bot(s) zu dir teleportiert.");
        return true;
    }
    private boolean randomNick(CommandSender sender, String[] args) { require(sender, "botsystem.admin"); need(args, 1, "/botrandomnick <all|botname>"); List<Bot> targets = botSelection(args[0]); targets.forEach(bots::randomizeName); MessageUtil.ok(sender, targets.size() + " Bot(s) haben neue zufällige Namen."); return true; }
    private boolean customNick(CommandSender sender, String[] args) { require(sender, "botsystem.admin"); need(args, 2, "/botnick <botname> <neuername>"); Bot bot = bot(args[0]); bots.rename(bot, args[1]); MessageUtil.ok(sender, "Bot heißt jetzt " + bot.name() + "."); return true; }
    /**
     * "random" also accepts an optional "set" word: "/botskin random set all" reads the selector
     * from args[2]. A fixed skin is only allowed for a selection of at most one bot, whatever
     * selector produced it.
     */
    private boolean skin(CommandSender sender, String[] args) { require(sender, "botsystem.admin"); need(args, 2, "/botskin <random|set> <all|botname> [MinecraftName]"); if (args[0].equalsIgnoreCase("random")) { int selectorIndex = args.length >= 3 && args[1].equalsIgnoreCase("set") ? 2 : 1; List<Bot> targets = botSelection(args[selectorIndex]); targets.forEach(bots::randomizeSkin); MessageUtil.ok(sender, targets.size() + " zufällige Skins werden geladen."); } else if (args[0].equalsIgnoreCase("set")) { need(args, 3, "/botskin set <all|botname> <MinecraftName>"); List<Bot> targets = botSelection(args[1]); if (targets.size() > 1) throw new IllegalArgumentException("Ein fester Skin darf wegen der Eindeutigkeit nur einem Bot zugewiesen werden. Nutze für alle: /botskin random all"); targets.forEach(bot -> bots.setSkin(bot, args[2])); MessageUtil.ok(sender, "Skin " + args[2] + " wird für " + targets.size() + " Bot(s) geladen."); } else throw new IllegalArgumentException("Nutze random oder set."); return true; }

    /**
     * The manager returns false when the bot is not dead, and that becomes an error here.
     */
    private boolean respawn(CommandSender sender, String[] args) { require(sender, "botsystem.spawn"); need(args, 2, "/bot respawn <bot>"); Bot bot = bot(args[1]); if (!bots.respawn(bot)) throw new IllegalArgumentException("Der Bot ist nicht tot."); MessageUtil.ok(sender, bot.name() + " ist respawnt."); return true; }
    /**
     * The kit is resolved before the targets, so an unknown kit fails before any bot lookup.
     */
    private boolean give(CommandSender sender, String[] args) { require(sender, "botsystem.admin"); need(args, 3, "/bot give <bot|@a> <kit>"); BotKit kit = kits.find(args[2]).orElseThrow(() -> new IllegalArgumentException("Kit nicht gefunden.")); Collection<Bot> targets = args[1].equalsIgnoreCase("@a") ? bots.all() : List.of(bot(args[1])); targets.forEach(bot -> kits.apply(bot, kit)); MessageUtil.ok(sender, "Kit " + kit.name() + " an " + targets.size() + " Bot(s) gegeben."); return true; }
    /**
     * "create" needs a player sender. "list" joins the names directly, so an empty kit store
     * prints just the label.
     */
    private boolean kit(CommandSender sender, String[] args) { require(sender, "botsystem.admin"); need(args, 2, "/bot kit <create|list|delete|info|reload>"); switch (args[1].toLowerCase(Locale.ROOT)) { case "create" -> { need(args, 3, "/bot kit create <name>"); BotKit kit = kits.create(args[2], player(sender)); MessageUtil.ok(sender, "Kit " + kit.name() + " gespeichert."); } case "list" -> MessageUtil.info(sender, "Kits: " + String.join(", ", kits.names())); case "delete" -> { need(args, 3, "/bot kit delete <name>"); if (!kits.delete(args[2])) throw new IllegalArgumentException("Kit nicht gefunden."); MessageUtil.ok(sender, "Kit gelöscht."); } case "info" -> { need(args, 3, "/bot kit info <name>"); BotKit kit = kits.find(args[2]).orElseThrow(() -> new IllegalArgumentException("Kit nicht gefunden.")); MessageUtil.info(sender, kit.name() + ": Mainhand " + kit.inventory().mainHand().getType() + ", Nahrung/Items in 36 Slots, komplette Rüstung und Offhand."); } case "reload" -> { kits.reload(); MessageUtil.ok(sender, "Kits neu geladen."); } default -> throw new IllegalArgumentException("/bot kit <create|list|delete|info|reload>"); } return true; }
    /**
     * The value is parsed inside the loop, so an invalid value fails on the first bot before any
     * bot changes, and an empty selection is never checked at all. Rank names take precedence over
     * numbers. "random" draws a separate value for each bot from [min, max); the upper bound is
     * raised to min + 0.001 when max is not above min, because nextDouble needs a bound greater
     * than its origin. A number is a percentage: "75" becomes 0.75, and anything outside 0 to 100
     * is rejected.
     */
    private boolean skill(CommandSender sender, String[] args) { require(sender, "botsystem.admin"); need(args, 3, "/bot skill <bot|@a|@team:name> <Noob|Okay|LT5|HT5|LT4|HT4|0-100|random>"); Collection<Bot> targets = botSelection(args[1]); double min = plugin.getConfig().getDouble("bot-behavior.minimum-skill", .55); double max = plugin.getConfig().getDouble("bot-behavior.maximum-skill", .9); for (Bot bot : targets) { BotRank rank = BotRank.parse(args[2]); if (rank != null) { bot.profile().skill().setRank(rank); continue; } double value; if (args[2].equalsIgnoreCase("random")) value = ThreadLocalRandom.current().nextDouble(min, Math.max(min + .001, max)); else { try { value = Double.parseDouble(args[2]) / 100.0; } catch (NumberFormatException error) { throw new IllegalArgumentException("Skill: Noob, Okay, LT5, HT5, LT4, HT4, 0-100 oder random."); } if (value < 0 || value > 1) throw new IllegalArgumentException("Skill muss zwischen 0 und 100 liegen."); } bot.profile().skill().setSkill(value); } MessageUtil.ok(sender, "Skill für " + targets.size() + " Bot(s) geändert."); return true; }

    private void help(CommandSender sender) { sender.sendMessage(Component.text("BotSystem", NamedTextColor.GOLD)); sender.sendMessage(Component.text("/bot spawn [name|1-100] | list | info <bot> | remove <bot> | removeall")); sender.sendMessage(Component.text("/bot route <edit|clear|show> <bot>")); sender.sendMessage(Component.text("/bot rotate <start|stop|random> <bot>")); sender.sendMessage(Component.text("/bot set fightmode <bot> <on|off>")); sender.sendMessage(Component.text("/bot immortal <bot|@a|@team:name> <on|off>")); sender.sendMessage(Component.text("/bot fight <bot|@a|@team:name> <spieler1> [spieler2 ...] [prozent%]")); sender.sendMessage(Component.text("/bot team add <team> <bot|@a> | remove | delete | list")); sender.sendMessage(Component.text("/bot group create <name> <bot|@a> (Alias für gemeinsame Bau-/Kampfgruppen)")); sender.sendMessage(Component.text("/bot build <bot|@a|@team:name> <langsam|normal|schnell> (Bauwunsch danach im Chat)")); sender.sendMessage(Component.text("/bot tp <all|bot|@team:name>")); sender.sendMessage(Component.text("/bot give <bot|@a> <kit> | kit <create|list|delete|info|reload>")); sender.sendMessage(Component.text("/bot skill <auswahl> <Noob|Okay|LT5|HT5|LT4|HT4> | respawn <bot>")); sender.sendMessage(Component.text("/bot nick <bot> <name> | /botrandomnick <all|bot> | /botnick <bot> <name> | /botskin <random|set> ...")); }

    /**
     * Looks a bot up by name through the manager and turns a missing bot into a user-facing error
     * that includes the name.
     */
    private Bot bot(String name) { return bots.find(name).orElseThrow(() -> new IllegalArgumentException("Bot " + name + " nicht gefunden.")); }
    private List<Bot> botSelection(String selector) {
        if (selector.equalsIgnoreCase("@a") || selector.equalsIgnoreCase("all")) return new ArrayList<>(bots.all());
        String lower = selector.toLowerCase(Locale.ROOT);
        if (lower.startsWith("@team:") || lower.startsWith("@group:")) {
            // The team name is the text after the first colon, kept with its original case.
            String team = selector.substring(selector.indexOf(':') + 1);
            List<Bot> result = bots.all().stream().filter(bot -> sameTeam(bot, team)).toList();
            if (result.isEmpty()) throw new IllegalArgumentException("Team " + team + " ist leer oder existiert nicht.");
            return new ArrayList<>(result);
        }
        return new ArrayList<>(List.of(bot(selector)));
    }
    /**
     * Resets every targeting field; fight() calls it on each selected bot before assigning new
     * targets.
     */
    private void clearFight(Bot bot) { bot.targetIds().clear(); bot.setNearbyTargets(false); bot.setCurrentTarget(null); }
    /**
     * Strips brackets and whitespace, then drops the last character, which is the %. For example
     * "[25%]" becomes "25%" and then 25. Values outside 1 to 100 are rejected, and parse errors
     * are rewritten into the same message.
     */
    private int percentage(String value) { try { String clean = value.replaceAll("[()\\[\\]{}\\s]", ""); int amount = Integer.parseInt(clean.substring(0, clean.length() - 1)); if (amount < 1 || amount > 100) throw new NumberFormatException(); return amount; } catch (NumberFormatException error) { throw new IllegalArgumentException("Prozent muss zwischen 1% und 100% liegen."); } }
    /**
     * Accepts one to three digits, so "150%" passes here and is then rejected by percentage().
     */
    private boolean looksLikePercentage(String value) { return value.replaceAll("[()\\[\\]{}\\s]", "").matches("\\d{1,3}%") ; }
    /**
     * Team names are limited to 1 to 16 letters, digits, underscores or hyphens.
     */
    private String teamName(String value) { if (!value.matches("[A-Za-z0-9_-]{1,16}")) throw new IllegalArgumentException("Teamnamen: 1-16 Zeichen (A-Z, 0-9, _, -)."); return value; }
    /**
     * Compares without regard to case, and a bot with no team never matches.
     */
    private boolean sameTeam(Bot bot, String team) { return bot.team() != null && bot.team().equalsIgnoreCase(team); }
    /**
     * distinct() compares exactly, so "Red" and "red" both appear even though sorting ignores
     * case.
     */
    private List<String> teamNames() { return bots.all().stream().map(Bot::team).filter(Objects::nonNull).distinct().sorted(String.CASE_INSENSITIVE_ORDER).toList(); }
    /**
     * Each team is offered under both prefixes, followed by every bot name.
     */
    private List<String> botSelectors() { List<String> result = new ArrayList<>(); result.add("@a"); teamNames().forEach(team -> { result.add("@team:" + team); result.add("@group:" + team); }); result.addAll(bots.names()); return result; }
    /**
     * Only an exact name match counts as online.
     */
    private Player online(String name) { Player player = Bukkit.getPlayerExact(name); if (player == null) throw new IllegalArgumentException("Spieler " + name + " ist nicht online."); return player; }
    private Player player(CommandSender sender) { if (sender instanceof Player player) return player; throw new IllegalArgumentException("Dieser Befehl benötigt einen Spieler."); }
    private void ensureAlive(Bot bot) { if (bot.entity() == null || bot.state() == BotState.DEAD) throw new IllegalArgumentException("Dieser Bot ist tot. Nutze /bot respawn " + bot.name()); }
    /**
     * The admin permission satisfies every check.
     */
    private void require(CommandSender sender, String permission) { if (!sender.hasPermission(permission) && !sender.hasPermission("botsystem.admin")) throw new IllegalArgumentException("Keine Berechtigung: " + permission); }
    /**
     * Only a minimum count is enforced; extra arguments are ignored by the handlers.
     */
    private void need(String[] args, int length, String usage) { if (args.length < length) throw new IllegalArgumentException(usage); }
    /**
     * Locale.ROOT keeps the decimal point as '.' whatever the server locale is.
     */
    private String fmt(double value) { return String.format(Locale.ROOT, "%.1f", value); }

    /**
     * First checks square rings of radius 0 to 8 around the desired point, then rings of radius 0
     * to 18 around the fallback origin. Both searches use the origin's Y as the height reference.
     * The first standable block not already taken wins.
     */
    private Location safeSurface(Location desired, Location fallbackOrigin, Set<String> occupied) {
        for (int ring = 0; ring <= 8; ring++) for (int x = -ring; x <= ring; x++) for (int z = -ring; z <= ring; z++) {
            // Inner cells are skipped, so each ring visits only its border: ring 1 checks 8
            // columns and ring 2 checks 16.
            if (ring > 0 && Math.abs(x) != ring && Math.abs(z) != ring) continue;
            Location option = safeColumn(desired, desired.getBlockX() + x, desired.getBlockZ() + z, fallbackOrigin.getBlockY());
            if (option != null && !occupied.contains(blockKey(option))) return option;
        }
        for (int ring = 0; ring <= 18; ring++) for (int x = -ring; x <= ring; x++) for (int z = -ring; z <= ring; z++) {
            if (ring > 0 && Math.abs(x) != ring && Math.abs(z) != ring) continue;
            Location option = safeColumn(fallbackOrigin, fallbackOrigin.getBlockX() + x, fallbackOrigin.getBlockZ() + z, fallbackOrigin.getBlockY());
            if (option != null && !occupied.contains(blockKey(option))) return option;
        }
        // If nothing is found, the origin is lifted 2 blocks for every position already taken,
        // without checking the blocks there.
        return fallbackOrigin.clone().add(0, occupied.size() * 2.0, 0);
    }

    private Location safeColumn(Location template, int x, int z, int y) {
        // The scan covers y - 8 to y + 8, clamped to the world. The top stays 3 below the height
        // limit so the feet and head blocks above the floor are still inside the world. For y = 64
        // it scans from 72 down to 56.
        int maximum = Math.min(template.getWorld().getMaxHeight() - 3, y + 8);
        int minimum = Math.max(template.getWorld().getMinHeight(), y - 8);
        // Scanning top down returns the highest standable spot in the window, for example a roof
        // rather than a cave floor below it.
        for (int ground = maximum; ground >= minimum; ground--) {
            var floor = template.getWorld().getBlockAt(x, ground, z);
            if (!floor.getType().isSolid()) continue;
            var feet = floor.getRelative(BlockFace.UP);
            // The block at the feet and the one above it must both be passable and not liquid.
            if (!feet.isPassable() || feet.isLiquid() || !feet.getRelative(BlockFace.UP).isPassable() || feet.getRelative(BlockFace.UP).isLiquid()) continue;
            // The location is centred on the block and keeps the template's yaw and pitch.
            return new Location(template.getWorld(), x + .5, ground + 1.0, z + .5, template.getYaw(), template.getPitch());
        }
        return null;
    }

    /**
     * The integer block coordinates joined as "x:y:z", used to detect two bots on the same block.
     */
    private String blockKey(Location location) { return location.getBlockX() + ":" + location.getBlockY() + ":" + location.getBlockZ(); }

    // Spreads bots over concentric rings; each ring holds 8 more slots than the one inside it.
    private double[] formationOffset(int index, int count) {
        // A single bot goes to the centre. Otherwise index must be below count, or the loop never
        // finds a ring for it.
        if (count <= 1) return new double[] { 0, 0 };
        int remaining = count; int ring = 0; int offset = 0;
        while (true) {
            // The innermost ring holds up to 12 bots, and the last ring gets only the bots that
            // remain.
            int size = Math.min(remaining, 12 + ring * 8);
            if (index < offset + size) {
                // Slots are spaced evenly over the ring, with a radius of 2.75 blocks per ring
                // counted from one. For 30 bots, ring 0 takes 12 and ring 1 takes 18; index 15 is
                // slot 3 of ring 1, at angle 2π·3/18 and radius 5.5.
                int slot = index - offset; double angle = Math.PI * 2.0 * slot / size; double radius = 2.75 + ring * 2.75;
                return new double[] { Math.cos(angle) * radius, Math.sin(angle) * radius };
            }
            offset += size; remaining -= size; ring++;
        }
    }
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (command.getName().equalsIgnoreCase("bot")) {
            if (args.length == 1) return filter(args[0], List.of("spawn", "list", "remove", "removeall", "info", "route", "rotate", "set", "fight", "nick", "team", "group", "build", "tp", "respawn", "give", "kit", "skill", "immortal", "help"));
            String sub = args[0].toLowerCase(Locale.ROOT);
            // The second argument is a bot selector, a bot name, an action word or a spawn count,
            // depending on the subcommand.
            if (args.length == 2) return switch (sub) { case "remove", "info", "respawn", "nick" -> filter(args[1], bots.names()); case "fight" -> filter(args[1], botSelectors()); case "build", "tp" -> filter(args[1], botSelectors()); case "team" -> filter(args[1], List.of("add", "remove", "delete", "list")); case "group" -> filter(args[1], List.of("create", "add", "remove", "delete", "list")); case "route" -> filter(args[1], List.of("edit", "clear", "show")); case "rotate" -> filter(args[1], List.of("start", "stop", "random")); case "set" -> filter(args[1], List.of("fightmode", "immortal")); case "immortal" -> filter(args[1], botSelectors()); case "spawn" -> filter(args[1], List.of("1", "5", "10", "25", "50", "100")); case "give", "skill" -> filter(args[1], concat(List.of("@a"), bots.names())); case "kit" -> filter(args[1], List.of("create", "list", "delete", "info", "reload")); default -> List.of(); };
            if (args.length == 3) return switch (sub) { case "route", "rotate", "set" -> filter(args[2], bots.names()); case "team", "group" -> filter(args[2], teamNames()); case "give" -> filter(args[2], kits.names()); case "skill" -> filter(args[2], List.of("Noob", "Okay", "LT5", "HT5", "LT4", "HT4", "random", "50", "75", "90")); case "build" -> filter(args[2], List.of("langsam", "normal", "schnell")); case "immortal" -> filter(args[2], List.of("on", "off")); case "fight" -> filter(args[2], concat(List.of("nearby", "mehrere"), onlineNames())); case "kit" -> (args[1].equalsIgnoreCase("delete") || args[1].equalsIgnoreCase("info")) ? filter(args[2], kits.names()) : List.of(); default -> List.of(); };
            if (sub.equals("set") && args.length == 4) return filter(args[3], List.of("on", "off"));
            if ((sub.equals("team") || sub.equals("group")) && args.length == 4 && (args[1].equalsIgnoreCase("add") || args[1].equalsIgnoreCase("create") || args[1].equalsIgnoreCase("remove"))) return filter(args[3], concat(List.of("@a"), bots.names()));
            // From the fourth argument on, only the last word is completed. After "nearby" only
            // percentages are offered; otherwise online players and percentages are.
            if (sub.equals("fight") && args.length >= 4) { List<String> last = args[2].equalsIgnoreCase("nearby") ? List.of("50%", "100%") : concat(onlineNames(), List.of("50%", "100%")); return filter(args[args.length - 1], last); }
            return List.of();
        }
        if (command.getName().equalsIgnoreCase("botrandomnick") && args.length == 1) return filter(args[0], concat(List.of("all"), bots.names()));
        if (command.getName().equalsIgnoreCase("botnick") && args.length == 1) return filter(args[0], bots.names());
        if (command.getName().equalsIgnoreCase("botskin")) {
            if (args.length == 1) return filter(args[0], List.of("random", "set"));
            // After "random" the word "set" is offered too, matching the optional "set" that
            // skin() accepts.
            if (args.length == 2) return filter(args[1], concat(args[0].equalsIgnoreCase("random") ? List.of("all", "set") : List.of("all"), bots.names()));
            if (args.length == 3 && args[0].equalsIgnoreCase("random") && args[1].equalsIgnoreCase("set")) return filter(args[2], concat(List.of("all"), bots.names()));
        }
        return List.of();
    }

    /**
     * Names of the players currently online, used for fight target suggestions.
     */
    private List<String> onlineNames() { return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(); }
    /**
     * Lowercases both sides with Locale.ROOT, so the prefix "st" matches "Steve".
     */
    private List<String> filter(String prefix, Collection<String> values) { String lower = prefix.toLowerCase(Locale.ROOT); return values.stream().filter(value -> value.toLowerCase(Locale.ROOT).startsWith(lower)).sorted(String.CASE_INSENSITIVE_ORDER).toList(); }
    /**
     * Returns a new list with the items of a followed by those of b, leaving both inputs
     * unchanged.
     */
    private List<String> concat(Collection<String> a, Collection<String> b) { List<String> result = new ArrayList<>(a); result.addAll(b); return result; }
}
