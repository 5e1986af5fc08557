// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: what a status ping answers.
package net.minecraft.network.protocol.status;

import java.util.List;

import com.mojang.authlib.GameProfile;

public final class ServerStatus {
    private ServerStatus() {
    }

    public record Players(int max, int online, List<GameProfile> sample) {
    }
}
