/*
 * Connects players on an online-mode dedicated server to a web portal: it registers the /yutoweb
 * commands, periodically uploads player progress, pulls reward grants into a local ledger, and
 * renders equipped cosmetics as name prefixes, sounds and particle trails. register hooks every
 * handler into the game event bus, and start creates the single Session held in active, which all
 * handlers read and check against their own server instance. Portal calls run on the session's
 * one-thread executor and post their chat replies back through server.execute, so ledger reads for
 * display and all player state stay on the server thread. stop clears active first, so late worker
 * results are dropped.
 */
package fr.velvirex.launcher.district.web;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Links players of an authenticated dedicated server to the web portal, syncs their progress and
 * applies the cosmetic rewards they equipped.
 *
 * <p>Network calls stay on a bounded worker; Minecraft state stays on the server thread.</p>
 */
public final class PortalBridge {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String DEFAULT_ENDPOINT = "https://portal.example/index.php";
    private static final String DISABLED = "Le portail est indisponible sur ce serveur.";
    /**
     * Reward lines shown per /yutoweb goods page.
     */
    private static final int PAGE_SIZE = 12;
    /**
     * Upper bound on profiles in one sync upload and on remembered logout snapshots.
     */
    private static final int SYNC_PROFILES = 250;
    /**
     * Maps the value of an equipped sound's appearance to a sound id in the default namespace; a
     * value missing here makes /yutoweb sound refuse instead of looking up arbitrary ids.
     */
    private static final Map<String, String> SOUNDS = Map.of("BLOCK_AMETHYST_BLOCK_CHIME", "block.amethyst_block.chime",
            "BLOCK_BELL_USE", "block.bell.use", "BLOCK_NOTE_BLOCK_CHIME", "block.note_block.chime",
            "BLOCK_NOTE_BLOCK_BELL", "block.note_block.bell", "BLOCK_NOTE_BLOCK_FLUTE", "block.note_block.flute",
            "BLOCK_NOTE_BLOCK_HARP", "block.note_block.harp", "BLOCK_NOTE_BLOCK_XYLOPHONE",
            "block.note_block.xylophone", "BLOCK_NOTE_BLOCK_GUITAR", "block.note_block.guitar",
            "BLOCK_NOTE_BLOCK_IRON_XYLOPHONE", "block.note_block.iron_xylophone", "BLOCK_NOTE_BLOCK_COW_BELL",
            "block.note_block.cow_bell");

    /**
     * The one live session, or null when the bridge is off; handlers compare its server with their
     * own before using it.
     */
    private static Session active;

    /**
     * district may be null, in which case snapshot derives the level from xp alone.
     */
    public record Progress(int xp, int seconds, DistrictSnapshot district) {
    }

    public record DistrictSnapshot(Long balance, String job, ProgressLevel global, List<JobProgress> jobs,
            List<AchievementProgress> achievements, List<QuestProgress> quests, String title) {
    }

    public record ProgressLevel(int level, int xp, int current, int target) {
    }

    public record JobProgress(String id, int level, int xp, int current, int target) {
    }

    public record AchievementProgress(String id, String state, int current, int target, Long claimedAt) {
    }

    public record QuestProgress(String id, String state, int current, int target, int reward) {
    }

    private PortalBridge() {
    }

    /**
     * The progression function is called on the server thread during sync and at logout, once per
     * linked player, to capture xp, play time and district data.
     */
    public static void register(IEventBus gameBus, Function<ServerPlayer, Progress> progression) {
        gameBus.addListener(RegisterCommandsEvent.class, PortalBridge::commands);
        gameBus.addListener(ServerStartedEvent.class, event -> start(event.getServer(), progression));
        gameBus.addListener(ServerStoppingEvent.class, event -> stop(event.getServer()));
        gameBus.addListener(ServerTickEvent.Post.class, event -> tick(event.getServer()));
        gameBus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, PortalBridge::rememberLogout);
        // LOWEST priority makes these handlers run after the others, so the prefix is prepended to
        // whatever name the earlier handlers produced.
        gameBus.addListener(EventPriority.LOWEST, PlayerEvent.NameFormat.class, PortalBridge::formatName);
        gameBus.addListener(EventPriority.LOWEST, PlayerEvent.TabListNameFormat.class, PortalBridge::formatTab);
    }

    private static void start(MinecraftServer server, Function<ServerPlayer, Progress> progression) {
        var env = System.getenv();
        var envToken = env.get("TORLEFEN_PORTAL_TOKEN");
        // Without authentication, UUIDs and names could not be tied to real accounts, so the
        // bridge stays off; the warning is logged only when a token is present, so servers that
        // never set a token stay quiet.
        if (!server.isDedicatedServer() || !server.usesAuthentication()) {
            if (envToken != null && !envToken.isBlank()) {
                LOGGER.warn("Pont du portail désactivé : un serveur dédié en mode en ligne est requis.");
            }
            return;
        }
        try {
            var token = BridgeClient.Settings.serverToken(envToken,
                    server.getServerDirectory().resolve("config/torlefen-portal.properties"));
            // No token means the portal is simply not configured, which is not an error.
            if (token == null || token.isBlank()) {
                return;
            }
            var settings = new BridgeClient.Settings(
                    URI.create(env.getOrDefault("TORLEFEN_PORTAL_URL", DEFAULT_ENDPOINT)),
                    token,
                    env.getOrDefault("TORLEFEN_PORTAL_SERVER_ID", "survie"));
            var catalog = BridgeCatalog.read();
            var ledger = new BridgeLedger(server.getWorldPath(LevelResource.ROOT)
                    .resolve("data/torlefen-portal.json"), catalog);
            active = new Session(server, progression, settings, catalog, ledger);
        } catch (IOException | RuntimeException error) {
            LOGGER.error("Impossible d’activer le pont du portail. Vérifie le registre et les paramètres privés.");
        }
    }

    private static void stop(MinecraftServer server) {
        var session = active;
        if (session == null || session.server != server) {
            return;
        }
        // Cleared before shutdown so that replies and ledger cleanups already queued by the worker
        // see active != this and do nothing.
        active = null;
        // shutdownNow interrupts the worker, which the InterruptedException branches turn into a
        // quiet exit.
        session.executor.shutdownNow();
    }

    private static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("yutoweb")
                .requires(source -> source.getEntity() instanceof ServerPlayer)
                .executes(context -> show(context.getSource().getPlayerOrException(), 1))
                .then(Commands.literal("link").then(Commands.argument("code", StringArgumentType.word())
                        .executes(context -> link(context.getSource().getPlayerOrException(),
                                StringArgumentType.getString(context, "code")))))
                .then(Commands.literal("goods").executes(context -> show(context.getSource().getPlayerOrException(), 1))
                        .then(Commands.argument("page", IntegerArgumentType.integer(1, 100))
                                .executes(context -> show(context.getSource().getPlayerOrException(),
                                        IntegerArgumentType.getInteger(context, "page")))))
                .then(Commands.literal("equip").then(Commands.argument("reference", StringArgumentType.word())
                        .executes(context -> update(context.getSource().getPlayerOrException(),
                                StringArgumentType.getString(context, "reference"), true))))
                .then(Commands.literal("open").then(Commands.argument("reference", StringArgumentType.word())
                        .executes(context -> update(context.getSource().getPlayerOrException(),
                                StringArgumentType.getString(context, "reference"), false))))
                .then(Commands.literal("sound").executes(context -> sound(context.getSource().getPlayerOrException()))));
    }

    private static int link(ServerPlayer player, String input) {
        var session = session(player);
        if (session == null) {
            return message(player, DISABLED, 0);
        }
        // Input is upper-cased first, so "abcd234xyz" is accepted as "ABCD234XYZ"; the digits 0
        // and 1 never match the pattern.
        var code = input.toUpperCase(Locale.ROOT);
        if (!code.matches("[A-Z2-9]{10}")) {
            return message(player, "Saisis le code à 10 caractères affiché dans le portail.", 0);
        }
        // UUID and name are captured here on the server thread so the worker never touches the
        // player object.
        var uuid = player.getUUID();
        var name = player.getGameProfile().getName();
        return session.command(player, () -> {
            if (!session.api.link(code, uuid.toString(), name)) {
                return "Ce code est invalide, expiré ou déjà utilisé.";
            }
            // The ledger is marked as linked only after the portal accepted the code, so a refused
            // code leaves the account unlinked.
            session.ledger.link(uuid);
            return "Ton compte Minecraft est associé au portail TorleFen.";
        });
    }

    private static int show(ServerPlayer player, int page) {
        var session = session(player);
        if (session == null) {
            return message(player, DISABLED, 0);
        }
        var account = session.ledger.account(player.getUUID());
        // Sorting by key keeps page contents stable between calls.
        var items = account.owned().entrySet().stream().sorted(Map.Entry.comparingByKey()).toList();
        if (items.isEmpty()) {
            return message(player, "Tu n’as encore reçu aucune récompense du portail.", 1);
        }
        // Ceiling division: 25 owned items give (25 + 11) / 12 = 3 pages, and page 3 lists entries
        // 24 and 25.
        var pages = (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        // Pages below 1 cannot arrive, because the command argument is limited to 1..100.
        if (page > pages) {
            return message(player, "Cette page n’existe pas.", 0);
        }
        message(player, "Récompenses TorleFen · page " + page + " sur " + pages, 1);
        for (var item : items.subList((page - 1) * PAGE_SIZE, Math.min(page * PAGE_SIZE, items.size()))) {
            var product = session.catalog.product(item.getKey());
            // For a box the suffix is replaced by its count, since boxes are opened rather than
            // equipped.
            var suffix = account.equipped().containsValue(product.id()) ? " · actif" : "";
            if (product.kind().equals("box")) {
                suffix = " ×" + item.getValue();
            }
            message(player, product.id() + " · " + product.name() + suffix, 1);
        }
        return message(player, "Commandes · /yutoweb goods [page], /yutoweb equip référence, /yutoweb open coffret", 1);
    }

    private static int update(ServerPlayer player, String id, boolean equip) {
        var session = session(player);
        if (session == null) {
            return message(player, DISABLED, 0);
        }
        var product = session.catalog.product(id);
        // equip needs a non-box product and open needs a box: equipping a box gives true == true,
        // and opening a non-box gives false == false, both refused.
        if (product == null || equip == product.kind().equals("box")) {
            return message(player, "Référence invalide.", 0);
        }
        var uuid = player.getUUID();
        return session.command(player, () -> {
            if (equip) {
                // The ledger's returned text becomes the chat reply; an IllegalArgumentException
                // thrown there is shown by its message.
                return session.ledger.equip(uuid, id);
            }
            session.ledger.open(uuid, id);
            // The reply lists the names of everything the box grants, sorted by product key.
            return "Coffret ouvert · " + product.grants().keySet().stream().sorted()
                    .map(key -> session.catalog.product(key).name()).collect(Collectors.joining(", "));
        });
    }

    private static int sound(ServerPlayer player) {
        var session = session(player);
        if (session == null) {
            return message(player, DISABLED, 0);
        }
        var equipped = session.ledger.equipped(player.getUUID(), "sound");
        if (equipped == null) {
            return message(player, "Équipe d’abord un son avec /yutoweb equip référence.", 0);
        }
        var id = SOUNDS.get(equipped.appearance().value());
        if (id == null) {
            return message(player, "Ce son n’est pas disponible.", 0);
        }
        // The two-second throttle is consumed only after the lookups succeed, so a player without
        // a valid sound is not made to wait.
        if (!session.throttle(player)) {
            return 0;
        }
        var sound = BuiltInRegistries.SOUND_EVENT.getOptional(ResourceLocation.withDefaultNamespace(id));
        if (sound.isEmpty()) {
            return message(player, "Ce son n’est pas disponible.", 0);
        }
        // playNotifySound is sent to this player alone, not to those nearby.
        player.playNotifySound(sound.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
        return 1;
    }

    /**
     * Returns null when there is no session, the session belongs to another server, or the player
     * fails the authenticity checks; every command treats null as disabled.
     */
    private static Session session(ServerPlayer player) {
        var session = active;
        return session == null || session.server != player.server || !authentic(player) ? null : session;
    }

    private static boolean authentic(ServerPlayer player) {
        // The player must still be the exact object in the player list, its UUID must match its
        // game profile, and its name must be 1 to 16 letters, digits or underscores.
        return player.server.getPlayerList().getPlayer(player.getUUID()) == player
                && player.getUUID().equals(player.getGameProfile().getId())
                && player.getGameProfile().getName().matches("[A-Za-z0-9_]{1,16}");
    }

    /**
     * Returns result so a command can reply and give its success value (1) or failure value (0) in
     * one statement.
     */
    private static int message(ServerPlayer player, String text, int result) {
        player.sendSystemMessage(Component.literal(text));
        return result;
    }

    private static void formatName(PlayerEvent.NameFormat event) {
        if (active != null && event.getEntity() instanceof ServerPlayer player && active.server == player.server) {
            var prefix = prefix(active.ledger, player.getUUID());
            // No siblings means nothing is equipped, and the event is left untouched.
            if (!prefix.getSiblings().isEmpty()) {
                event.setDisplayname(prefix.append(event.getDisplayname()));
            }
        }
    }

    private static void formatTab(PlayerEvent.TabListNameFormat event) {
        if (active != null && event.getEntity() instanceof ServerPlayer player
                && active.server == player.server && event.getDisplayName() == null) {
            var prefix = prefix(active.ledger, player.getUUID());
            if (!prefix.getSiblings().isEmpty()) {
                event.setDisplayName(prefix.append(player.getGameProfile().getName()));
            }
        }
    }

    private static MutableComponent prefix(BridgeLedger ledger, UUID player) {
        var prefix = Component.empty();
        // Parts are always added in the order badge, prefix, title.
        for (var type : List.of("badge", "prefix", "title")) {
            var product = ledger.equipped(player, type);
            if (product == null) {
                continue;
            }
            var appearance = product.appearance();
            // A badge is shown as is; prefixes and titles go in brackets, such as "[Maire]" for
            // the value "Maire".
            var text = type.equals("badge") ? appearance.value() : "[" + appearance.value() + "]";
            var color = ChatFormatting.getByName(appearance.color());
            var part = Component.literal(text + " ");
            // Only real colours are applied; format codes such as bold, and unknown names, leave
            // the part unstyled.
            if (color != null && color.isColor()) {
                part.withStyle(color);
            }
            prefix.append(part);
        }
        return prefix;
    }

    private static void tick(MinecraftServer server) {
        var session = active;
        if (session == null || session.server != server) {
            return;
        }
        // Trails run every eighth tick, so the movement thresholds in trails apply to about 0.4
        // seconds of travel at 20 ticks per second.
        if (server.getTickCount() % 8 == 0) {
            session.trails();
        }
        var now = System.nanoTime();
        // Subtracting nanoTime values stays correct across wraparound; the compare-and-set keeps a
        // second sync from being queued while one is still pending or running.
        if (now - session.nextSync >= 0 && session.syncing.compareAndSet(false, true)) {
            // nextSync moves forward only when a sync actually starts, so a skipped tick retries
            // on the next one.
            session.nextSync = now + TimeUnit.SECONDS.toNanos(30);
            session.sync();
        }
    }

    private static void rememberLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        var session = session(player);
        // Only linked accounts keep a logout snapshot, since sync uploads linked players only.
        if (session != null && session.ledger.account(player.getUUID()).linked()) {
            session.rememberLogout(player);
        }
    }

    private static final class Session {
        private final MinecraftServer server;
        private final Function<ServerPlayer, Progress> progression;
        private final BridgeCatalog catalog;
        private final BridgeLedger ledger;
        private final BridgeClient api;
        /**
         * True from the time a sync is queued until its worker task ends or the executor rejects
         * it.
         */
        private final AtomicBoolean syncing = new AtomicBoolean();
        /**
         * Weak keys let entries for departed player objects be collected without explicit removal.
         */
        private final Map<ServerPlayer, Long> commandTimes = new WeakHashMap<>();
        private final Map<ServerPlayer, Vec3> positions = new WeakHashMap<>();
        /**
         * Insertion order is oldest first, which rememberLogout uses for eviction and sync uses
         * for upload priority.
         */
        private final LinkedHashMap<UUID, BridgeClient.PlayerSnapshot> disconnected = new LinkedHashMap<>();
        /**
         * One worker with a queue of 32; further tasks are rejected instead of piling up, and the
         * daemon thread does not keep the process alive.
         */
        private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(32), Thread.ofPlatform().daemon().name("torlefen-portail").factory());
        /**
         * Starting at construction time makes the first tick after startup sync at once.
         */
        private long nextSync = System.nanoTime();

        private Session(MinecraftServer server, Function<ServerPlayer, Progress> progression,
                BridgeClient.Settings settings, BridgeCatalog catalog, BridgeLedger ledger) {
            this.server = server;
            this.progression = progression;
            this.catalog = catalog;
            this.ledger = ledger;
            this.api = new BridgeClient(settings);
        }

        private boolean throttle(ServerPlayer player) {
            var now = System.nanoTime();
            var previous = commandTimes.get(player);
            if (previous != null && now - previous < TimeUnit.SECONDS.toNanos(2)) {
                return false;
            }
            commandTimes.put(player, now);
            return true;
        }

        private int command(ServerPlayer player, Operation operation) {
            if (!throttle(player)) {
                return message(player, "Attends quelques secondes avant de réessayer.", 0);
            }
            try {
                executor.execute(() -> {
                    String text;
                    try {
                        // IllegalArgumentException carries a refusal meant for the player, so its
                        // message is shown as is; any other failure gets the generic reply telling
                        // the player to check before retrying.
                        text = operation.run();
                    } catch (IllegalArgumentException refused) {
                        text = refused.getMessage();
                    } catch (InterruptedException stopped) {
                        // Interrupt means shutdown: the flag is restored and no reply is sent.
                        Thread.currentThread().interrupt();
                        return;
                    } catch (IOException | RuntimeException failed) {
                        text = "Le portail n’a pas confirmé cette action. Vérifie tes récompenses avant de réessayer.";
                    }
                    var reply = text;
                    server.execute(() -> {
                        // The reply is skipped if the session was replaced or the player left;
                        // names are refreshed first so a newly equipped prefix shows at once.
                        if (active == this && authentic(player)) {
                            player.refreshDisplayName();
                            player.refreshTabListName();
                            message(player, reply, 1);
                        }
                    });
                });
                // Success here means only that the request was queued; the outcome arrives later
                // as a chat message.
                return 1;
            } catch (RejectedExecutionException busy) {
                return message(player, "Le portail traite déjà plusieurs demandes. Réessaie dans un instant.", 0);
            }
        }

        private BridgeClient.PlayerSnapshot snapshot(ServerPlayer player, boolean online) {
            var profile = progression.apply(player);
            // Negative values are clamped to zero. Without district data the level is 1 + xp /
            // 100, so 250 xp gives level 3.
            var xp = Math.max(0, profile.xp());
            var kills = player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAYER_KILLS));
            var deaths = player.getStats().getValue(Stats.CUSTOM.get(Stats.DEATHS));
            return new BridgeClient.PlayerSnapshot(player.getUUID().toString(), player.getGameProfile().getName(),
                    profile.district() == null ? 1 + xp / 100 : profile.district().global().level(), xp,
                    Math.max(0, profile.seconds()), Math.max(0, kills), Math.max(0, deaths), online, profile.district());
        }

        private void rememberLogout(ServerPlayer player) {
            // putLast moves an existing entry to the end, so a player who logs out twice keeps one
            // snapshot, now counted as the newest.
            disconnected.putLast(player.getUUID(), snapshot(player, false));
            if (disconnected.size() > SYNC_PROFILES) {
                // Past 250 entries the oldest snapshot is evicted, keeping the map bounded.
                disconnected.pollFirstEntry();
            }
        }

        private void sync() {
            var list = server.getPlayerList();
            var players = new ArrayList<BridgeClient.PlayerSnapshot>();
            // Collects the UUIDs whose logout snapshots this upload replaces or sends; these are
            // removed once the portal accepts the sync.
            var included = new LinkedHashMap<UUID, BridgeClient.PlayerSnapshot>();
            for (var player : list.getPlayers()) {
                var uuid = player.getUUID();
                if (!authentic(player) || !ledger.account(uuid).linked()) {
                    continue;
                }
                players.add(snapshot(player, true));
                // A player who left and came back has a stale logout snapshot; it is marked for
                // removal but not sent, because the online snapshot replaces it.
                if (disconnected.containsKey(uuid)) {
                    included.put(uuid, disconnected.get(uuid));
                }
                if (players.size() == SYNC_PROFILES) {
                    break;
                }
            }
            // Offline snapshots fill the remaining slots oldest first; with 250 online linked
            // players none are sent and all are kept for later.
            for (var entry : disconnected.entrySet()) {
                if (players.size() == SYNC_PROFILES) {
                    break;
                }
                if (!included.containsKey(entry.getKey()) && list.getPlayer(entry.getKey()) == null) {
                    players.add(entry.getValue());
                    included.put(entry.getKey(), entry.getValue());
                }
            }
            var online = list.getPlayerCount();
            // Capacity is never reported below the current online count.
            var capacity = Math.max(online, list.getMaxPlayers());
            try {
                executor.execute(() -> {
                    try {
                        api.sync(online, capacity, players);
                        // Snapshots of players who left are dropped once they reached the portal.
                        if (!included.isEmpty()) {
                            // disconnected is only touched on the server thread, so removal is
                            // posted there; a snapshot added again in between is removed too,
                            // since removal goes by UUID.
                            server.execute(() -> {
                                if (active == this) {
                                    included.forEach(disconnected::remove);
                                }
                            });
                        }
                    } catch (IOException | RuntimeException error) {
                        LOGGER.debug("Synchronisation du portail indisponible.");
                    } catch (InterruptedException stopped) {
                        Thread.currentThread().interrupt();
                    }
                    // Grants are fetched, applied to the ledger and acknowledged even when the
                    // sync upload failed; only an interrupt skips this step.
                    try {
                        if (!Thread.currentThread().isInterrupted()) {
                            api.ack(ledger.apply(api.grants()));
                        }
                    } catch (IOException | RuntimeException error) {
                        LOGGER.debug("Livraisons du portail non confirmées.");
                    } catch (InterruptedException stopped) {
                        Thread.currentThread().interrupt();
                    } finally {
                        // Cleared in finally so that a failed delivery step still allows the next
                        // sync.
                        syncing.set(false);
                    }
                });
            } catch (RejectedExecutionException busy) {
                // A full queue leaves nextSync already advanced, so the next try comes 30 seconds
                // later.
                syncing.set(false);
            }
        }

        private void trails() {
            for (var player : server.getPlayerList().getPlayers()) {
                var style = ledger.equipped(player.getUUID(), "trail");
                if (style == null || player.isSpectator() || player.isInvisible() || player.isRemoved()) {
                    continue;
                }
                var position = player.position();
                // The position is stored before any check, so the first sighting and every large
                // jump only reset the baseline.
                var previous = positions.put(player, position);
                // Squared distances: under 0.012 (about 0.11 blocks) counts as standing still,
                // over 16 (4 blocks) as a teleport, and neither shows a trail.
                if (previous == null || previous.distanceToSqr(position) < 0.012
                        || previous.distanceToSqr(position) > 16.0) {
                    continue;
                }
                var id = style.appearance().value().toLowerCase(Locale.ROOT);
                // Only lower-case letters and underscores are accepted, so the id can only name a
                // default-namespace particle without a path.
                if (!id.matches("[a-z_]+")) {
                    continue;
                }
                var particle = BuiltInRegistries.PARTICLE_TYPE.getOptional(ResourceLocation.withDefaultNamespace(id));
                // Only simple particle types are used, since other kinds need extra parameters to
                // be sent.
                if (particle.orElse(null) instanceof SimpleParticleType effect) {
                    // Three particles are sent just above the feet, spread 0.2 blocks horizontally
                    // and 0.04 vertically, with speed 0.015, and are visible to everyone nearby.
                    player.serverLevel().sendParticles(effect, player.getX(), player.getY() + 0.14, player.getZ(),
                            3, 0.2, 0.04, 0.2, 0.015);
                }
            }
        }
    }

    /**
     * Work run on the portal worker; the returned string is the chat reply, and checked exceptions
     * are mapped to replies by Session.command.
     */
    @FunctionalInterface
    private interface Operation {
        String run() throws IOException, InterruptedException;
    }
}
