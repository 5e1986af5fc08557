// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the server's overworld: blocks, chunks with their attachments, saved data.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Path chunkDirectory;
    private final DimensionDataStorage dataStorage;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();

    public ServerLevel(MinecraftServer server, Path worldDirectory) {
        this.server = server;
        this.chunkDirectory = worldDirectory.resolve("chunks");
        this.dataStorage = new DimensionDataStorage(worldDirectory.resolve("data"), server.registryAccess());
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public Scoreboard getScoreboard() {
        return server.getScoreboard();
    }

    /** The chunk holding the position, read from disk the first time. */
    public LevelChunk getChunkAt(BlockPos pos) {
        return chunks.computeIfAbsent(new ChunkPos(pos), chunkPos -> {
            LevelChunk chunk = new LevelChunk(chunkPos);
            Path file = chunkFile(chunkPos);
            if (Files.exists(file)) {
                try {
                    chunk.loadAttachments(NbtIo.read(file).getCompound("attachments"));
                } catch (IOException error) {
                    throw new java.io.UncheckedIOException(error);
                }
            }
            return chunk;
        });
    }

    /** A block set by play, or else the generated world: stone below y 64, air above. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        return (pos.getY() < 64 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    /** Host: whether play has set the block at this position. */
    public boolean isChanged(BlockPos pos) {
        return blocks.containsKey(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        getChunkAt(pos).setUnsaved(true);
        return true;
    }

    /** Shows particles to the players of this level; returns how many were sent. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        String line = "[particules] " + BuiltInRegistries.PARTICLE_TYPE.getKey(type.getType()) + " ×" + count;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() == this && player.connection != null) {
                player.connection.send(() -> player.connection.client().receiveEffect(line));
            }
        }
        return count;
    }

    /** Host: writes the saved data and the attachments of the chunks changed since the last save. */
    public void save() throws IOException {
        dataStorage.save();
        for (LevelChunk chunk : chunks.values()) {
            if (chunk.isUnsaved()) {
                CompoundTag root = new CompoundTag();
                root.put("attachments", chunk.saveAttachments());
                NbtIo.write(root, chunkFile(chunk.getPos()));
            }
        }
    }

    private Path chunkFile(ChunkPos pos) {
        return chunkDirectory.resolve("c." + pos.x() + "." + pos.z() + ".dat");
    }
}
