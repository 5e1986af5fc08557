// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a player's profile (id and name).
package com.mojang.authlib;

import java.util.UUID;

public final class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
