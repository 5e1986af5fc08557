/*
 * The district's saved data for the whole world, kept with the overworld's data storage under
 * "torlefen_district". It holds one compound tag of tables: "players" maps each player's UUID to
 * the account tag that DistrictProgress reads and writes, and "guilds" maps guild names to their
 * tags. Callers change the tags in place and then call setDirty so that the world saves them.
 */
package fr.velvirex.launcher.district;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/** Données du District enregistrées avec le monde. */
final class DistrictData extends SavedData {
    private static final String NAME = "torlefen_district";

    /**
     * Every table, by name; save writes it whole and load reads it back as it was.
     */
    private final CompoundTag tables;

    private DistrictData(CompoundTag tables) {
        this.tables = tables;
    }

    /**
     * The same instance for the life of the server, read from the world on first use.
     */
    static DistrictData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                () -> new DistrictData(new CompoundTag()),
                (tag, registries) -> new DistrictData(tag),
                null), NAME);
    }

    /**
     * The player's account, created when missing. Its "name" follows the player's current name,
     * which the rankings show.
     */
    CompoundTag player(ServerPlayer player) {
        CompoundTag account = section(table("players"), player.getUUID().toString());
        String name = player.getGameProfile().getName();
        if (!name.equals(account.getString("name"))) {
            account.putString("name", name);
            setDirty();
        }
        return account;
    }

    CompoundTag table(String name) {
        return section(tables, name);
    }

    /**
     * The child tag under key, added to parent when missing, so that writes to it are kept.
     */
    static CompoundTag section(CompoundTag parent, String key) {
        if (parent.get(key) instanceof CompoundTag child) {
            return child;
        }
        CompoundTag child = new CompoundTag();
        parent.put(key, child);
        return child;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        for (String key : tables.getAllKeys()) {
            tag.put(key, tables.get(key));
        }
        return tag;
    }
}
