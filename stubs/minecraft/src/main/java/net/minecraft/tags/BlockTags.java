// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the game's block tags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LOGS = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("logs"));
    public static final TagKey<Block> CROPS = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("crops"));

    private BlockTags() {
    }
}
