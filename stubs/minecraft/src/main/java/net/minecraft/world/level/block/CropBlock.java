// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a crop, ripe at age 7.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class CropBlock extends Block {
    public CropBlock(Set<TagKey<Block>> tags) {
        super(tags);
    }

    public int getMaxAge() {
        return 7;
    }

    public int getAge(BlockState state) {
        return state.age();
    }

    public boolean isMaxAge(BlockState state) {
        return getAge(state) >= getMaxAge();
    }

    public BlockState getStateForAge(int age) {
        return new BlockState(this, Math.clamp(age, 0, getMaxAge()));
    }
}
