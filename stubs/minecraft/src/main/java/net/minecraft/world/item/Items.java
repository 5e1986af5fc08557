// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the items the host knows (a handful).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these few vanilla ids exist here, so any other vanilla item has no Item in this stub, and
 * each one is a plain Item without properties such as stack size or durability.
 */
public final class Items {
    public static final Item AIR = register("air");
    public static final Item STONE = register("stone");
    public static final Item COBBLESTONE = register("cobblestone");
    public static final Item DIRT = register("dirt");
    public static final Item OAK_LOG = register("oak_log");
    public static final Item BIRCH_LOG = register("birch_log");
    public static final Item SPRUCE_LOG = register("spruce_log");
    public static final Item OAK_PLANKS = register("oak_planks");
    public static final Item COAL_ORE = register("coal_ore");
    public static final Item IRON_ORE = register("iron_ore");
    public static final Item GOLD_ORE = register("gold_ore");
    public static final Item DIAMOND_ORE = register("diamond_ore");
    public static final Item COPPER_ORE = register("copper_ore");
    public static final Item COAL = register("coal");
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item RAW_GOLD = register("raw_gold");
    public static final Item RAW_COPPER = register("raw_copper");
    public static final Item DIAMOND = register("diamond");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item COPPER_INGOT = register("copper_ingot");
    public static final Item WHEAT_SEEDS = register("wheat_seeds");
    public static final Item WHEAT = register("wheat");
    public static final Item CARROT = register("carrot");
    public static final Item POTATO = register("potato");
    public static final Item BAKED_POTATO = register("baked_potato");
    public static final Item BREAD = register("bread");
    public static final Item COD = register("cod");
    public static final Item SALMON = register("salmon");
    public static final Item COOKED_COD = register("cooked_cod");
    public static final Item TROPICAL_FISH = register("tropical_fish");
    public static final Item PUFFERFISH = register("pufferfish");
    public static final Item STICK = register("stick");
    public static final Item CRAFTING_TABLE = register("crafting_table");
    public static final Item TORCH = register("torch");
    public static final Item FURNACE = register("furnace");
    public static final Item FISHING_ROD = register("fishing_rod");
    public static final Item IRON_PICKAXE = register("iron_pickaxe");
    public static final Item ROTTEN_FLESH = register("rotten_flesh");
    public static final Item BONE = register("bone");
    public static final Item STRING = register("string");
    public static final Item GUNPOWDER = register("gunpowder");
    public static final Item BEEF = register("beef");
    public static final Item PORKCHOP = register("porkchop");
    public static final Item LEATHER = register("leather");

    private Items() {
    }

    /** Host: makes sure every item is registered. */
    public static void bootstrap() {
    }

    private static Item register(String id) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), new Item());
    }
}
