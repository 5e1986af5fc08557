// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the blocks the host knows (a handful).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.common.Tags;

public final class Blocks {
    /**
     * Each block's tags are fixed here when it is built. In Minecraft they come from data packs at
     * load, and blocks carry more tags than these; stone, for one, has none here but is base
     * overworld stone there.
     */
    public static final Block AIR = register("air", new Block(Set.of()));
    public static final Block STONE = register("stone", new Block(Set.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Set.of()));
    public static final Block DIRT = register("dirt", new Block(Set.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Set.of()));
    public static final Block OAK_LOG = register("oak_log", new Block(Set.of(BlockTags.LOGS)));
    public static final Block BIRCH_LOG = register("birch_log", new Block(Set.of(BlockTags.LOGS)));
    public static final Block SPRUCE_LOG = register("spruce_log", new Block(Set.of(BlockTags.LOGS)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Set.of()));
    public static final Block COAL_ORE = register("coal_ore", new Block(Set.of(Tags.Blocks.ORES)));
    public static final Block IRON_ORE = register("iron_ore", new Block(Set.of(Tags.Blocks.ORES)));
    public static final Block GOLD_ORE = register("gold_ore", new Block(Set.of(Tags.Blocks.ORES)));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(Set.of(Tags.Blocks.ORES)));
    public static final Block COPPER_ORE = register("copper_ore", new Block(Set.of(Tags.Blocks.ORES)));
    public static final Block WHEAT = register("wheat", new CropBlock(Set.<TagKey<Block>>of(BlockTags.CROPS)));
    public static final Block CARROTS = register("carrots", new CropBlock(Set.<TagKey<Block>>of(BlockTags.CROPS)));
    public static final Block POTATOES = register("potatoes", new CropBlock(Set.<TagKey<Block>>of(BlockTags.CROPS)));
    public static final Block FURNACE = register("furnace", new Block(Set.of()));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(Set.of()));

    private Blocks() {
    }

    /** Host: makes sure every block is registered. */
    public static void bootstrap() {
    }

    private static Block register(String id, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), block);
    }
}
