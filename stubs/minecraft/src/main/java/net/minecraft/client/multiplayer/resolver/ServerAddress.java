// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a host and port.
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    /** "host" or "host:port", port 25565 by default. */
    public static ServerAddress parseString(String address) {
        int colon = address.lastIndexOf(':');
        if (colon < 0) {
            return new ServerAddress(address.strip(), 25565);
        }
        try {
            return new ServerAddress(address.substring(0, colon).strip(), Integer.parseInt(address.substring(colon + 1).strip()));
        } catch (NumberFormatException invalid) {
            return new ServerAddress(address.strip(), 25565);
        }
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
