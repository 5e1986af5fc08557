// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a block with its state (the age of a crop).
package net.minecraft.world.level.block.state;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public record BlockState(Block block, int age) {
    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.hasTag(tag);
    }

    public boolean isAir() {
        return block == net.minecraft.world.level.block.Blocks.AIR;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.BLOCK.getKey(block) + (block instanceof net.minecraft.world.level.block.CropBlock ? "[age=" + age + "]" : "");
    }
}
