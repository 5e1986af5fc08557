/*
 * The title menu as the game shows it: the mod is loaded on the stand-in host, which opens the
 * title screen that the mod replaces with JoinScreen. Covers the status cycle (a reply, a timeout
 * when no server answers, a late reply of a cancelled check) and Jouer on a demo account.
 */
package fr.velvirex.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.torlefen.stubs.host.Host;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JoinScreenTest {
    private static final String CHECKING = "Vérification du serveur…";
    private static Host host;

    @TempDir
    Path server;

    @BeforeAll
    static void boot() throws IOException {
        host = Host.boot();
    }

    @AfterEach
    void stopServer() throws IOException {
        host.stopServer();
    }

    @Test
    void showsThePlayersOnlineThenJoins() throws IOException {
        host.startServer(server);
        host.launchClient();
        assertTrue(host.screenString().contains(CHECKING));

        host.step();
        host.step();
        assertTrue(host.screenString().contains("0 joueurs en ligne"), host.screenString());

        assertNull(host.click("Jouer"));
        assertEquals(1, host.server().getPlayerCount());
        assertNull(host.client().screen);
    }

    @Test
    void reportsTheServerUnavailableAfterSixSecondsWithoutAnswer() throws IOException {
        host.stopServer();
        host.launchClient();
        for (int tick = 0; tick < 120; tick++) {
            host.step();
        }
        assertTrue(host.screenString().contains(CHECKING), host.screenString());

        host.step();
        assertTrue(host.screenString().contains("Serveur indisponible"), host.screenString());
    }

    @Test
    void dropsTheLateReplyOfACancelledCheck() throws IOException {
        host.startServer(server);
        host.launchClient();
        // The first check starts, then its reply is queued for the client thread.
        host.tick();
        host.tick();
        // Leaving the menu cancels that check before the reply is handled; coming back starts
        // another one, which shows the count only once it is answered.
        assertNull(host.click("Paramètres"));
        assertNull(host.click("Terminé"));
        assertTrue(host.screenString().contains(CHECKING), host.screenString());

        host.step();
        assertTrue(host.screenString().contains("0 joueurs en ligne"), host.screenString());
    }

    @Test
    void refusesToJoinWithADemoAccount() throws IOException {
        host.startServer(server);
        host.launchClient("--demo");

        assertNull(host.click("Jouer"));
        assertTrue(host.screenString().contains("Multijoueur indisponible pour ce compte"), host.screenString());
        assertEquals(0, host.server().getPlayerCount());
    }
}
