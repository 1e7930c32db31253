package de.cytanix.botsystem;

import static de.cytanix.botsystem.Harness.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KitSkinScreenTest {
    @TempDir Path folder;

    private static String skin(Harness h, String bot) { return h.bot(bot).skinSource(); }

    @Test
    void kitsAreCreatedListedAndGiven() throws Exception {
        try (Harness h = new Harness(folder)) {
            String out = h.run("join Alex op", "Alex: /bot kit list", "give Alex iron_sword", "give Alex iron_helmet 1 helmet",
                    "give Alex shield 1 offhand", "give Alex bread 5", "Alex: /bot kit create MyKit", "Alex: /bot kit info MyKit",
                    "Alex: /bot spawn Bob1", "Alex: /bot give Bob1 MyKit", "status Bob1");
            has(out, "Kits: Diamond, DiamondEnchanted, Netherite, NetheriteEnchanted\n", "Kit MyKit gespeichert.",
                    "MyKit: Mainhand IRON_SWORD", "Kit MyKit an 1 Bot(s) gegeben.",
                    "equipment: HAND=IRON_SWORD x1 OFF_HAND=SHIELD x1 HEAD=IRON_HELMET x1");
            assertEquals(Material.BREAD, h.bot("Bob1").inventory().storage()[1].getType());
            assertTrue(Files.readString(folder.resolve("plugins/BotSystem/kits.yml")).contains("MyKit:"));
            out = h.run("Alex: /bot kit delete MyKit", "Alex: /bot kit delete MyKit", "Alex: /bot kit reload", "Alex: /bot kit list",
                    "Alex: /bot kit create x", "Alex: /bot give Bob1 MyKit");
            has(out, "Kit gelöscht.", "Kit nicht gefunden.", "Kits neu geladen.", "Kits: Diamond, DiamondEnchanted, Netherite, NetheriteEnchanted\n",
                    "Kit-Namen: 2-32 Zeichen");
            assertFalse(Files.readString(folder.resolve("plugins/BotSystem/kits.yml")).contains("MyKit"));
        }
    }

    @Test
    void enchantedKitsSurviveReloadAndRestart() throws Exception {
        try (Harness h = new Harness(folder)) {
            h.run("join Alex op");
            ItemStack sword = new ItemStack(Material.GOLDEN_SWORD);
            ItemMeta meta = sword.getItemMeta();
            meta.addEnchant(Enchantment.SHARPNESS, 3, false);
            sword.setItemMeta(meta);
            h.server.getPlayerExact("Alex").getInventory().setItem(0, sword);
            h.run("Alex: /bot kit create Ench", "Alex: /bot kit reload", "Alex: /bot spawn Bob1");
            has(h.run("Alex: /bot give Bob1 Ench", "status Bob1"), "HAND=GOLDEN_SWORD x1 {SHARPNESS=3}");
        }
        try (Harness h = new Harness(folder)) {
            has(h.run("join Alex op", "Alex: /bot spawn Bob1", "Alex: /bot give Bob1 Ench", "status Bob1"), "HAND=GOLDEN_SWORD x1 {SHARPNESS=3}");
            has(h.run("Alex: /bot give Bob1 DiamondEnchanted", "status Bob1"), "HAND=DIAMOND_SWORD x1 {SHARPNESS=5,",
                    "FEET=DIAMOND_BOOTS x1 {PROTECTION=4, UNBREAKING=3, MENDING=1, FEATHER_FALLING=4}");
        }
    }

    @Test
    void skillSetsRankAndRejectsBadValues() throws Exception {
        try (Harness h = new Harness(folder)) {
            String out = h.run("join Alex op", "Alex: /bot spawn Bob1", "Alex: /bot skill Bob1 LT4", "Alex: /bot info Bob1",
                    "Alex: /bot skill Bob1 abc", "Alex: /bot skill Bob1 101", "Alex: /bot skill @a 16", "Alex: /bot info Bob1");
            has(out, "Skill für 1 Bot(s) geändert.", "Skill/Style: 72 / ", "PvP-Rang: LT4", "Skill: Noob, Okay, LT5, HT5, LT4, HT4, 0-100 oder random.",
                    "Skill muss zwischen 0 und 100 liegen.", "Skill/Style: 16 / ", "PvP-Rang: Noob");
        }
    }

    @Test
    void skinsAreUniqueAndSettable() throws Exception {
        try (Harness h = new Harness(folder)) {
            h.run("join Alex op", "Alex: /bot spawn Bob1", "Alex: /bot spawn Carl1", "tick 3");
            String bob = skin(h, "Bob1");
            assertNotEquals(bob.split("#")[0], skin(h, "Carl1").split("#")[0]);
            has(h.run("status Bob1", "Alex: /bot info Bob1"), "skin: " + bob.replace("#", " parts "), "Skin: " + bob);
            String out = h.run("Alex: /botskin set Bob1 Notch", "Alex: /botskin set Carl1 notch", "Alex: /botskin set Carl1 alex",
                    "Alex: /botskin set Carl1 a!", "Alex: /botskin set all Zed", "tick 3", "status Bob1", "Alex: /bot info Bob1");
            has(out, "Skin Notch wird für 1 Bot(s) geladen.", "Ungültiger Minecraft-Skinname.", "Ein fester Skin darf",
                    "skin: Notch parts 127", "Skin: Notch#127");
            assertEquals(2, out.split("Dieser Skin wird bereits von einem Bot oder Spieler benutzt.").length - 1, out);
            has(h.run("Alex: /botskin random Bob1", "tick 3"), "1 zufällige Skins werden geladen.");
            assertFalse(skin(h, "Bob1").startsWith("Notch"));
            assertTrue(h.run("status Bob1").contains("skin: " + skin(h, "Bob1").split("#")[0] + " parts"));
        }
    }

    @Test
    void inventoryScreenEditsTheBot() throws Exception {
        try (Harness h = new Harness(folder)) {
            String out = h.run("join Alex op", "Alex: /bot spawn Bob1", "use Alex Bob1", "view Alex");
            has(out, "view Alex: Bot-Inventar: Bob1", "  5: IRON_SWORD x1", "  6: GRAY_STAINED_GLASS_PANE", "  53: GRAY_STAINED_GLASS_PANE");
            out = h.run("click Alex 7", "click Alex 5 diamond_sword", "click Alex 9 bread 3", "close Alex", "status Bob1",
                    "use Alex Bob1", "view Alex");
            assertTrue(out.startsWith("(cancelled)\nslot 5: DIAMOND_SWORD x1\n"), out);
            has(out, "HAND=DIAMOND_SWORD x1", "  7: GRAY_STAINED_GLASS_PANE", "  9: BREAD x3");
            assertEquals(Material.DIAMOND_SWORD, h.bot("Bob1").inventory().mainHand().getType());
        }
    }

    @Test
    void tabListFollowsTheBots() throws Exception {
        try (Harness h = new Harness(folder)) {
            has(h.run("join Alex op", "Alex: /bot spawn Bob1", "Alex: /bot spawn Carl1", "tablist Alex", "tick 45", "join Ben",
                    "tablist Ben", "tick 5", "tablist Ben"), "tablist Alex: Bob1, Carl1", "tablist Ben: \n", "tablist Ben: Bob1, Carl1");
            // a skin change re-adds the entry (it moves to the end), a rename shows the new name
            has(h.run("Alex: /botskin set Bob1 Notch", "tick 41", "tablist Ben", "Alex: /bot nick Carl1 Carlo", "tablist Alex"),
                    "tablist Ben: Carl1, Bob1", "tablist Alex: Bob1, Carlo");
            has(h.run("Alex: /bot remove Carlo", "give Alex netherite_sword", "hit Alex Bob1", "hit Alex Bob1", "hit Alex Bob1",
                    "tablist Alex", "tablist Ben"), "(dead)", "tablist Alex: \n", "tablist Ben: \n");
            assertFalse(h.log().contains("Bots konnten nicht in die Tab-Liste"), h.log());
        }
    }
}
