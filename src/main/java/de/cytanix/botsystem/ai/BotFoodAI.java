/*
 * Runs a bot's eating cycle: outside fight mode, once the food level drops below a threshold, it
 * picks an item from the inventory and holds it in the main hand for 32 ticks in the EATING state.
 * When the cycle ends it removes one item and restores the previous hand, then adds the food's
 * hunger and saturation values. beginEating stores an ItemUse record holding the source slot,
 * previous hand item, a copy of the stack, the healing flag and the state to return to.
 * finishEating reads that record back, so the two calls must come in pairs. Subclasses handle
 * healing meals through finishGoldenApple.
 */
package de.cytanix.botsystem.ai;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.bot.Bot;
import de.cytanix.botsystem.bot.BotState;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Mannequin;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class BotFoodAI {
    /**
     * Hunger points and saturation for each edible item. An EnumMap iterates in enum declaration
     * order, so the fallback scan in tick visits foods in Material order rather than in the order
     * they are put here.
     */
    protected static final Map<Material, FoodValue> FOOD = new EnumMap<>(Material.class);
    static {
        FOOD.put(Material.COOKED_BEEF, new FoodValue(8, 12.8f));
        FOOD.put(Material.COOKED_PORKCHOP, new FoodValue(8, 12.8f));
        FOOD.put(Material.GOLDEN_CARROT, new FoodValue(6, 14.4f));
        FOOD.put(Material.COOKED_CHICKEN, new FoodValue(6, 7.2f));
        FOOD.put(Material.BREAD, new FoodValue(5, 6.0f));
        FOOD.put(Material.COOKED_MUTTON, new FoodValue(6, 9.6f));
        FOOD.put(Material.COOKED_RABBIT, new FoodValue(5, 6.0f));
        FOOD.put(Material.BAKED_POTATO, new FoodValue(5, 6.0f));
        FOOD.put(Material.CARROT, new FoodValue(3, 3.6f));
        FOOD.put(Material.APPLE, new FoodValue(4, 2.4f));
    }
    protected final BotSystemPlugin plugin;
    /**
     * Built once in the constructor from config; names that matchMaterial cannot resolve, or that
     * are not in FOOD, are dropped.
     */
    private final List<Material> preferred = new ArrayList<>();

    public BotFoodAI(BotSystemPlugin plugin) {
        this.plugin = plugin;
        for (String input : plugin.getConfig().getStringList("food.preferred-food")) {
            Material material = Material.matchMaterial(input);
            if (material != null && FOOD.containsKey(material)) preferred.add(material);
        }
    }

    public boolean tick(Bot bot, long tick) {
        if (bot.state() == BotState.EATING) {
            // Returns true even while the meal is unfinished, so the caller treats the bot as busy
            // for all 32 ticks.
            if (tick >= bot.eatingUntilTick()) finishEating(bot);
            return true;
        }
        if (!plugin.getConfig().getBoolean("food.enabled", true) || bot.fightMode()) return false;
        // With the default of 16, eating starts at a food level of 15 or lower.
        if (bot.foodLevel() >= plugin.getConfig().getInt("food.eat-below-food-level", 16)) return false;
        for (Material food : preferred) {
            int slot = bot.inventory().find(food);
            // If beginEating refuses a slot, the loop goes on to the next food rather than giving
            // up.
            if (slot != -1 && beginEating(bot, slot, false, tick)) return true;
        }
        // When no preferred food is present, this falls back to any known food in the inventory.
        for (Material food : FOOD.keySet()) {
            int slot = bot.inventory().find(food);
            if (slot != -1 && beginEating(bot, slot, false, tick)) return true;
        }
        return false;
    }

    protected boolean beginEating(Bot bot, int slot, boolean healing, long tick) {
        Mannequin entity = bot.entity();
        // A slot of -1 is the "not found" result of find.
        if (entity == null || slot == -1) return false;
        ItemStack stack = bot.inventory().getRaw(slot);
        if (stack.getType().isAir() || stack.getAmount() < 1) return false;
        ItemStack old = bot.inventory().mainHand();
        // Only a single item goes into the hand, so only one is eaten, while the full stack stays
        // recorded for the write-back.
        ItemStack eatingStack = stack.clone();
        eatingStack.setAmount(1);
        // Taking the base state when already eating keeps the return state from ever being EATING,
        // which would otherwise trap the bot.
        BotState returnState = bot.state() == BotState.EATING ? bot.baseState() : bot.state();
        bot.setItemUse(new Bot.ItemUse(slot, old, stack.clone(), healing, returnState));
        bot.inventory().setMainHand(eatingStack);
        bot.inventory().syncTo(entity);
        entity.startUsingItem(EquipmentSlot.HAND);
        bot.setState(BotState.EATING);
        // Eating takes 32 ticks from now, so a meal started at tick 100 finishes on the first tick
        // at or after 132.
        bot.setEatingUntilTick(tick + 32);
        // Horizontal motion is zeroed so the bot stands still while eating; vertical speed is kept
        // so falling still works.
        entity.setVelocity(entity.getVelocity().setX(0).setZ(0));
        return true;
    }

    protected void finishEating(Bot bot) {
        Bot.ItemUse use = bot.itemUse();
        Mannequin entity = bot.entity();
        if (use == null || entity == null) return;
        entity.completeUsingActiveItem();
        ItemStack consumed = use.consumedStack().clone();
        // One item is removed from the recorded stack: a stack of 5 bread goes back as 4, and a
        // stack of 1 goes back with amount 0.
        consumed.setAmount(consumed.getAmount() - 1);
        // A source slot of -2 stands for the main hand itself, so the reduced stack stays in the
        // hand rather than the previous hand item being restored.
        if (use.sourceSlot() == -2) {
            bot.inventory().setMainHand(consumed);
        } else {
            bot.inventory().setRaw(use.sourceSlot(), consumed);
            bot.inventory().setMainHand(use.previousHand());
        }
        // Healing meals skip the FOOD table and get potion effects instead.
        if (use.goldenApple()) {
            finishGoldenApple(bot, use.consumedStack().getType());
        } else {
            FoodValue value = FOOD.get(use.consumedStack().getType());
            if (value != null) {
                // The sum is passed to setFoodLevel unchanged, so cooked beef eaten at 15 gives 15
                // + 8 = 23.
                bot.setFoodLevel(bot.foodLevel() + value.food());
                bot.setSaturation(bot.saturation() + value.saturation());
            }
        }
        bot.inventory().syncTo(entity);
        entity.getWorld().playSound(entity.getLocation(), Sound.ENTITY_GENERIC_EAT, 0.8f, 1.0f);
        bot.setItemUse(null);
        // Falls back to the base state if the recorded return state is EATING, so a finished meal
        // never leaves the bot stuck eating.
        bot.setState(use.returnState() == BotState.EATING ? bot.baseState() : use.returnState());
    }

    /**
     * Does nothing here; the healing subclass supplies the apple effects.
     */
    protected void finishGoldenApple(Bot bot, Material apple) { /* base food only */ }
    protected record FoodValue(int food, float saturation) {}
}
