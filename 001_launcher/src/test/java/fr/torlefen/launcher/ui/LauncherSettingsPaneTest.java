/*
 * Saving through the settings pane: the ticked boxes reach the preferences file through the
 * window's saver, and a saver's IOException is shown in the pane. Needs a display (xvfb-run).
 */
package fr.torlefen.launcher.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.torlefen.launcher.LauncherPreferences;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherSettingsPaneTest {
    @TempDir Path profile;

    @BeforeAll
    static void startToolkit() {
        try {
            // Platform.startup may run only once per JVM. A second call throws
            // IllegalStateException, which is caught below.
            Platform.startup(() -> {});
        } catch (IllegalStateException alreadyStarted) {
            // Another test class started it.
        }
    }

    /**
     * Runs work on the JavaFX application thread, where the pane's controls must be built and
     * used, and blocks the test thread for at most 10 seconds. A RuntimeException reaches the
     * caller through get. Any other throwable leaves the future unfinished, which shows up as a
     * timeout.
     */
    private static <T> T onFx(Supplier<T> work) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(work.get());
            } catch (RuntimeException failure) {
                result.completeExceptionally(failure);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    void savedBoxesReachThePreferencesFile() throws Exception {
        String message = onFx(() -> {
            // The saver writes the updated preferences into the same profile folder that the test
            // reads back afterwards.
            LauncherSettingsPane pane = new LauncherSettingsPane(profile, LauncherPreferences.defaults(),
                    updated -> updated.save(profile), () -> true, () -> {});
            // Only closeAfterLaunch is ticked. autoLaunch keeps its default value, which the saved
            // file must show as false.
            pane.closeAfterLaunch.setSelected(true);
            // fire runs the save action at once on this thread, so the message read next already
            // reflects the save.
            pane.save.fire();
            return pane.message.getText();
        });
        assertEquals("Préférences enregistrées.", message);
        // Loading from disk shows the saver really wrote the file, beyond what the pane reports.
        LauncherPreferences saved = LauncherPreferences.load(profile);
        assertFalse(saved.autoLaunch());
        assertTrue(saved.closeAfterLaunch());
    }

    @Test
    void aFailedSaveIsShownInThePane() throws Exception {
        String shown = onFx(() -> {
            LauncherSettingsPane pane = new LauncherSettingsPane(profile, LauncherPreferences.defaults(),
                    updated -> { throw new IOException("Disque plein."); }, () -> true, () -> {});
            pane.save.fire();
            return pane.message.getText();
        });
        // endsWith allows the pane to put its own text before the saver's message. shown is passed
        // as the failure message.
        assertTrue(shown.endsWith("Disque plein."), shown);
    }
}
