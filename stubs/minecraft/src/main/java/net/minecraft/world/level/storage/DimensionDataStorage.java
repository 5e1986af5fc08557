// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the saved data of one level, loaded on first use and written on save.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public final class DimensionDataStorage {
    private final Path directory;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path directory, HolderLookup.Provider registries) {
        this.directory = directory;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = directory.resolve(name + ".dat");
            try {
                // This stub ignores the factory's fixer type, so old data is never upgraded, and a
                // failed read throws. Minecraft upgrades the tag by its DataVersion, and on a
                // failed read it logs the error and makes new data.
                data = Files.exists(file)
                        ? factory.deserializer().apply(NbtIo.read(file).getCompound("data"), registries)
                        : factory.constructor().get();
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Host: writes each dirty data file. */
    public void save() throws IOException {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                CompoundTag root = new CompoundTag();
                root.put("data", entry.getValue().save(new CompoundTag(), registries));
                root.putInt("DataVersion", 3955);
                NbtIo.write(root, directory.resolve(entry.getKey() + ".dat"));
                entry.getValue().setDirty(false);
            }
        }
    }
}
