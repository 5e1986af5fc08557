/*
 * Installs, updates and starts the TorleFen profile (Minecraft Java 1.21.1 with NeoForge and the
 * server's mods). The profile is described by one JSON manifest on the modpack's distribution
 * server: the game's files (client, libraries, NeoForge) with the main class and the arguments to
 * start it, and the mods, each file with its path, size, hash (sha256 or sha1) and address.
 * TORLEFEN_MODPACK_URL points at another manifest. Game files go under the install directory, mods
 * under <game directory>/mods, and the game runs in the game directory. Every download is checked
 * by size and hash before it replaces anything. prepare records the install (what launch needs to
 * build the command line) in the install directory, and launch leaves there the id and start
 * instant of the game's process, which isGameRunning reads.
 */
package fr.torlefen.launcher.game;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import fr.torlefen.launcher.LauncherPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

/** Installe le profil TorleFen, met ses mods à jour et lance le jeu. */
public final class GameEngine {
    /** lastModUpdate is null until mods were installed once. */
    public record StartupProfile(boolean installed, int mods, Instant lastModUpdate) {}

    /** downloadBytes is the total size of the listed mods that are missing or differ locally. */
    public record ModUpdate(boolean required, long downloadBytes) {}

    /** One listed file: path relative to its directory, algorithm "SHA-256" or "SHA-1". */
    private record Entry(String path, long size, String algorithm, String hash, URI url) {}

    private record Manifest(
            String mainClass, List<String> jvmArguments, List<String> gameArguments, List<Entry> files, List<Entry> mods) {}

    private static final URI MANIFEST = URI.create(System.getenv().getOrDefault(
            "TORLEFEN_MODPACK_URL", "https://www.launcher-updates.example/modpack/manifest.json"));
    /** Written by prepare and the mod updates: what launch runs and when things were installed. */
    private static final String INSTALL_RECORD = "installation.json";
    /** Written by launch: the game's process id and start instant. */
    private static final String RUNNING_RECORD = "running.json";
    private static final String OUTPUT_LOG = "launcher-output.log";

    private final Path installDirectory;
    private final Path gameDirectory;
    private final URI manifest;
    private final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(15))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    public GameEngine(Path installDirectory, Path gameDirectory) {
        this(installDirectory, gameDirectory, MANIFEST);
    }

    GameEngine(Path installDirectory, Path gameDirectory, URI manifest) {
        this.installDirectory = installDirectory;
        this.gameDirectory = gameDirectory;
        this.manifest = manifest;
    }

    /** Reads local state only: the install record and the jars in the game directory's mods. */
    public StartupProfile startupProfile() throws IOException {
        JsonObject record = readInstall();
        int mods = 0;
        Path folder = gameDirectory.resolve("mods");
        if (Files.isDirectory(folder)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, "*.jar")) {
                for (Path file : files) if (Files.isRegularFile(file)) mods++;
            }
        }
        return new StartupProfile(record.has("installedAt"), mods, instant(record, "lastModUpdate"));
    }

    /** Compares the listed mods with <game directory>/mods by size and hash. */
    public ModUpdate checkModUpdate() throws IOException, InterruptedException {
        long bytes = 0;
        boolean required = false;
        for (Entry mod : fetchManifest().mods()) {
            if (!matches(gameDirectory.resolve("mods").resolve(mod.path()), mod)) {
                required = true;
                bytes += mod.size();
            }
        }
        return new ModUpdate(required, bytes);
    }

    /**
     * The startup's mod update: false, with nothing done, while the game runs from this profile.
     */
    public boolean updateExistingModsAtStartup(Consumer<String> listener) throws IOException, InterruptedException {
        if (isGameRunning(installDirectory)) return false;
        installModUpdate(listener);
        return true;
    }

    /**
     * Fetches only the missing or changed mods, then records the time of the update. On a profile
     * that was never installed, mods alone cannot be played, so the whole profile is prepared.
     */
    public void installModUpdate(Consumer<String> listener) throws IOException, InterruptedException {
        if (!readInstall().has("installedAt")) {
            prepare(listener);
            return;
        }
        listener.accept("Lecture du manifeste du modpack…");
        Manifest current = fetchManifest();
        installMods(current, listener);
        JsonObject record = readInstall();
        record.addProperty("lastModUpdate", Instant.now().toString());
        writeRecord(installDirectory.resolve(INSTALL_RECORD), record);
    }

    /**
     * Installs every listed file that is missing or differs, then records the install with the
     * main class, arguments and classpath that launch uses.
     */
    public void prepare(Consumer<String> listener) throws IOException, InterruptedException {
        listener.accept("Lecture du manifeste du modpack…");
        Manifest current = fetchManifest();
        List<Entry> files = current.files();
        for (int i = 0; i < files.size(); i++) {
            Entry file = files.get(i);
            listener.accept("Fichiers du jeu : " + name(file) + " (" + (i + 1) + "/" + files.size() + ")…");
            install(file, installDirectory.resolve(file.path()));
        }
        installMods(current, listener);
        JsonObject record = new JsonObject();
        record.addProperty("installedAt", Instant.now().toString());
        record.addProperty("lastModUpdate", Instant.now().toString());
        record.addProperty("mainClass", current.mainClass());
        record.add("jvmArguments", array(current.jvmArguments()));
        record.add("gameArguments", array(current.gameArguments()));
        List<String> classpath = new ArrayList<>();
        for (Entry file : files) if (file.path().endsWith(".jar")) classpath.add(file.path());
        record.add("classpath", array(classpath));
        writeRecord(installDirectory.resolve(INSTALL_RECORD), record);
        listener.accept("Profil installé.");
    }

    /**
     * Starts the installed game in the game directory, with the session's values as game
     * arguments and its output in logs/launcher-output.log there. In the recorded arguments,
     * ${install_directory} and ${game_directory} stand for the two directories. The game
     * directory is the one this engine was built with from preferences.
     */
    public Process launch(GameSession session, LauncherPreferences preferences, Consumer<String> listener)
            throws IOException {
        Objects.requireNonNull(preferences);
        JsonObject record = readInstall();
        if (!record.has("installedAt")) {
            throw new IOException("Le profil TorleFen n’est pas installé. Installe-le depuis la page Modpacks.");
        }
        listener.accept("Préparation du lancement de Minecraft…");
        List<String> classpath = new ArrayList<>();
        for (String path : strings(record, "classpath")) classpath.add(installDirectory.resolve(path).toString());
        List<String> command = new ArrayList<>();
        String executable = System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("win") ? "java.exe" : "java";
        command.add(Path.of(System.getProperty("java.home"), "bin", executable).toString());
        for (String argument : strings(record, "jvmArguments")) command.add(expand(argument));
        command.add("-cp");
        command.add(String.join(File.pathSeparator, classpath));
        command.add(record.get("mainClass").getAsString());
        for (String argument : strings(record, "gameArguments")) command.add(expand(argument));
        command.addAll(List.of(
                "--username", session.username(),
                "--uuid", session.uuid(),
                "--accessToken", session.accessToken(),
                "--xuid", session.xuid(),
                "--clientId", session.clientId(),
                "--userType", "msa",
                "--gameDir", gameDirectory.toString()));
        Path logs = gameDirectory.resolve("logs");
        Files.createDirectories(logs);
        listener.accept("Démarrage de Minecraft…");
        Process process = new ProcessBuilder(command)
                .directory(gameDirectory.toFile())
                .redirectErrorStream(true)
                .redirectOutput(logs.resolve(OUTPUT_LOG).toFile())
                .start();
        JsonObject running = new JsonObject();
        running.addProperty("pid", process.pid());
        running.addProperty("started", process.info().startInstant().map(Instant::toString).orElse(""));
        writeRecord(installDirectory.resolve(RUNNING_RECORD), running);
        return process;
    }

    /**
     * True while the process that launch last recorded for this install still runs. The start
     * instant tells it apart from a later process that reuses the same id.
     */
    public static boolean isGameRunning(Path installDirectory) throws IOException {
        JsonObject running;
        try {
            running = JsonParser.parseString(
                    Files.readString(installDirectory.resolve(RUNNING_RECORD), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (NoSuchFileException absent) {
            return false;
        } catch (JsonParseException | IllegalStateException malformed) {
            return false;
        }
        JsonElement pid = running.get("pid");
        JsonElement started = running.get("started");
        if (pid == null || started == null) return false;
        ProcessHandle process = ProcessHandle.of(pid.getAsLong()).orElse(null);
        if (process == null || !process.isAlive()) return false;
        // Without a recorded or a current start instant, a live process with that id is trusted.
        if (started.getAsString().isEmpty()) return true;
        return process.info().startInstant()
                .map(instant -> instant.toString().equals(started.getAsString()))
                .orElse(true);
    }

    private void installMods(Manifest current, Consumer<String> listener) throws IOException, InterruptedException {
        List<Entry> mods = current.mods();
        for (int i = 0; i < mods.size(); i++) {
            Entry mod = mods.get(i);
            listener.accept("Mods : " + name(mod) + " (" + (i + 1) + "/" + mods.size() + ")…");
            install(mod, gameDirectory.resolve("mods").resolve(mod.path()));
        }
    }

    /** Downloads the entry unless target already has its size and hash. */
    private void install(Entry entry, Path target) throws IOException, InterruptedException {
        if (matches(target, entry)) return;
        Files.createDirectories(target.getParent());
        Path partial = Files.createTempFile(target.getParent(), "." + target.getFileName(), ".part");
        try {
            HttpResponse<InputStream> response = http.send(
                    HttpRequest.newBuilder(entry.url()).timeout(Duration.ofMinutes(5)).GET().build(),
                    HttpResponse.BodyHandlers.ofInputStream());
            MessageDigest digest = digest(entry.algorithm());
            long received = 0;
            try (InputStream input = response.body(); OutputStream output = Files.newOutputStream(partial)) {
                if (response.statusCode() != 200) {
                    throw new IOException("Le fichier " + name(entry) + " est indisponible sur le serveur du modpack.");
                }
                byte[] buffer = new byte[65536];
                for (int read; (read = input.read(buffer)) >= 0; ) {
                    if (Thread.interrupted()) throw new InterruptedException();
                    received += read;
                    if (received > entry.size()) break;
                    digest.update(buffer, 0, read);
                    output.write(buffer, 0, read);
                }
            }
            if (received != entry.size()) {
                throw new IOException("Le fichier " + name(entry) + " n’a pas la taille annoncée par le manifeste. Il a été refusé.");
            }
            if (!HexFormat.of().formatHex(digest.digest()).equals(entry.hash())) {
                throw new IOException("Le fichier " + name(entry) + " ne correspond pas à son empreinte. Il a été refusé.");
            }
            Files.move(partial, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            Files.deleteIfExists(partial);
        }
    }

    private static boolean matches(Path file, Entry entry) throws IOException {
        if (!Files.isRegularFile(file) || Files.size(file) != entry.size()) return false;
        MessageDigest digest = digest(entry.algorithm());
        try (InputStream input = Files.newInputStream(file)) {
            byte[] buffer = new byte[65536];
            for (int read; (read = input.read(buffer)) >= 0; ) digest.update(buffer, 0, read);
        }
        return HexFormat.of().formatHex(digest.digest()).equals(entry.hash());
    }

    private Manifest fetchManifest() throws IOException, InterruptedException {
        HttpResponse<String> response = http.send(
                HttpRequest.newBuilder(manifest).timeout(Duration.ofSeconds(30)).GET().build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        if (response.statusCode() != 200) {
            throw new IOException("Le manifeste du modpack est indisponible (code " + response.statusCode() + ").");
        }
        try {
            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
            return new Manifest(
                    json.get("mainClass").getAsString(),
                    strings(json, "jvmArguments"),
                    strings(json, "gameArguments"),
                    entries(json, "files"),
                    entries(json, "mods"));
        } catch (RuntimeException malformed) {
            throw new IOException("Le manifeste du modpack est invalide.");
        }
    }

    /**
     * Paths must stay inside their directory: absolute paths and ".." parts make the manifest
     * invalid. Relative addresses are resolved against the manifest's own.
     */
    private List<Entry> entries(JsonObject json, String name) {
        List<Entry> entries = new ArrayList<>();
        JsonArray array = json.has(name) ? json.getAsJsonArray(name) : new JsonArray();
        for (JsonElement element : array) {
            JsonObject file = element.getAsJsonObject();
            String path = file.get("path").getAsString();
            if (path.isEmpty() || Path.of(path).isAbsolute() || path.startsWith("/")
                    || List.of(path.split("[/\\\\]")).contains("..")) {
                throw new IllegalArgumentException(path);
            }
            boolean sha256 = file.has("sha256");
            String hash = file.get(sha256 ? "sha256" : "sha1").getAsString().toLowerCase(Locale.ROOT);
            long size = file.get("size").getAsLong();
            if (size < 0) throw new IllegalArgumentException(path);
            entries.add(new Entry(path, size, sha256 ? "SHA-256" : "SHA-1", hash,
                    manifest.resolve(file.get("url").getAsString())));
        }
        return entries;
    }

    private static List<String> strings(JsonObject json, String name) {
        List<String> values = new ArrayList<>();
        if (json.has(name)) for (JsonElement element : json.getAsJsonArray(name)) values.add(element.getAsString());
        return values;
    }

    private static JsonArray array(List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    private String expand(String argument) {
        return argument
                .replace("${install_directory}", installDirectory.toString())
                .replace("${game_directory}", gameDirectory.toString());
    }

    /** An empty object when nothing was recorded yet. */
    private JsonObject readInstall() throws IOException {
        try {
            return JsonParser.parseString(
                    Files.readString(installDirectory.resolve(INSTALL_RECORD), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (NoSuchFileException absent) {
            return new JsonObject();
        } catch (JsonParseException | IllegalStateException malformed) {
            throw new IOException("Le profil installé est illisible. Réinstalle-le depuis la page Modpacks.");
        }
    }

    /** Written whole through a temporary file, so a reader never sees half a record. */
    private static void writeRecord(Path file, JsonObject record) throws IOException {
        Files.createDirectories(file.getParent());
        Path temporary = Files.createTempFile(file.getParent(), "." + file.getFileName(), ".tmp");
        try {
            Files.writeString(temporary, record.toString(), StandardCharsets.UTF_8);
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            Files.deleteIfExists(temporary);
        }
    }

    private static Instant instant(JsonObject record, String name) throws IOException {
        try {
            return record.has(name) ? Instant.parse(record.get(name).getAsString()) : null;
        } catch (RuntimeException malformed) {
            throw new IOException("Le profil installé est illisible. Réinstalle-le depuis la page Modpacks.");
        }
    }

    private static String name(Entry entry) {
        return Path.of(entry.path()).getFileName().toString();
    }

    private static MessageDigest digest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
