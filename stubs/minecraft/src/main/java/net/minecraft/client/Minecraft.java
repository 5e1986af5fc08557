// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the client: screens, the player, the connection, the chat log and the client thread's tasks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class Minecraft {
    /** Host: the GUI size of the window (854 x 480 at GUI scale 1). */
    public static final int GUI_WIDTH = 854;
    public static final int GUI_HEIGHT = 480;
    private static final LayeredDraw HUD = new LayeredDraw();
    private static volatile Minecraft instance;

    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final Font font = new Font();
    private final User user;
    private final boolean demo;
    private final boolean multiplayer;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<String> log = new ArrayList<>();
    private ClientPacketListener connection;
    private volatile boolean running = true;

    /** Host: the client as launched: its account, --demo, and whether multiplayer is allowed. */
    public Minecraft(User user, boolean demo, boolean multiplayer) {
        this.user = user;
        this.demo = demo;
        this.multiplayer = multiplayer;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Host: the HUD, whose layers mods add through RegisterGuiLayersEvent. */
    public static LayeredDraw hud() {
        return HUD;
    }

    public User getUser() {
        return user;
    }

    public boolean isDemo() {
        return demo;
    }

    public boolean allowsMultiplayer() {
        return multiplayer && !demo;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /**
     * Opens a screen, or returns to the game with null (to the title screen out of game).
     * ScreenEvent.Opening may replace the screen or cancel.
     */
    public void setScreen(Screen guiScreen) {
        if (guiScreen == null && level == null) {
            guiScreen = new TitleScreen();
        }
        if (guiScreen != null) {
            ScreenEvent.Opening event = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen, guiScreen));
            if (event.isCanceled()) {
                return;
            }
            guiScreen = event.getNewScreen();
        }
        Screen old = screen;
        if (old != null && old != guiScreen) {
            old.removed();
        }
        screen = guiScreen;
        if (guiScreen != null) {
            guiScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Queues a task for the client thread; safe from any thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void stop() {
        running = false;
    }

    /** Host: false once stop() was called. */
    public boolean isRunning() {
        return running;
    }

    /** Host: one client tick: queued tasks and packets, then Pre, the screen's tick, Post. */
    public void tick() {
        runTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Host: runs every queued task; returns whether there were any. */
    public boolean runTasks() {
        boolean any = false;
        for (Runnable task; (task = tasks.poll()) != null; ) {
            any = true;
            try {
                task.run();
            } catch (RuntimeException error) {
                LogUtils.getLogger().error("Error executing task on Client", error);
            }
        }
        return any;
    }

    /** Host: logs in to the server: the player, the connection, then LoggedIn on the server. */
    public void join(MinecraftServer server) {
        GameProfile profile = new GameProfile(user.getProfileId(), user.getName());
        ClientPacketListener client = new ClientPacketListener(this, NetworkRegistry.channels());
        ServerPlayer serverPlayer = new ServerPlayer(server, server.overworld(), profile);
        serverPlayer.setPos(0.5, 64.0, 0.5);
        ServerGamePacketListenerImpl serverEnd = new ServerGamePacketListenerImpl(server, serverPlayer, client, NetworkRegistry.channels());
        serverPlayer.connection = serverEnd;
        client.bind(serverEnd);
        level = new ClientLevel();
        player = new LocalPlayer(this, level, profile);
        player.setPos(0.5, 64.0, 0.5);
        connection = client;
        server.getPlayerList().placeNewPlayer(serverPlayer);
    }

    /** Host: leaves the server (the player logs out). */
    public void disconnect() {
        if (connection == null) {
            return;
        }
        ServerGamePacketListenerImpl serverEnd = connection.server();
        serverEnd.player.server.getPlayerList().remove(serverEnd.player);
        connection.close();
        connection = null;
        player = null;
        level = null;
    }

    /** Host: the server closed the connection. */
    public void connectionLost() {
        if (connection != null) {
            connection.close();
            connection = null;
            player = null;
            level = null;
            setScreen(new net.minecraft.client.gui.screens.DisconnectedScreen(new TitleScreen(),
                    Component.literal("Connexion perdue"), Component.literal("Serveur fermé")));
        }
    }

    /** Host: opens a link in the system browser (here: logs it). */
    public void openUri(String url) {
        addLog("[navigateur] " + url);
    }

    /** Host: a chat line, or an action-bar line. */
    public void addMessage(Component message, boolean actionBar) {
        addLog((actionBar ? "[barre d’action] " : "[chat] ") + message.getString());
    }

    /** Host: a line of what this client saw (chat, sounds, particles, browser). */
    public void addLog(String line) {
        synchronized (log) {
            log.add(line);
        }
    }

    /** Host: the lines logged since the last call. */
    public List<String> takeLog() {
        synchronized (log) {
            List<String> lines = List.copyOf(log);
            log.clear();
            return lines;
        }
    }

    /** Host: draws the open screen, or the HUD when none is open, and returns the text drawn. */
    public List<GuiGraphics.Text> drawnText() {
        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        if (screen != null) {
            screen.render(graphics, -1, -1, 0.0F);
        } else if (player != null) {
            HUD.render(graphics, DeltaTracker.ONE);
        }
        if (graphics.pose().depth() != 0) {
            throw new IllegalStateException("Pose stack not empty after drawing: " + graphics.pose().depth());
        }
        return graphics.texts();
    }
}
