/*
 * Pairs a name with an inventory that it copies on construction and again on each apply, so later
 * changes to the passed inventory or to a target never reach the kit's stacks.
 */
package de.cytanix.botsystem.kit;

import de.cytanix.botsystem.inventory.BotInventory;

/**
 * Named equipment/storage preset.
 */
public record BotKit(String name, BotInventory inventory) {

    public BotKit {
        inventory = inventory.copy();
    }

    public void apply(BotInventory target) {

        BotInventory source = inventory.copy();
        target.clear();
        target.setStorage(source.storage());
        target.setMainHand(source.mainHand());
        target.setOffHand(source.offHand());
        target.setHelmet(source.helmet());
        target.setChestplate(source.chestplate());
        target.setLeggings(source.leggings());
        target.setBoots(source.boots());
    }

}
