// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the game's built-in registries (a handful of entries each).
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>();
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>();
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = new MappedRegistry<>();
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = new MappedRegistry<>();

    static {
        // Only these particle and sound ids are registered here, while the real registries hold
        // every vanilla entry.
        for (String id : List.of("flame", "soul_fire_flame", "heart", "happy_villager", "end_rod", "note", "crit",
                "enchant", "snowflake", "cherry_leaves", "totem_of_undying", "glow", "electric_spark", "firework",
                "composter", "wax_on", "cloud", "smoke")) {
            PARTICLE_TYPE.register(ResourceLocation.withDefaultNamespace(id), new SimpleParticleType());
        }
        for (String id : List.of("block.amethyst_block.chime", "block.bell.use", "block.note_block.chime",
                "block.note_block.bell", "block.note_block.flute", "block.note_block.harp", "block.note_block.xylophone",
                "block.note_block.guitar", "block.note_block.iron_xylophone", "block.note_block.cow_bell",
                "entity.experience_orb.pickup", "entity.player.levelup", "ui.button.click")) {
            ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
            SOUND_EVENT.register(location, new SoundEvent(location));
        }
        Blocks.bootstrap();
        Items.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
