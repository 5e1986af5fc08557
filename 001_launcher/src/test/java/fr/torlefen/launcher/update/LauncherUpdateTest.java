/*
 * The self-update rules: the catalogue parse and version order, the verification of a downloaded
 * candidate, and LauncherUpdateHelper's swap and its roll-back when the new launcher will not
 * start (/bin/true and /bin/false stand for the restarted launcher).
 */
package fr.torlefen.launcher.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherUpdateTest {
    /**
     * 64 uppercase hex characters. The parsed release holds them in lowercase.
     */
    private static final String HASH = "AB".repeat(32);

    @TempDir Path directory;

    @Test
    void catalogueIsParsedStrictly() throws IOException {
        // A valid catalogue: schema 1, a three-part version, a numeric size and a hash.
        LauncherUpdate.Release release = LauncherUpdate.parse(
                "{\"schema\":1,\"version\":\"1.4.6\",\"size\":2048,\"sha256\":\"" + HASH + "\"}");
        assertEquals(new LauncherUpdate.Release("1.4.6", 2048, HASH.toLowerCase()), release);
        // Each of the next four differs in one field and must be refused: schema 2, size given as
        // a string, an extra url field, and a two-part version.
        assertThrows(IOException.class, () -> LauncherUpdate.parse(
                "{\"schema\":2,\"version\":\"1.4.6\",\"size\":2048,\"sha256\":\"" + HASH + "\"}"));
        assertThrows(IOException.class, () -> LauncherUpdate.parse(
                "{\"schema\":1,\"version\":\"1.4.6\",\"size\":\"2048\",\"sha256\":\"" + HASH + "\"}"));
        assertThrows(IOException.class, () -> LauncherUpdate.parse(
                "{\"schema\":1,\"version\":\"1.4.6\",\"size\":2048,\"sha256\":\"" + HASH + "\",\"url\":\"x\"}"));
        assertThrows(IOException.class, () -> LauncherUpdate.parse(
                "{\"schema\":1,\"version\":\"1.4\",\"size\":2048,\"sha256\":\"" + HASH + "\"}"));
    }

    @Test
    void versionsCompareNumerically() {
        // Parts are compared as numbers: 10 > 9 makes 1.10.0 newer, although "1.10.0" sorts before
        // "1.9.9" as text.
        assertTrue(LauncherUpdate.compare("1.10.0", "1.9.9") > 0);
        assertEquals(0, LauncherUpdate.compare("1.4.5", "1.4.5"));
        // A leading zero in a part is refused as an invalid version, not treated as equal.
        assertThrows(IllegalArgumentException.class, () -> LauncherUpdate.compare("01.4.5", "1.4.5"));
    }

    @Test
    void candidateMustMatchTheCatalogue() throws IOException {
        Path candidate = launcherJar("candidate.jar", "1.4.6");
        // Size, hash and version all match, so verify returns without throwing.
        LauncherUpdate.verify(release(candidate, "1.4.6"), candidate);
        // The size is right but the hash is wrong.
        LauncherUpdate.Release wrongHash = new LauncherUpdate.Release("1.4.6", Files.size(candidate), HASH);
        assertThrows(IOException.class, () -> LauncherUpdate.verify(wrongHash, candidate));
        Path older = launcherJar("older.jar", "1.4.5");
        // The catalogue entry is built from older.jar itself, so size and hash match. Only its
        // Implementation-Version 1.4.5 against 1.4.6 can cause the refusal.
        assertThrows(IOException.class, () -> LauncherUpdate.verify(release(older, "1.4.6"), older));
    }

    @Test
    void helperSwapsTheJar() throws IOException {
        Path jar = launcherJar("TorleFenLauncher.jar", "1.4.5");
        Path work = workWithCandidate("1.4.6");
        // The candidate's bytes are read before apply so the swapped jar can be compared to them
        // afterwards.
        byte[] candidate = Files.readAllBytes(work.resolve(LauncherUpdateHelper.CANDIDATE));
        // The arguments are the work folder, the jar to replace, the expected hashes of the
        // current jar and of the candidate, the candidate's size, the program to restart with, and
        // a flag. /bin/true exits with status 0, so the restart counts as successful.
        LauncherUpdateHelper.apply(work, jar, LauncherUpdateHelper.sha256(jar),
                LauncherUpdateHelper.sha256(work.resolve(LauncherUpdateHelper.CANDIDATE)), candidate.length,
                Path.of("/bin/true"), true);
        assertArrayEquals(candidate, Files.readAllBytes(jar));
        // A successful restart leaves no error file beside the launcher jar.
        assertFalse(Files.exists(LauncherUpdateHelper.errorFile(jar)));
    }

    @Test
    void helperRollsBackWhenTheNewLauncherStops() throws IOException {
        Path jar = launcherJar("TorleFenLauncher.jar", "1.4.5");
        byte[] previous = Files.readAllBytes(jar);
        Path work = workWithCandidate("1.4.6");
        Path candidate = work.resolve(LauncherUpdateHelper.CANDIDATE);
        // /bin/false exits with a non-zero status, so apply reports an IOException after rolling
        // back.
        assertThrows(IOException.class, () -> LauncherUpdateHelper.apply(work, jar,
                LauncherUpdateHelper.sha256(jar), LauncherUpdateHelper.sha256(candidate), Files.size(candidate),
                Path.of("/bin/false"), true));
        // After the roll-back, the jar is byte-for-byte the previous launcher, an error file
        // records the failure, and the previous.jar backup is gone from the work folder.
        assertArrayEquals(previous, Files.readAllBytes(jar));
        assertTrue(Files.exists(LauncherUpdateHelper.errorFile(jar)));
        assertFalse(Files.exists(work.resolve("previous.jar")));
    }

    private Path workWithCandidate(String version) throws IOException {
        // createDirectory fails if the folder exists, so this can run only once per test. Each
        // test's fresh temp folder allows that.
        Path work = Files.createDirectory(directory.resolve(".torlefen-update-test"));
        // Moving rather than copying leaves the candidate as the only jar in the work folder,
        // under the name the helper expects.
        Files.move(launcherJar("built.jar", version), work.resolve(LauncherUpdateHelper.CANDIDATE));
        return work;
    }

    private static LauncherUpdate.Release release(Path jar, String version) throws IOException {
        // Built from the jar itself, so its size and hash match that jar by construction.
        return new LauncherUpdate.Release(version, Files.size(jar), LauncherUpdateHelper.sha256(jar));
    }

    /** A JAR shaped like the launcher's: its Main-Class, that class entry and the version. */
    private Path launcherJar(String name, String version) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "fr.torlefen.launcher.Main");
        // The version written here is the one verify compares with the catalogue's.
        manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
        Path jar = directory.resolve(name);
        try (JarOutputStream output = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
            // The entry is named after Main-Class so the jar has the class its manifest points to.
            output.putNextEntry(new JarEntry("fr/torlefen/launcher/Main.class"));
            output.write(new byte[] {(byte) 0xCA, (byte) 0xFE});
            output.closeEntry();
        }
        return jar;
    }
}
