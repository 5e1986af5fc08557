/*
 * The district package's one public entry point. register wires everything on the server side:
 * the placed-block attachment and the payloads on the mod bus, then on the game bus the /district
 * and /warp commands, the work events that feed DistrictProgress.event, the 30-second play-time
 * tick, the season title in the tab list and the portal bridge. Logs and ores placed by a player
 * are marked with HarvestOrigin, and breaking a marked block earns nothing. Warps are read from
 * config/torlefen-warps.properties in the server directory each time they are asked for, one
 * "id = x y z" per line in the overworld, and keep the file's order.
 */
package fr.velvirex.launcher.district;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fr.velvirex.launcher.district.web.PortalBridge;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/** Point d'entrée du District : commandes, métiers, temps de jeu, titres et destinations. */
public final class District {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * tickPlayer adds 30 seconds per call, so it runs every 600 server ticks of 50 ms.
     */
    private static final int PLAY_TIME_TICKS = 600;
    private static final String WARPS_FILE = "config/torlefen-warps.properties";

    private District() {}

    /**
     * Must run once, with the mod bus and the game bus (NeoForge.EVENT_BUS), before the mod-bus
     * registration events are fired.
     */
    public static void register(IEventBus modBus, IEventBus gameBus) {
        HarvestOrigin.register(modBus);
        DistrictNetwork.register(modBus);
        gameBus.addListener(RegisterCommandsEvent.class, District::commands);
        gameBus.addListener(BlockEvent.EntityPlaceEvent.class, District::placed);
        gameBus.addListener(BlockEvent.BreakEvent.class, District::broken);
        gameBus.addListener(PlayerEvent.ItemSmeltedEvent.class, District::smelted);
        gameBus.addListener(ItemFishedEvent.class, District::fished);
        gameBus.addListener(LivingDeathEvent.class, District::killed);
        gameBus.addListener(PlayerEvent.ItemCraftedEvent.class, District::crafted);
        gameBus.addListener(ServerTickEvent.Post.class, District::tick);
        gameBus.addListener(PlayerEvent.TabListNameFormat.class, DistrictProgress::displayTitle);
        PortalBridge.register(gameBus, DistrictProgress::portalProgress);
    }

    private static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("district")
                .requires(source -> source.getEntity() instanceof ServerPlayer)
                .executes(context -> {
                    DistrictNetwork.open(context.getSource().getPlayerOrException(), DistrictPage.HOME);
                    return 1;
                }));
        event.getDispatcher().register(Commands.literal("warp")
                .executes(context -> listWarps(context.getSource()))
                .then(Commands.argument("nom", StringArgumentType.word())
                        .executes(context -> warpCommand(context.getSource(),
                                StringArgumentType.getString(context, "nom")))));
    }

    private static int listWarps(CommandSourceStack source) {
        List<String> ids = warps(source.getServer());
        if (ids.isEmpty()) {
            source.sendFailure(Component.literal("Aucune destination publique pour le moment."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Destinations : " + String.join(", ", ids)), false);
        return ids.size();
    }

    private static int warpCommand(CommandSourceStack source, String id) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        try {
            String reply = warp(player, id);
            source.sendSuccess(() -> Component.literal(reply), false);
            return 1;
        } catch (IllegalArgumentException refused) {
            source.sendFailure(Component.literal(refused.getMessage()));
            return 0;
        }
    }

    /** Identifiants des destinations, dans l'ordre du fichier. */
    static List<String> warps(MinecraftServer server) {
        return List.copyOf(readWarps(server).keySet());
    }

    /**
     * Teleports the player to the warp in the overworld, keeping where they look, and returns the
     * reply for the player.
     *
     * @throws IllegalArgumentException "Destination inconnue." when the id is not in the file
     */
    static String warp(ServerPlayer player, String id) {
        Vec3 target = readWarps(player.server).get(id);
        if (target == null) throw new IllegalArgumentException("Destination inconnue.");
        player.teleportTo(player.server.overworld(), target.x, target.y, target.z, player.getYRot(), player.getXRot());
        return "Bienvenue à " + id + ".";
    }

    /**
     * A missing file means no warps. Blank lines, comments (# or !) and lines that are not
     * "id = x y z" with three numbers are skipped; a repeated id keeps its first place and its
     * last position.
     */
    private static Map<String, Vec3> readWarps(MinecraftServer server) {
        Map<String, Vec3> warps = new LinkedHashMap<>();
        Path file = server.getServerDirectory().resolve(WARPS_FILE);
        if (!Files.isRegularFile(file)) return warps;
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException error) {
            LOGGER.warn("Impossible de lire {} : {}", file, error.getMessage());
            return warps;
        }
        for (String line : lines) {
            String text = line.strip();
            int equals = text.indexOf('=');
            if (text.isEmpty() || text.startsWith("#") || text.startsWith("!") || equals < 1) continue;
            String id = text.substring(0, equals).strip();
            String[] position = text.substring(equals + 1).strip().split("\\s+");
            if (id.isEmpty() || position.length != 3) continue;
            try {
                warps.put(id, new Vec3(Double.parseDouble(position[0]), Double.parseDouble(position[1]),
                        Double.parseDouble(position[2])));
            } catch (NumberFormatException error) {
                LOGGER.warn("Destination ignorée dans {} : {}", file, line);
            }
        }
        return warps;
    }

    /** Logs and ores count as harvest only when they come from the world. */
    private static boolean resource(BlockState state) {
        return state.is(Tags.Blocks.ORES) || state.is(BlockTags.LOGS);
    }

    private static void placed(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer && event.getLevel() instanceof ServerLevel level
                && resource(event.getPlacedBlock())) {
            HarvestOrigin.mark(level, event.getPos());
        }
    }

    /**
     * One point per block broken. The item gained is the block's own item (the ore, the log, the
     * crop), because the real drops are rolled later by the loot table. Crops are always planted,
     * so only logs and ores go through the placed-block check, which also clears the mark.
     */
    private static void broken(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;
        BlockState state = event.getState();
        String job;
        if (state.is(Tags.Blocks.ORES)) {
            job = "mineur";
        } else if (state.is(BlockTags.LOGS)) {
            job = "bucheron";
        } else if (state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state)) {
            job = "fermier";
        } else {
            return;
        }
        if (resource(state) && HarvestOrigin.removeMark(level, event.getPos())) return;
        DistrictProgress.event(player, job, 1, new ItemStack(state.getBlock(), 1));
    }

    /**
     * One point per item taken out of the furnace (event caps a call at 16); the item gained is
     * the smelted result.
     */
    private static void smelted(PlayerEvent.ItemSmeltedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DistrictProgress.event(player, "forgeron", event.getSmelting().getCount(), event.getSmelting());
        }
    }

    /**
     * One point per item caught. event takes one item, and one call per drop would be dropped by
     * its 400 ms per-job limit, so the first catch stands for the haul.
     */
    private static void fished(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getDrops().isEmpty()) return;
        int caught = event.getDrops().stream().mapToInt(ItemStack::getCount).sum();
        DistrictProgress.event(player, "pecheur", caught, event.getDrops().get(0));
    }

    /** One point per monster killed; a kill gains no item of its own, its drops come apart. */
    private static void killed(LivingDeathEvent event) {
        if (event.getEntity() instanceof Enemy && event.getSource().getEntity() instanceof ServerPlayer player) {
            DistrictProgress.event(player, "chasseur", 1, ItemStack.EMPTY);
        }
    }

    /** One point per item crafted (event caps a call at 16); the item gained is the result. */
    private static void crafted(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DistrictProgress.event(player, "ingenieur", event.getCrafting().getCount(), event.getCrafting());
        }
    }

    /** Counts on the server's own tick count, so each server keeps its own rhythm. */
    private static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server.getTickCount() % PLAY_TIME_TICKS != 0) return;
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            DistrictProgress.tickPlayer(player);
        }
    }
}
