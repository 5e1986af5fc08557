/*
 * The preference rules: defaults without a file, a save read back whole, an invalid value and an
 * unreadable file refused.
 */
package fr.torlefen.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks LauncherPreferences against a fresh temporary profile: with no file, load yields the
 * defaults and the profile's "jeu" game directory; saved values load back unchanged; bad content
 * or an unreadable file makes load throw.
 */
class LauncherPreferencesTest {
    /**
     * JUnit gives each test its own empty directory, so no preferences.properties exists until a
     * test writes one.
     */
    @TempDir Path profile;

    @Test
    void noFileGivesTheDefaultsAndTheProfileGameDirectory() throws IOException {
        LauncherPreferences preferences = LauncherPreferences.load(profile);
        assertEquals(LauncherPreferences.defaults(), preferences);
        assertEquals(profile.resolve("jeu"), preferences.resolveGameDirectory(profile));
    }

    @Test
    void savedPreferencesComeBack() throws IOException {
        Path games = profile.resolve("ailleurs").toAbsolutePath();
        new LauncherPreferences(games.toString(), true, false).save(profile);
        // The second save replaces the first, so the load must return closeAfterLaunch true from
        // this call, not false from the earlier one.
        new LauncherPreferences(games.toString(), true, true).save(profile);
        LauncherPreferences loaded = LauncherPreferences.load(profile);
        assertEquals(new LauncherPreferences(games.toString(), true, true), loaded);
        assertEquals(games, loaded.resolveGameDirectory(profile));
    }

    @Test
    void invalidValuesAreRefused() throws IOException {
        Files.writeString(profile.resolve("preferences.properties"), "autoLaunch=oui\n");
        assertThrows(IllegalArgumentException.class, () -> LauncherPreferences.load(profile));
        // A relative game directory is refused just like a non-boolean flag.
        Files.writeString(profile.resolve("preferences.properties"), "gameDirectory=relatif/jeu\n");
        assertThrows(IllegalArgumentException.class, () -> LauncherPreferences.load(profile));
    }

    @Test
    void unreadableFileIsAnIOException() throws IOException {
        // A directory in the file's place makes reading fail, and load must report that as an
        // IOException rather than return the defaults.
        Files.createDirectory(profile.resolve("preferences.properties"));
        assertThrows(IOException.class, () -> LauncherPreferences.load(profile));
    }
}
