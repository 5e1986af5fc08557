// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the dedicated server: its folder, world, players, commands, ticks and tasks.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.logging.LogUtils;

import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * A tick here only counts, posts the tick events, drains queued tasks and may save; unlike the
 * game, it ticks no level, entity or connection.
 */
public class MinecraftServer {
    /** The world is saved every 5 minutes of game time. */
    private static final int AUTOSAVE_TICKS = 6000;
    private final Path directory;
    private final boolean onlineMode;
    private final PlayerList playerList;
    private final Scoreboard scoreboard = new Scoreboard();
    private final Commands commands = new Commands();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
    };
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ServerLevel overworld;
    private int tickCount;
    private volatile boolean running;

    /** Reads online-mode and max-players from server.properties when the folder has one. */
    public MinecraftServer(Path directory) throws IOException {
        this.directory = directory.toAbsolutePath().normalize();
        Properties properties = new Properties();
        Path file = this.directory.resolve("server.properties");
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            }
        }
        this.onlineMode = Boolean.parseBoolean(properties.getProperty("online-mode", "true"));
        this.playerList = new PlayerList(this, Integer.parseInt(properties.getProperty("max-players", "20").strip()));
    }

    /** Host: loads the world, builds the commands (host ones, then RegisterCommandsEvent) and starts. */
    public void start(java.util.function.Consumer<Commands> hostCommands) throws IOException {
        Files.createDirectories(getWorldPath(LevelResource.ROOT));
        overworld = new ServerLevel(this, getWorldPath(LevelResource.ROOT));
        hostCommands.accept(commands);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        running = true;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Host: one tick: Pre, the queued tasks and packets, Post. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        runTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        if (tickCount % AUTOSAVE_TICKS == 0) {
            try {
                overworld.save();
            } catch (IOException error) {
                LogUtils.getLogger().error("Autosave failed", error);
            }
        }
    }

    /** Host: runs every queued task; returns whether there were any. */
    public boolean runTasks() {
        boolean any = false;
        for (Runnable task; (task = tasks.poll()) != null; ) {
            any = true;
            try {
                task.run();
            } catch (RuntimeException error) {
                LogUtils.getLogger().error("Error executing task on Server", error);
            }
        }
        return any;
    }

    /** Host: Stopping, players leave, the world is saved, Stopped. */
    public void halt() throws IOException {
        if (!running) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            playerList.remove(player);
        }
        runTasks();
        overworld.save();
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    public boolean isRunning() {
        return running;
    }

    /** Queues a task for the server thread; safe from any thread. */
    public void execute(Runnable task) {
        // Always queues, even when called on the server thread, where the game runs the task at
        // once; here the task waits for the next runTasks.
        tasks.add(task);
    }

    public boolean isDedicatedServer() {
        // Fixed to true here; in the game only a dedicated server answers true and an integrated
        // one answers false.
        return true;
    }

    public boolean usesAuthentication() {
        return onlineMode;
    }

    public Path getServerDirectory() {
        return directory;
    }

    public Path getWorldPath(LevelResource resource) {
        // The world folder is always named world here, while a dedicated server takes that name
        // from level-name in server.properties.
        return directory.resolve("world").resolve(resource.getId()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public int getMaxPlayers() {
        return playerList.getMaxPlayers();
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public Commands getCommands() {
        return commands;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }
}
