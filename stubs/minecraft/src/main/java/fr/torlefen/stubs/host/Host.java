// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: one JVM holding the mod, a dedicated server and one client, driven one player action at a time.
package fr.torlefen.stubs.host;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.lwjgl.glfw.GLFW;

public final class Host {
    private static Host instance;

    private final String modId;
    private MinecraftServer server;
    private Minecraft client;
    private final World world = new World(this);

    private Host(String modId) {
        this.modId = modId;
    }

    /**
     * Loads the mod once per JVM, as the client does: finds its @Mod class, constructs it with the
     * mod bus and Dist.CLIENT, then posts the registration events on the mod bus.
     */
    public static synchronized Host boot() throws IOException {
        if (instance == null) {
            IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            ModLoader.Loaded mod = ModLoader.load(Thread.currentThread().getContextClassLoader(), modBus, Dist.CLIENT);
            modBus.post(new RegisterEvent(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, NeoForgeRegistries.ATTACHMENT_TYPES));
            modBus.post(new RegisterPayloadHandlersEvent());
            modBus.post(new RegisterKeyMappingsEvent());
            modBus.post(new RegisterGuiLayersEvent(Minecraft.hud()));
            instance = new Host(mod.modId());
        }
        return instance;
    }

    public String modId() {
        return modId;
    }

    /** Starts the dedicated server in that folder (server.properties, world/); any previous one stops. */
    public MinecraftServer startServer(Path directory) throws IOException {
        stopServer();
        server = new MinecraftServer(directory);
        Loopback.listen(server);
        server.start(HostCommands::register);
        return server;
    }

    /** Stops the server; a client playing on it loses its connection. */
    public void stopServer() throws IOException {
        if (server == null) {
            return;
        }
        MinecraftServer stopping = server;
        stopping.halt();
        server = null;
        Loopback.listen(null);
        if (client != null) {
            client.connectionLost();
        }
        flush();
    }

    public MinecraftServer server() {
        return server;
    }

    /**
     * Launches the client with the game's flags (--username, --uuid, --accessToken, --demo,
     * --disableMultiplayer) and opens the title screen; a previous client leaves its server first.
     */
    public Minecraft launchClient(String... args) {
        String username = "Alex";
        String uuid = null;
        String accessToken = "0";
        boolean demo = false;
        boolean multiplayer = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--username" -> username = args[++i];
                case "--uuid" -> uuid = args[++i];
                case "--accessToken" -> accessToken = args[++i];
                case "--demo" -> demo = true;
                case "--disableMultiplayer" -> multiplayer = false;
                default -> {
                    if (args[i].startsWith("--") && i + 1 < args.length && !args[i + 1].startsWith("--")) {
                        i++;
                    }
                }
            }
        }
        UUID id = uuid == null ? UUID.nameUUIDFromBytes(("Player:" + username).getBytes(java.nio.charset.StandardCharsets.UTF_8))
                : UUID.fromString(uuid.replaceFirst("(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}+)", "$1-$2-$3-$4-$5"));
        if (client != null) {
            client.disconnect();
        }
        client = new Minecraft(new User(username, id, accessToken), demo, multiplayer);
        client.setScreen(new TitleScreen());
        flush();
        return client;
    }

    public Minecraft client() {
        return client;
    }

    /** One game tick (50 ms of host time): the server's, then the client's. */
    public void tick() {
        Clock.advance();
        if (server != null) {
            server.tickServer();
        }
        if (client != null) {
            client.tick();
        }
    }

    /** Delivers what is in flight (packets and queued tasks) on both sides, without time passing. */
    public void flush() {
        for (int round = 0; round < 100; round++) {
            boolean any = server != null && server.runTasks();
            any |= client != null && client.runTasks();
            if (!any) {
                return;
            }
        }
    }

    /** A tick, then what it sent is delivered. */
    public void step() {
        tick();
        flush();
    }

    /** Clicks the widget of the open screen labelled so; returns an error text, or null. */
    public String click(String label) {
        Screen screen = client.screen;
        if (screen == null) {
            return "Aucun écran ouvert.";
        }
        AbstractWidget widget = find(screen, label.replace('<', '‹').replace('>', '›').strip());
        if (widget == null) {
            return "Aucun élément « " + label + " » sur cet écran.";
        }
        if (!widget.isActive()) {
            return "« " + label + " » est inactif.";
        }
        widget.mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
        if (client.screen == screen && screen.children().contains(widget)) {
            screen.setFocused(widget);
        }
        step();
        return null;
    }

    private static AbstractWidget find(Screen screen, String label) {
        List<AbstractWidget> widgets = widgets(screen);
        List<java.util.function.Predicate<AbstractWidget>> tests = List.of(
                widget -> widget.getMessage().getString().equals(label),
                widget -> widget.getMessage().getString().equalsIgnoreCase(label),
                widget -> widget.getTooltip() != null && widget.getTooltip().message().getString().equalsIgnoreCase(label),
                widget -> widget.getMessage().getString().toLowerCase(Locale.ROOT).contains(label.toLowerCase(Locale.ROOT)));
        for (var test : tests) {
            List<AbstractWidget> matching = widgets.stream().filter(test).toList();
            if (!matching.isEmpty()) {
                return matching.stream().filter(AbstractWidget::isActive).findFirst().orElse(matching.getFirst());
            }
        }
        return null;
    }

    private static List<AbstractWidget> widgets(Screen screen) {
        List<AbstractWidget> widgets = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget && widget.visible) {
                widgets.add(widget);
            }
        }
        return widgets;
    }

    /** Presses a key (a letter, or escape, enter, tab, backspace, page_up, page_down…). */
    public String key(String name) {
        int code = keyCode(name);
        if (code < 0) {
            return "Touche inconnue : " + name;
        }
        if (client.screen != null) {
            client.screen.keyPressed(code, 0, 0);
        } else if (code == GLFW.GLFW_KEY_ESCAPE && client.player != null) {
            client.setScreen(new PauseScreen(true));
        } else {
            KeyMapping.click(code);
        }
        step();
        return null;
    }

    private static int keyCode(String name) {
        String key = name.strip().toLowerCase(Locale.ROOT);
        if (key.length() == 1 && key.charAt(0) >= 'a' && key.charAt(0) <= 'z') {
            return GLFW.GLFW_KEY_A + key.charAt(0) - 'a';
        }
        if (key.length() == 1 && key.charAt(0) >= '0' && key.charAt(0) <= '9') {
            return GLFW.GLFW_KEY_0 + key.charAt(0) - '0';
        }
        return switch (key) {
            case "escape", "esc", "echap", "échap" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter", "entree", "entrée" -> GLFW.GLFW_KEY_ENTER;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "space", "espace" -> GLFW.GLFW_KEY_SPACE;
            case "page_up", "pageup" -> GLFW.GLFW_KEY_PAGE_UP;
            case "page_down", "pagedown" -> GLFW.GLFW_KEY_PAGE_DOWN;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            default -> -1;
        };
    }

    /** Types text into the focused widget of the open screen. */
    public String type(String text) {
        if (client.screen == null) {
            return "Aucun écran ouvert.";
        }
        for (char c : text.toCharArray()) {
            client.screen.charTyped(c, 0);
        }
        step();
        return null;
    }

    /** Sends /command to the server. */
    public String command(String line) {
        if (client.getConnection() == null) {
            return "Pas connecté à un serveur.";
        }
        client.getConnection().sendCommand(line.startsWith("/") ? line.substring(1) : line);
        step();
        return null;
    }

    /** Sends a chat line. */
    public String say(String text) {
        if (client.getConnection() == null) {
            return "Pas connecté à un serveur.";
        }
        client.getConnection().sendChat(text);
        step();
        return null;
    }

    /** Opens the pause menu, as Escape does in game. */
    public String pause() {
        if (client.player == null) {
            return "Pas en jeu.";
        }
        client.setScreen(new PauseScreen(true));
        step();
        return null;
    }

    /** Leaves the server if playing, and opens the title screen. */
    public String title() {
        client.disconnect();
        client.setScreen(new TitleScreen());
        step();
        return null;
    }

    /** World events done by the player (break, place, smelt, fish, kill, craft). */
    public World world() {
        return world;
    }

    /** The lines the client saw since the last call (chat, action bar, sounds, browser). */
    public List<String> takeLog() {
        return client.takeLog();
    }

    /** The tab list as the client shows it. */
    public List<String> tabList() {
        return client.getConnection() == null ? List.of() : client.getConnection().tabList();
    }

    /** The open screen's text (or the HUD's in game), one row per line, then its buttons. */
    public List<String> screenText() {
        List<String> lines = new ArrayList<>();
        Screen screen = client.screen;
        lines.add(screen == null ? (client.player == null ? "── (aucun écran) ──" : "── En jeu ──")
                : "── " + screen.getClass().getSimpleName() + " « " + screen.getTitle().getString() + " » ──");
        // Drawing order, with the strings drawn on one row (within 6 pixels, left to right) joined.
        GuiGraphics.Text previous = null;
        for (GuiGraphics.Text text : client.drawnText()) {
            if (previous != null && Math.abs(text.y() - previous.y()) <= 6 && text.x() > previous.x()) {
                lines.set(lines.size() - 1, lines.getLast() + "  " + text.text());
            } else {
                lines.add(text.text());
            }
            previous = text;
        }
        if (screen != null) {
            List<String> buttons = widgets(screen).stream().filter(widget -> !(widget instanceof EditBox))
                    .map(widget -> widget.isActive() ? "[" + widget.getMessage().getString() + "]" : "(" + widget.getMessage().getString() + ")")
                    .toList();
            if (!buttons.isEmpty()) {
                lines.add("Boutons : " + String.join(" ", buttons));
            }
        }
        return lines;
    }

    /** The drawn text of the open screen (or HUD), joined by new lines. */
    public String screenString() {
        return String.join("\n", screenText());
    }
}
