/*
 * The account values the game receives on its command line when the launcher starts it: the
 * player's name and profile id, the Minecraft access token, the Xbox user id and the OAuth client
 * id of the sign-in.
 */
package fr.torlefen.launcher.game;

/** Session values passed to the game as --username, --uuid, --accessToken, --xuid and --clientId. */
public record GameSession(String username, String uuid, String accessToken, String xuid, String clientId) {}
