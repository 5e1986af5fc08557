/*
 * The signed-in Minecraft account: the Java profile's name and id, the Minecraft access token that
 * the game receives on its command line, the Xbox user id from the XSTS claims, the OAuth client id
 * the sign-in used, and the instant the access token stops being valid.
 */
package fr.torlefen.launcher.auth;

import java.time.Instant;

/**
 * A Minecraft session obtained through Microsoft. expiresAt is computed from the Minecraft token's
 * lifetime at the moment it was issued.
 */
public record MinecraftSession(
        String username, String uuid, String accessToken, String xuid, String clientId, Instant expiresAt) {}
