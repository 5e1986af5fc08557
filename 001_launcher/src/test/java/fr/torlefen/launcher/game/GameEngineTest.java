/*
 * The modpack jobs against the distribution stand-in: the mod comparison and its update, a
 * download whose hash differs from the manifest refused, and a launched game seen running until
 * its process ends.
 */
package fr.torlefen.launcher.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import fr.torlefen.launcher.LauncherPreferences;
import fr.torlefen.stubs.distribution.DistributionStub;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GameEngineTest {
    @TempDir Path temp;

    /** The client of the served test profile: prints its arguments and waits to be stopped. */
    public static final class Client {
        /**
         * Flushes right after printing, so the arguments reach the output log while the process is
         * still alive. The sleep keeps it running until the test destroys it.
         */
        public static void main(String[] args) throws InterruptedException {
            System.out.println(String.join(" ", args));
            System.out.flush();
            Thread.sleep(60_000);
        }
    }

    @Test
    void checkCountsMissingAndChangedModsAndTheUpdateFetchesThem() throws Exception {
        // The served tree holds three mods. The game folder has one identical copy, one with
        // different content, and one missing entirely.
        Path served = temp.resolve("served");
        write(served.resolve("mods/same.jar"), "same content");
        write(served.resolve("mods/changed.jar"), "new content");
        write(served.resolve("mods/missing.jar"), "missing content");
        Path game = temp.resolve("game");
        write(game.resolve("mods/same.jar"), "same content");
        write(game.resolve("mods/changed.jar"), "old content");
        // The stub serves the served folder on a free port and is closed when the block ends.
        try (DistributionStub stub = DistributionStub.start(0, served)) {
            // Gives the served profile a runnable client jar, built by clientJar from the Client
            // class above.
            clientJar(served.resolve("game/versions/1.21.1/client.jar"));
            GameEngine engine = new GameEngine(temp.resolve("install"), game, manifest(stub.port()));
            // The byte count only includes mods to fetch: "new content" is 11 bytes and "missing
            // content" is 15 bytes. "same content" already matches and adds nothing.
            assertEquals(new GameEngine.ModUpdate(true, 11 + 15), engine.checkModUpdate());
            engine.installModUpdate(message -> {});
            // After the update, the same check finds nothing to fetch: false and 0 bytes.
            assertEquals(new GameEngine.ModUpdate(false, 0), engine.checkModUpdate());
            // All three served mods now count in the startup profile.
            assertEquals(3, engine.startupProfile().mods());
        }
    }

    @Test
    void refusesAFileWhoseHashDiffersFromTheManifest() throws Exception {
        // Loopback only, on a port the system picks.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The hash is 64 hex characters, the length of a SHA-256 in hex, so the field is
        // well-formed and only the comparison can refuse the file.
        String wrongHash = "0".repeat(64);
        // size 8 equals the length of "tampered", so the size check passes and the hash is what
        // decides.
        byte[] manifest = ("{\"mainClass\":\"Client\",\"mods\":[{\"path\":\"mod.jar\",\"size\":8,\"sha256\":\""
                + wrongHash + "\",\"url\":\"mod.jar\"}]}").getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            // Any path ending in mod.jar gets the 8 bytes. Every other path, manifest.json
            // included, gets the manifest.
            byte[] body = exchange.getRequestURI().getPath().endsWith("mod.jar")
                    ? "tampered".getBytes(StandardCharsets.UTF_8) : manifest;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Path game = temp.resolve("game");
            GameEngine engine = new GameEngine(temp.resolve("install"), game,
                    URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/manifest.json"));
            IOException refused = assertThrows(IOException.class, () -> engine.installModUpdate(message -> {}));
            assertTrue(refused.getMessage().contains("refusé"));
            // The refused download must not be left at its destination under mods.
            assertFalse(Files.exists(game.resolve("mods/mod.jar")));
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop(0);
        }
    }

    @Test
    void aLaunchedGameRunsUntilItsProcessEnds() throws Exception {
        Path served = temp.resolve("served");
        clientJar(served.resolve("game/versions/1.21.1/client.jar"));
        Path install = temp.resolve("install");
        Path game = temp.resolve("game");
        try (DistributionStub stub = DistributionStub.start(0, served)) {
            GameEngine engine = new GameEngine(install, game, manifest(stub.port()));
            engine.prepare(message -> {});
            // The username in GameSession is what the test later looks for as "--username Alex" in
            // the client's printed arguments.
            Process process = engine.launch(new GameSession("Alex", "uuid-1", "token", "xuid-1", "client-1"),
                    LauncherPreferences.defaults(), message -> {});
            try {
                // Checked at once, while Client is still in its 60-second sleep.
                assertTrue(GameEngine.isGameRunning(install));
                Path log = game.resolve("logs/launcher-output.log");
                // Polls up to 100 times at 100 ms, about 10 seconds, for the printed arguments to
                // reach the log.
                for (int i = 0; i < 100 && !Files.readString(log).contains("--username Alex"); i++) Thread.sleep(100);
                assertTrue(Files.readString(log).contains("--username Alex"));
            } finally {
                // Waiting for the process after destroy makes sure it has ended before the final
                // running check.
                process.destroy();
                process.waitFor();
            }
            assertFalse(GameEngine.isGameRunning(install));
        }
    }

    private static URI manifest(int port) {
        return URI.create("http://127.0.0.1:" + port + "/modpack/manifest.json");
    }

    private static void write(Path file, String text) throws IOException {
        // Creates the parent folders so nested paths such as mods/same.jar can be written.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private static void clientJar(Path jar) throws IOException {
        Files.createDirectories(jar.getParent());
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Main-Class takes the binary name, fr.torlefen.launcher.game.GameEngineTest$Client.
        // Replacing dots with slashes gives the entry
        // fr/torlefen/launcher/game/GameEngineTest$Client.class.
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Client.class.getName());
        String entry = Client.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream output = new JarOutputStream(Files.newOutputStream(jar), manifest);
             InputStream input = GameEngineTest.class.getClassLoader().getResourceAsStream(entry)) {
            output.putNextEntry(new JarEntry(entry));
            input.transferTo(output);
        }
    }
}
