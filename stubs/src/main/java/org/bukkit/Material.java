// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit;

import java.util.Locale;

/**
 * The materials BotSystem names, plus common ones a player may type. The kind says how the world
 * treats it: a = air, s = solid block, p = passable block, l = liquid, f = fire (blocks that are
 * no item), i = item; tools and armour carry their durability and stack to one.
 */
public enum Material {
    AIR("a"), CAVE_AIR("a"),
    STONE("s"), GRASS_BLOCK("s"), DIRT("s"), COBBLESTONE("s"), BEDROCK("s"), SAND("s"), GRAVEL("s"), SANDSTONE("s"),
    OAK_PLANKS("s"), SPRUCE_PLANKS("s"), BIRCH_PLANKS("s"), OAK_LOG("s"), GLASS("s"), GLASS_PANE("s"),
    GRAY_STAINED_GLASS_PANE("s"), BRICKS("s"), STONE_BRICKS("s"), QUARTZ_BLOCK("s"), OBSIDIAN("s"), WHITE_WOOL("s"),
    DIAMOND_BLOCK("s"), GOLD_BLOCK("s"), IRON_BLOCK("s"), EMERALD_BLOCK("s"), NETHERITE_BLOCK("s"), MAGMA_BLOCK("s"),
    CACTUS("s"), CAMPFIRE("s"), SOUL_CAMPFIRE("s"), CRAFTING_TABLE("s"), FURNACE("s"), OAK_FENCE("s"),
    CHEST("s"), TRAPPED_CHEST("s"), BARREL("s"),
    OAK_DOOR("s"), SPRUCE_DOOR("s"), IRON_DOOR("s"), OAK_TRAPDOOR("s"), OAK_FENCE_GATE("s"),
    WHITE_BED("p"), RED_BED("p"), BLUE_BED("p"), GREEN_BED("p"), YELLOW_BED("p"), BLACK_BED("p"),
    SHORT_GRASS("p"), TALL_GRASS("p"), DANDELION("p"), POPPY("p"), TORCH("p"), LADDER("p"), RAIL("p"), SNOW("p"),
    SWEET_BERRY_BUSH("p"), POWDER_SNOW("p"),
    WATER("l"), LAVA("l"), FIRE("f"), SOUL_FIRE("f"),
    STICK("i"), COAL("i"), IRON_INGOT("i"), GOLD_INGOT("i"), DIAMOND("i"), EMERALD("i"), LAPIS_LAZULI("i"), REDSTONE("i"),
    ARROW("i"), APPLE("i"), GOLDEN_APPLE("i"), ENCHANTED_GOLDEN_APPLE("i"), BREAD("i"), CARROT("i"), GOLDEN_CARROT("i"),
    POTATO("i"), BAKED_POTATO("i"), BEEF("i"), COOKED_BEEF("i"), COOKED_PORKCHOP("i"), COOKED_CHICKEN("i"),
    COOKED_MUTTON("i"), COOKED_RABBIT("i"),
    WOODEN_SWORD("i", 59), STONE_SWORD("i", 131), IRON_SWORD("i", 250), GOLDEN_SWORD("i", 32), DIAMOND_SWORD("i", 1561),
    NETHERITE_SWORD("i", 2031), WOODEN_AXE("i", 59), STONE_AXE("i", 131), IRON_AXE("i", 250), GOLDEN_AXE("i", 32),
    DIAMOND_AXE("i", 1561), NETHERITE_AXE("i", 2031), WOODEN_PICKAXE("i", 59), STONE_PICKAXE("i", 131),
    IRON_PICKAXE("i", 250), GOLDEN_PICKAXE("i", 32), DIAMOND_PICKAXE("i", 1561), NETHERITE_PICKAXE("i", 2031),
    IRON_SHOVEL("i", 250), DIAMOND_SHOVEL("i", 1561), NETHERITE_SHOVEL("i", 2031), BOW("i", 384), SHIELD("i", 336),
    IRON_HELMET("i", 165), IRON_CHESTPLATE("i", 240), IRON_LEGGINGS("i", 225), IRON_BOOTS("i", 195),
    DIAMOND_HELMET("i", 363), DIAMOND_CHESTPLATE("i", 528), DIAMOND_LEGGINGS("i", 495), DIAMOND_BOOTS("i", 429),
    NETHERITE_HELMET("i", 407), NETHERITE_CHESTPLATE("i", 592), NETHERITE_LEGGINGS("i", 555), NETHERITE_BOOTS("i", 481);

    private final String kind;
    private final short maxDurability;

    Material(String kind) { this(kind, 0); }
    Material(String kind, int maxDurability) { this.kind = kind; this.maxDurability = (short) maxDurability; }

    public boolean isAir() { return kind.equals("a"); }
    public boolean isSolid() { return kind.equals("s"); }
    public boolean isBlock() { return "aspl".contains(kind) || kind.equals("f"); }
    public boolean isItem() { return !"lf".contains(kind) && this != CAVE_AIR; }
    public short getMaxDurability() { return maxDurability; }
    public int getMaxStackSize() { return maxDurability > 0 ? 1 : 64; }
    /** Stand-in helpers: which blocks the world keeps a door state or an inventory for. */
    public boolean isOpenable() { return name().endsWith("_DOOR") || name().endsWith("_TRAPDOOR") || name().endsWith("_FENCE_GATE"); }
    public boolean isContainer() { return this == CHEST || this == TRAPPED_CHEST || this == BARREL; }

    /** Accepts "diamond_sword", "minecraft:diamond_sword" or "Diamond Sword"; null when unknown. */
    public static Material matchMaterial(String name) {
        String filtered = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_").replaceAll("\\W", "");
        try {
            return valueOf(filtered);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
