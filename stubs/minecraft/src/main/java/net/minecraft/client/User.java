// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the signed-in account the client was launched with.
package net.minecraft.client;

import java.util.UUID;

public final class User {
    private final String name;
    private final UUID profileId;
    private final String accessToken;

    public User(String name, UUID profileId, String accessToken) {
        this.name = name;
        this.profileId = profileId;
        this.accessToken = accessToken;
    }

    public String getName() {
        return name;
    }

    public UUID getProfileId() {
        return profileId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
