/*
 * Remembers the Microsoft sign-in between launches: the OAuth client id and its refresh token, kept
 * in one small JSON file under the profile directory. The file is always written whole, through a
 * temporary file moved over the old one, and only its owner may read it where the file system has
 * POSIX permissions. replace and clearIfCurrent compare the stored token with the one the caller
 * read earlier, so a token that another task already renewed or removed is left alone.
 */
package fr.torlefen.launcher.auth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermissions;

/** The refresh token of the last sign-in, stored for one client id. */
public final class RememberedMicrosoftSession {
    private static final String FILE_NAME = "microsoft-session.json";

    private final Path file;

    public RememberedMicrosoftSession(Path profileDirectory) {
        file = profileDirectory.resolve(FILE_NAME);
    }

    /**
     * Null when nothing is stored, when the file is not one this class wrote, or when the token
     * belongs to another client id.
     */
    public synchronized String load(String clientId) throws IOException {
        String text;
        try {
            text = Files.readString(file, StandardCharsets.UTF_8);
        } catch (NoSuchFileException missing) {
            return null;
        }
        try {
            JsonElement parsed = JsonParser.parseString(text);
            if (!parsed.isJsonObject()) return null;
            JsonObject stored = parsed.getAsJsonObject();
            JsonElement storedClient = stored.get("clientId");
            JsonElement token = stored.get("refreshToken");
            if (storedClient == null || token == null || !clientId.equals(storedClient.getAsString())) return null;
            return token.getAsString();
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException malformed) {
            return null;
        }
    }

    public synchronized void save(String clientId, String token) throws IOException {
        JsonObject stored = new JsonObject();
        stored.addProperty("clientId", clientId);
        stored.addProperty("refreshToken", token);
        Files.createDirectories(file.getParent());
        boolean posix = file.getFileSystem().supportedFileAttributeViews().contains("posix");
        FileAttribute<?>[] ownerOnly = posix
                ? new FileAttribute<?>[] {PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------"))}
                : new FileAttribute<?>[0];
        Path temporary = Files.createTempFile(file.getParent(), ".microsoft-session-", ".tmp", ownerOnly);
        try {
            Files.writeString(temporary, stored.toString(), StandardCharsets.UTF_8);
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            Files.deleteIfExists(temporary);
        }
    }

    /**
     * Stores next only while expected is still the stored token of clientId; false means the
     * stored token changed meanwhile and nothing was written.
     */
    public synchronized boolean replace(String clientId, String expected, String next) throws IOException {
        if (!expected.equals(load(clientId))) return false;
        save(clientId, next);
        return true;
    }

    /** Forgets the stored token only while it is still token for clientId. */
    public synchronized void clearIfCurrent(String clientId, String token) throws IOException {
        if (token.equals(load(clientId))) Files.deleteIfExists(file);
    }

    public synchronized void clear() throws IOException {
        Files.deleteIfExists(file);
    }

    public boolean exists() {
        return Files.isRegularFile(file);
    }
}
