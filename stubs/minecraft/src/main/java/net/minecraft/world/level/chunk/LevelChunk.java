// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a chunk, holding the data attached to it.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class LevelChunk {
    private final ChunkPos pos;
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();
    private boolean unsaved;

    public LevelChunk(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    /** The attached value, created from the type's default when missing. */
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, key -> type.createDefault());
    }

    public <T> T getExistingDataOrNull(Supplier<AttachmentType<T>> type) {
        return getExistingDataOrNull(type.get());
    }

    @SuppressWarnings("unchecked")
    public <T> T getExistingDataOrNull(AttachmentType<T> type) {
        return (T) attachments.get(type);
    }

    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    /**
     * This stub leaves the unsaved flag alone. In NeoForge, setting chunk data also marks the
     * chunk unsaved.
     */
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T value) {
        return (T) attachments.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) {
        return (T) attachments.remove(type);
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    /** Host: the attachments that ask to be saved, keyed by their registered id. */
    public CompoundTag saveAttachments() {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (id != null && type.shouldSave(value)) {
                tag.put(id.toString(), type.write(value));
            }
        });
        unsaved = false;
        return tag;
    }

    /** Host: reads back what saveAttachments wrote. */
    public void loadAttachments(CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null) {
                attachments.put(type, type.read(tag.get(key)));
            }
        }
    }
}
