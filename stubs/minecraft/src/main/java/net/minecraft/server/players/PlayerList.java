// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the players on the server: login, logout, broadcast.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final int maxPlayers;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server, int maxPlayers) {
        this.server = server;
        this.maxPlayers = maxPlayers;
    }

    public List<ServerPlayer> getPlayers() {
        // A read-only view here, while the game hands out its own list.
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getGameProfile().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public int getPlayerCount() {
        return players.size();
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    /** Host: a player joins; LoggedIn is posted once they are in the list. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.refreshTabListName();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // Join and leave lines are literal French text here, where the game sends translatable
        // messages that each client shows in its own language.
        broadcastSystemMessage(Component.literal(player.getGameProfile().getName() + " a rejoint la partie").withStyle(ChatFormatting.YELLOW), false);
    }

    /** Host: a player leaves; LoggedOut is posted while they are still in the list. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) {
            return;
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.setRemoved();
        player.connection.close();
        broadcastSystemMessage(Component.literal(player.getGameProfile().getName() + " a quitté la partie").withStyle(ChatFormatting.YELLOW), false);
    }

    public void broadcastSystemMessage(Component message, boolean actionBar) {
        for (ServerPlayer player : players) {
            player.displayClientMessage(message, actionBar);
        }
    }
}
