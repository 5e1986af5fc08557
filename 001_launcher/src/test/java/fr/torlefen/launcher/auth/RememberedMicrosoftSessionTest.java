/*
 * The rules of the remembered sign-in: one token per client id, replaced or cleared only while it
 * is still the token the caller read, and a file its owner alone can read.
 */
package fr.torlefen.launcher.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RememberedMicrosoftSessionTest {
    /**
     * JUnit gives each test its own empty directory, so every test starts with no stored token.
     */
    @TempDir Path profile;

    @Test
    void replacesOnlyTheExpectedTokenOfTheSameClient() throws IOException {
        RememberedMicrosoftSession store = new RememberedMicrosoftSession(profile);
        store.save("launcher", "first");
        // A token is kept per client id, so a client id that was never saved reads as null.
        assertNull(store.load("other-client"));
        // replace acts as a compare-and-set. Here the expected "renewed-elsewhere" is not the
        // stored "first", so it returns false and leaves "first" in place.
        assertFalse(store.replace("launcher", "renewed-elsewhere", "second"));
        assertEquals("first", store.load("launcher"));
        assertTrue(store.replace("launcher", "first", "second"));
        assertEquals("second", store.load("launcher"));
    }

    @Test
    void clearsOnlyWhileTheTokenIsStillCurrent() throws IOException {
        RememberedMicrosoftSession store = new RememberedMicrosoftSession(profile);
        store.save("launcher", "second");
        // A stale expected token ("first" against the stored "second") leaves the file where it
        // is.
        store.clearIfCurrent("launcher", "first");
        assertTrue(store.exists());
        // A matching token removes the whole file, not just its contents.
        store.clearIfCurrent("launcher", "second");
        assertFalse(store.exists());
        assertNull(store.load("launcher"));
    }

    @Test
    void onlyTheOwnerMayReadTheStoredToken() throws IOException {
        // The test is skipped on file systems without POSIX permissions, where an owner-only mode
        // cannot be read back.
        assumeTrue(profile.getFileSystem().supportedFileAttributeViews().contains("posix"));
        new RememberedMicrosoftSession(profile).save("launcher", "secret");
        List<Path> files;
        try (var listing = Files.list(profile)) {
            files = listing.toList();
        }
        // Exactly one file must be written, so the mode checked is the token file's and no other
        // file is left in the profile.
        assertEquals(1, files.size());
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(files.get(0))));
    }
}
