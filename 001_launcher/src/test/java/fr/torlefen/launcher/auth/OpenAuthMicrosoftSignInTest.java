/*
 * The sign-in chain against the Microsoft stand-in: a device code approved by opening its page
 * gives the profile's session, a refresh rotates the token, the rotated-away token is refused as a
 * sign-in to redo, and an interrupt ends the wait for approval.
 */
package fr.torlefen.launcher.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.torlefen.stubs.auth.MicrosoftAuthStub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Instant;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OpenAuthMicrosoftSignInTest {
    private static MicrosoftAuthStub stub;
    private static OpenAuthMicrosoftSignIn auth;

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system pick a free port. "Alex" and 600 are what the first test expects
        // back as the username and as the session lifetime in seconds.
        stub = MicrosoftAuthStub.start(0, "Alex", 600);
        // The base address uses the port the stub actually bound. "launcher-test" must come back
        // as the session's client id.
        auth = new OpenAuthMicrosoftSignIn("launcher-test", "http://127.0.0.1:" + stub.port());
    }

    @AfterAll
    static void stop() {
        stub.close();
    }

    @Test
    void signsInOnceThePageIsOpenedThenRefreshesAndRefusesTheOldToken() throws Exception {
        Instant before = Instant.now();
        // The prompt callback acts as the user: it requests the verification URI and discards the
        // body, and that request is what approves the device code.
        MicrosoftAuth.SignIn signIn = auth.authenticateInBrowser(prompt -> {
            try {
                HttpClient.newHttpClient().send(HttpRequest.newBuilder(prompt.verificationUri()).build(),
                        HttpResponse.BodyHandlers.discarding());
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            } catch (InterruptedException exception) {
                // Re-sets the thread's interrupt flag instead of dropping it, so the interrupt
                // stays visible to the code that runs after the page request.
                Thread.currentThread().interrupt();
            }
        });
        assertEquals("Alex", signIn.session().username());
        assertEquals("launcher-test", signIn.session().clientId());
        assertFalse(signIn.session().xuid().isEmpty());
        // The expiry must fall between the start time plus 600 seconds and the current time plus
        // 600 seconds. For example, if the test starts at 12:00:00 and reaches this line at
        // 12:00:02, the expiry must lie from 12:10:00 to 12:10:02 inclusive.
        assertTrue(!signIn.session().expiresAt().isBefore(before.plusSeconds(600))
                && !signIn.session().expiresAt().isAfter(Instant.now().plusSeconds(600)));

        MicrosoftAuth.SignIn renewed = auth.refresh(signIn.refreshToken());
        // The same uuid shows the refresh renewed the same profile. The differing refresh token
        // shows it was rotated.
        assertEquals(signIn.session().uuid(), renewed.session().uuid());
        assertNotEquals(signIn.refreshToken(), renewed.refreshToken());
        // Once rotated, reusing the first refresh token must ask for a full sign-in again rather
        // than fail some other way.
        assertThrows(MicrosoftAuth.ReauthenticationRequiredException.class, () -> auth.refresh(signIn.refreshToken()));
    }

    @Test
    void waitingForApprovalEndsWhenInterrupted() throws Exception {
        // ended receives the exception thrown by authenticateInBrowser, or null if it returns.
        // prompted shows that the sign-in reached the point of showing its prompt.
        CompletableFuture<Throwable> ended = new CompletableFuture<>();
        CompletableFuture<Void> prompted = new CompletableFuture<>();
        Thread waiting = new Thread(() -> {
            try {
                // This callback never opens the page, so the sign-in can only end by being
                // interrupted.
                auth.authenticateInBrowser(prompt -> prompted.complete(null));
                ended.complete(null);
            } catch (Exception exception) {
                ended.complete(exception);
            }
        });
        waiting.start();
        // The interrupt is sent only after the prompt, so it hits the wait for approval and not
        // the request that starts it. Each wait is capped at 10 seconds so a hang fails the test.
        prompted.get(10, TimeUnit.SECONDS);
        waiting.interrupt();
        // A normal return completes ended with null, and then this assertion fails.
        assertInstanceOf(InterruptedException.class, ended.get(10, TimeUnit.SECONDS));
    }
}
