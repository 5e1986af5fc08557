/*
 * Shared types of the Microsoft sign-in: the result of one sign-in (the Minecraft session and the
 * Microsoft refresh token that renews it) and the error telling that the refresh token is no longer
 * accepted, so the user has to sign in again.
 */
package fr.torlefen.launcher.auth;

import java.io.IOException;

/** Types returned and thrown by the Microsoft sign-in. */
public final class MicrosoftAuth {
    /**
     * refreshToken is empty when Microsoft did not hand one out; the sign-in then cannot be
     * remembered.
     */
    public record SignIn(MinecraftSession session, String refreshToken) {}

    /**
     * Microsoft refused the refresh token (invalid_grant): it expired, was revoked or was replaced
     * by a newer one. Callers forget the stored token and ask for a new sign-in.
     */
    public static final class ReauthenticationRequiredException extends IOException {
        public ReauthenticationRequiredException(String message) {
            super(message);
        }
    }

    private MicrosoftAuth() {}
}
