/*
 * The status exchange against the game server's stand-in, and a server that accepts the
 * connection but never answers.
 */
package fr.torlefen.launcher.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.torlefen.stubs.status.ServerStatusStub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class MinecraftServerStatusTest {
    @Test
    void readsThePlayerCountsFromTheServer() throws IOException {
        try (ServerStatusStub server = ServerStatusStub.start(0, 3, 50)) {
            assertEquals(new MinecraftServerStatus.Result(3, 50),
                    MinecraftServerStatus.query("127.0.0.1:" + server.port()));
        }
    }

    @Test
    void aSilentServerIsAnIOException() throws IOException {
        // The connection completes in the backlog; nothing ever reads or answers it.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            assertThrows(IOException.class,
                    () -> MinecraftServerStatus.query("127.0.0.1:" + silent.getLocalPort()));
        }
    }
}
