// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a player on the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private Component tabListDisplayName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this);
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (connection != null) {
            connection.send(() -> connection.client().receiveMessage(message, actionBar));
        }
    }

    /** The tab-list name that TabListNameFormat listeners gave, or null for the plain name. */
    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    public void refreshTabListName() {
        // Only stores the name here; the game also sends the new tab-list name to every player.
        tabListDisplayName = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this)).getDisplayName();
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        setLevel(level);
        setPos(x, y, z);
        setRot(yaw, pitch);
        if (connection != null) {
            connection.send(() -> connection.client().receivePosition(x, y, z));
        }
    }

    /** Plays a sound that only this player hears. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (connection != null) {
            // Sends a text line instead of a sound packet; source, volume and pitch are ignored
            // here.
            connection.send(() -> connection.client().receiveEffect("[son] " + BuiltInRegistries.SOUND_EVENT.getKey(sound)));
        }
    }
}
