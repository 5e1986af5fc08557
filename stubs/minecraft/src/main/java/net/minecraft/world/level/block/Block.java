// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a block kind, with its tags.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState;

    public Block(Set<TagKey<Block>> tags) {
        this.tags = Set.copyOf(tags);
        this.defaultState = new BlockState(this, 0);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** Host: whether this block carries the tag. */
    public boolean hasTag(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    /** The item of the same id, or air when the block has no item. */
    @Override
    public Item asItem() {
        Item item = BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this));
        return item == null ? Items.AIR : item;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
