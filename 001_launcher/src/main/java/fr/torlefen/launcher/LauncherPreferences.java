/*
 * Holds the three preferences the launcher window reads: the game directory (blank means the
 * default "jeu" folder under the profile directory), whether the game starts on its own after a
 * successful startup check, and whether the launcher closes once the game runs. They live in one
 * properties file under the profile directory. load gives the defaults when the file is absent and
 * rejects an invalid value, and save rewrites the whole file through a temporary copy.
 */
package fr.torlefen.launcher;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Préférences du launcher. gameDirectory is never null; blank stands for the default directory.
 */
public record LauncherPreferences(String gameDirectory, boolean autoLaunch, boolean closeAfterLaunch) {
    private static final String FILE = "preferences.properties";
    private static final String GAME_DIRECTORY = "gameDirectory";
    private static final String AUTO_LAUNCH = "autoLaunch";
    private static final String CLOSE_AFTER_LAUNCH = "closeAfterLaunch";

    /**
     * A non-blank game directory must be an absolute path, so the game never lands in whatever
     * directory the launcher happened to start from.
     */
    public LauncherPreferences {
        gameDirectory = gameDirectory == null ? "" : gameDirectory.strip();
        if (!gameDirectory.isEmpty() && !Path.of(gameDirectory).isAbsolute()) {
            throw new IllegalArgumentException("Le dossier du jeu doit être un chemin absolu.");
        }
    }

    public static LauncherPreferences defaults() {
        return new LauncherPreferences("", false, false);
    }

    /**
     * Returns the defaults when no file exists yet. A missing key keeps its default; a boolean
     * other than true or false, or an unusable directory, throws IllegalArgumentException.
     */
    public static LauncherPreferences load(Path profileDirectory) throws IOException {
        Properties values = new Properties();
        try (Reader reader = Files.newBufferedReader(profileDirectory.resolve(FILE), StandardCharsets.UTF_8)) {
            values.load(reader);
        } catch (NoSuchFileException absent) {
            return defaults();
        }
        return new LauncherPreferences(
                values.getProperty(GAME_DIRECTORY, ""),
                flag(values, AUTO_LAUNCH),
                flag(values, CLOSE_AFTER_LAUNCH));
    }

    private static boolean flag(Properties values, String key) {
        String value = values.getProperty(key, "false").strip();
        if (value.equals("true")) return true;
        if (value.equals("false")) return false;
        throw new IllegalArgumentException("Valeur invalide pour " + key + ".");
    }

    /**
     * Writes a temporary file beside the preferences and moves it over them, so a failed write
     * never leaves a half-written file behind.
     */
    public void save(Path profileDirectory) throws IOException {
        Files.createDirectories(profileDirectory);
        Properties values = new Properties();
        values.setProperty(GAME_DIRECTORY, gameDirectory);
        values.setProperty(AUTO_LAUNCH, Boolean.toString(autoLaunch));
        values.setProperty(CLOSE_AFTER_LAUNCH, Boolean.toString(closeAfterLaunch));
        Path temporary = Files.createTempFile(profileDirectory, ".preferences-", ".tmp");
        try {
            try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
                values.store(writer, "Préférences du launcher TorleFen");
            }
            Files.move(temporary, profileDirectory.resolve(FILE), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            Files.deleteIfExists(temporary);
        }
    }

    /**
     * A blank setting gives the profile's "jeu" folder, which is also where the game is installed.
     */
    public Path resolveGameDirectory(Path profileDirectory) {
        return gameDirectory.isEmpty() ? profileDirectory.resolve("jeu") : Path.of(gameDirectory);
    }
}
