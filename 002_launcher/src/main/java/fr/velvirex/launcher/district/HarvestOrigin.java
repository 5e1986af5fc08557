/*
 * Marks the blocks players placed, with one attachment per chunk that holds one key for each
 * marked block. mark adds a key, and removeMark later reports whether it existed and clears it.
 * The attachment is saved only when it is not empty. register must put the attachment type on the
 * mod event bus before either method is used.
 */
package fr.velvirex.launcher.district;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Marque, chunk par chunk, les blocs que les joueurs ont placés. */
final class HarvestOrigin {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "torlefen_launcher");
    /**
     * Starts as an empty tag and is skipped on save when it has no keys.
     */
    private static final Supplier<AttachmentType<CompoundTag>> PLACED = ATTACHMENTS.register(
            "placed_resources",
            () -> AttachmentType.builder(() -> new CompoundTag())
                    .serialize(CompoundTag.CODEC, tag -> !tag.isEmpty())
                    .build());

    private HarvestOrigin() {}

    static void register(IEventBus bus) {
        ATTACHMENTS.register(bus);
    }

    static void mark(ServerLevel level, BlockPos position) {
        LevelChunk chunk = level.getChunkAt(position);
        // getData creates the attachment if it is missing. setUnsaved makes sure the chunk is
        // written to disk.
        chunk.getData(PLACED).putBoolean(key(position), true);
        chunk.setUnsaved(true);
    }

    /** Retire la marque du bloc ; renvoie vrai s'il était marqué. */
    static boolean removeMark(ServerLevel level, BlockPos position) {
        // getExistingDataOrNull avoids creating an attachment just to check it. An attachment left
        // empty is removed.
        LevelChunk chunk = level.getChunkAt(position);
        CompoundTag placed = chunk.getExistingDataOrNull(PLACED);
        if (placed == null || !placed.getBoolean(key(position))) return false;
        placed.remove(key(position));
        if (placed.isEmpty()) chunk.removeData(PLACED.get());
        chunk.setUnsaved(true);
        return true;
    }

    private static String key(BlockPos position) {
        // Uses chunk-local x and z (0–15): y·256 + x·16 + z. Example: (17, 64, −3) gives 64·256 +
        // 1·16 + 13 = 16413.
        return Integer.toString(position.getY() * 256 + (position.getX() & 15) * 16 + (position.getZ() & 15));
    }
}
