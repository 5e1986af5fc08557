// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a server entry, filled in by a status ping.
package net.minecraft.client.multiplayer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;

public class ServerData {
    public String name;
    public String ip;
    public Component motd = Component.empty();
    public long ping;
    public ServerStatus.Players players;
    private final Type type;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
    }

    public Type type() {
        return type;
    }

    public enum Type {
        LAN, REALM, OTHER
    }
}
