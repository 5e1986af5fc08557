/*
 * Checks a remote release catalog for a newer launcher, then downloads and verifies the announced
 * JAR, and hands the file swap to LauncherUpdateHelper running in a separate JVM. available
 * fetches the catalog through open, requireResponse and transfer, parses it with parse, and
 * returns a Release only when compare finds it newer. install takes that Release and resolves the
 * running JAR and the Java executable through target. It downloads into a temporary directory
 * beside the JAR, checks the file with verify, copies the helper class into the same directory and
 * starts the helper with the parent PID and the expected hashes. takeFailure later reports the
 * marker file the helper leaves when the swap fails.
 */
package fr.torlefen.launcher.update;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import fr.torlefen.launcher.Main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/** Verifies and completely prepares a direct launcher update before Java exits. */
public final class LauncherUpdate {
    /**
     * Validated catalog entry: the version must be three dotted numbers, the size must be from 1
     * to FILE_LIMIT bytes, and the hash must be 64 hex digits. The hash is lowercased so it
     * compares equal to the lowercase hex produced by LauncherUpdateHelper.sha256.
     */
    public record Release(String version, long size, String sha256) {
        public Release {
            if (!VERSION.matcher(version).matches() || size < 1 || size > FILE_LIMIT || !SHA256.matcher(sha256).matches()) {
                throw new IllegalArgumentException("Métadonnées de version hors limites.");
            }
            sha256 = sha256.toLowerCase(Locale.ROOT);
        }
    }

    /**
     * jar is the real path of the running launcher, java runs the helper, and restart is what the
     * helper starts afterwards; portable selects a "java -jar" restart instead of running restart
     * with no arguments.
     */
    private record LaunchTarget(Path jar, Path java, Path restart, boolean portable) {}

    /**
     * TORLEFEN_UPDATE_CATALOG and TORLEFEN_UPDATE_DOWNLOAD point the catalog and the download base
     * at another release server; open still refuses anything but HTTPS.
     */
    static final URI CATALOG = URI.create(System.getenv().getOrDefault("TORLEFEN_UPDATE_CATALOG", "https://www.launcher-updates.example/launcher-release.json"));
    private static final String DOWNLOAD_BASE = System.getenv().getOrDefault("TORLEFEN_UPDATE_DOWNLOAD", "https://shop.launcher-updates.example/telechargements/TorleFenLauncher-");
    private static final String MAIN = "fr.torlefen.launcher.Main";
    /**
     * Upper bound in bytes for the catalog body, checked against Content-Length and again while
     * streaming.
     */
    private static final int CATALOG_LIMIT = 4096;
    /**
     * 256 MiB cap on the size a release may announce.
     */
    private static final long FILE_LIMIT = 256L * 1024L * 1024L;
    /**
     * Each of the three components is 0 or up to five digits without a leading zero, so
     * Integer.parseInt in compare cannot overflow; "1.10.0" matches, "01.2.3" and "1.2" do not.
     */
    private static final Pattern VERSION = Pattern.compile("(?:0|[1-9][0-9]{0,4})(?:\\.(?:0|[1-9][0-9]{0,4})){2}");
    private static final Pattern SHA256 = Pattern.compile("[a-fA-F0-9]{64}");

    private LauncherUpdate() {}

    /**
     * True only when target() resolves a regular .jar file and a usable Java executable without
     * throwing.
     */
    public static boolean supported() {
        try {
            target();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * started is taken before connecting, so the 20-second budget in transfer covers the
     * connection, the headers and the body.
     */
    public static Optional<Release> available(String currentVersion) throws IOException, InterruptedException {
        long started = System.nanoTime();
        HttpsURLConnection connection = open(CATALOG);
        try {
            // A 404 means no catalog is published, which yields empty rather than an error.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return Optional.empty();
            }
            requireResponse(connection, CATALOG_LIMIT, false);
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                transfer(input, body, CATALOG_LIMIT, started, Duration.ofSeconds(20));
                Release release = parse(body.toString(StandardCharsets.UTF_8));
                // Equal or older catalog versions also yield empty; a malformed currentVersion
                // throws IllegalArgumentException from compare.
                return compare(release.version(), currentVersion) > 0 ? Optional.of(release) : Optional.empty();
            }
        } finally {
            connection.disconnect();
        }
    }

    public static void install(Release release, Consumer<String> status) throws IOException, InterruptedException {
        // Only releases newer than the hard-coded running version are accepted, and requireCurrent
        // below checks that the installed manifest still carries that same version.
        if (compare(release.version(), "1.4.5") <= 0) throw new IOException("Cette version du launcher est déjà installée ou antérieure.");
        LaunchTarget target = target();
        // This hash is passed to the helper, which swaps only while the JAR still has exactly this
        // content.
        String current = LauncherUpdateHelper.sha256(target.jar());
        requireCurrent(target.jar(), "1.4.5");
        // The work directory is created in the JAR's own directory so the helper's atomic move
        // stays on one file system; both this prefix and this parent are required by the helper's
        // validLocation.
        Path update = Files.createTempDirectory(target.jar().getParent(), ".torlefen-update-");
        boolean launched = false;
        try {
            Path candidate = update.resolve(LauncherUpdateHelper.CANDIDATE);
            status.accept("Téléchargement de la mise à jour du launcher…");
            download(release, candidate);
            status.accept("Vérification du nouveau launcher…");
            verify(release, candidate);
            // The helper class is copied out of the running classpath into its package path under
            // the work directory, so the new JVM loads it with the work directory as classpath and
            // never reads the JAR being replaced.
            Path helper = update.resolve(LauncherUpdateHelper.CLASS_FILE);
            Files.createDirectories(helper.getParent());
            try (InputStream input = LauncherUpdateHelper.class.getResourceAsStream("LauncherUpdateHelper.class")) {
                if (input == null) throw new IOException("Le programme de mise à jour est introuvable.");
                Files.copy(input, helper);
            }
            // Last cancellation point; once the process starts, the helper owns and cleans the
            // work directory.
            checkInterrupted();
            ProcessHandle parent = ProcessHandle.current();
            // The start instant lets the helper tell this process apart from a later one reusing
            // the PID; an empty string makes the helper skip that check.
            String started = parent.info().startInstant().map(Instant::toString).orElse("");
            // Argument order must match the indices 0 to 8 read by LauncherUpdateHelper.main. The
            // child's output is discarded so it never blocks on a full pipe.
            new ProcessBuilder(target.java().toString(), "-cp", update.toString(), LauncherUpdateHelper.class.getName(), update.toString(), target.jar().toString(), Long.toString(parent.pid()), started, current, release.sha256(), Long.toString(release.size()), target.restart().toString(), Boolean.toString(target.portable()))
                    .directory(target.jar().getParent().toFile()).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            launched = true;
        } finally {
            // Cleans up only when something failed before the helper started.
            if (!launched) LauncherUpdateHelper.clean(update);
        }
    }

    /** Returns a notice when an earlier update attempt left a failure marker next to the launcher. */
    public static Optional<String> takeFailure() {
        try {
            // Only a regular file counts, not a link, and deleting it means the notice appears
            // once. Any failure, including an unresolvable launcher location, yields empty.
            Path error = LauncherUpdateHelper.errorFile(target().jar());
            if (Files.isRegularFile(error, LinkOption.NOFOLLOW_LINKS) && Files.deleteIfExists(error)) {
                return Optional.of("La mise à jour du launcher a échoué. Réessaie après avoir fermé les autres fenêtres du launcher.");
            }
        } catch (IOException | RuntimeException ignored) {
        }
        return Optional.empty();
    }

    /** Reads the release catalog. Unknown or duplicate fields are malformed. */
    static Release parse(String json) throws IOException {
        // Fields are collected as strings; a missing field stays empty and is rejected later,
        // either by the schema or size check or by the Release constructor for version and hash.
        try (JsonReader reader = new JsonReader(new StringReader(json))) {
            reader.beginObject();
            Set<String> seen = new HashSet<>();
            String schema = "", version = "", size = "", sha256 = "";
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (!seen.add(name)) throw new IOException("Entrée répétée dans le catalogue du launcher.");
                switch (name) {
                    case "schema" -> schema = readValue(reader, JsonToken.NUMBER);
                    case "version" -> version = readValue(reader, JsonToken.STRING);
                    case "size" -> size = readValue(reader, JsonToken.NUMBER);
                    case "sha256" -> sha256 = readValue(reader, JsonToken.STRING);
                    default -> throw new IOException("Champ inconnu dans le catalogue du launcher.");
                }
            }
            reader.endObject();
            // The size pattern allows at most nine digits, so parseLong cannot fail, and Release
            // enforces FILE_LIMIT. The END_DOCUMENT check rejects anything after the closing
            // brace.
            if (!"1".equals(schema) || !size.matches("[1-9][0-9]{0,8}") || reader.peek() != JsonToken.END_DOCUMENT) {
                throw new IOException("Format de catalogue du launcher invalide.");
            }
            return new Release(version, Long.parseLong(size), sha256);
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new IOException("Catalogue du launcher invalide.", e);
        }
    }

    private static String readValue(JsonReader reader, JsonToken expected) throws IOException {
        // Peeking the token type rejects a number written as a JSON string, even though nextString
        // would accept it; for a NUMBER, nextString returns the literal text, e.g. 123 becomes
        // "123".
        if (reader.peek() != expected) throw new IOException("Type de champ invalide dans le catalogue du launcher.");
        return reader.nextString();
    }

    /**
     * Compares the numbers component by component: "1.10.0" against "1.9.9" is positive at the
     * second component, where a string comparison would be negative. Both inputs must match
     * VERSION, so both arrays have length 3.
     */
    static int compare(String first, String second) {
        if (!VERSION.matcher(first).matches() || !VERSION.matcher(second).matches()) throw new IllegalArgumentException("Version du launcher invalide.");
        String[] left = first.split("\\."); String[] right = second.split("\\.");
        for (int i = 0; i < left.length; i++) {
            int compared = Integer.compare(Integer.parseInt(left[i]), Integer.parseInt(right[i]));
            if (compared != 0) return compared;
        }
        return 0;
    }

    /**
     * The download location depends only on the version, which VERSION limits to digits and dots.
     */
    static URI downloadUri(Release release) {
        return URI.create(DOWNLOAD_BASE + release.version() + ".jar");
    }

    private static HttpsURLConnection open(URI uri) throws IOException {
        // Any non-HTTPS URL is refused. Redirects are not followed, so a 3xx reply fails as a
        // non-200 code in requireResponse.
        if (!(uri.toURL().openConnection() instanceof HttpsURLConnection connection)) throw new IOException("La mise à jour exige HTTPS.");
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(false);
        connection.setConnectTimeout(8_000);
        connection.setReadTimeout(12_000);
        // Identity encoding is requested so the bytes counted in transfer are the file's own
        // bytes.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("User-Agent", "TorleFen-Java/1.4.5");
        return connection;
    }

    /**
     * With exact, a declared Content-Length must equal limit; an unknown length (-1) passes and is
     * caught by transfer. Without exact, only the upper bound applies. Any content encoding other
     * than identity is rejected.
     */
    private static void requireResponse(HttpsURLConnection connection, long limit, boolean exact) throws IOException {
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) throw new IOException("Le dépôt du launcher a renvoyé HTTP " + code + ".");
        long length = connection.getContentLengthLong(); String encoding = connection.getContentEncoding();
        if (length > limit || exact && length >= 0 && length != limit || encoding != null && !"identity".equalsIgnoreCase(encoding)) {
            throw new IOException("Réponse de téléchargement du launcher invalide.");
        }
    }

    private static void download(Release release, Path output) throws IOException, InterruptedException {
        // The 3-minute budget is measured from before connecting.
        long started = System.nanoTime(); HttpsURLConnection connection = open(downloadUri(release));
        try {
            requireResponse(connection, release.size(), true);
            try (InputStream input = connection.getInputStream(); OutputStream file = Files.newOutputStream(output)) {
                // A body shorter than the announced size fails here; a longer one has already
                // failed inside transfer.
                if (transfer(input, file, release.size(), started, Duration.ofMinutes(3)) != release.size()) throw new IOException("Le téléchargement du launcher est incomplet.");
            }
        } finally { connection.disconnect(); }
    }

    /**
     * Copies in 32 KiB chunks, checking interruption, elapsed time and the byte limit before each
     * write, so at most limit bytes reach output. With limit 100 and total 90, a read of 20 is
     * rejected before it is written. The time check runs only after a read returns; a blocked read
     * is bounded by the 12-second read timeout.
     */
    private static long transfer(InputStream input, OutputStream output, long limit, long started, Duration timeout) throws IOException, InterruptedException {
        byte[] buffer = new byte[32 * 1024]; long total = 0; int count;
        while ((count = input.read(buffer)) != -1) {
            checkInterrupted();
            if (System.nanoTime() - started > timeout.toNanos()) throw new IOException("Le dépôt du launcher ne répond plus.");
            if (count > limit - total) throw new IOException("Le téléchargement dépasse la taille annoncée.");
            output.write(buffer, 0, count); total += count;
        }
        checkInterrupted(); return total;
    }

    /**
     * Rechecks the size and hash of the stored file, which must not be a link. It then opens the
     * file as a JAR: Main-Class must be the launcher's main class, Implementation-Version must
     * equal the release version, and that class entry must exist.
     */
    static void verify(Release release, Path candidate) throws IOException {
        if (!Files.isRegularFile(candidate, LinkOption.NOFOLLOW_LINKS) || Files.size(candidate) != release.size() || !LauncherUpdateHelper.sha256(candidate).equals(release.sha256())) {
            throw new IOException("L’empreinte du launcher téléchargé ne correspond pas au catalogue.");
        }
        try (JarFile jar = new JarFile(candidate.toFile())) {
            Manifest manifest = jar.getManifest(); if (manifest == null) throw new IOException("L’archive du launcher ne contient pas de manifeste.");
            Attributes attributes = manifest.getMainAttributes();
            if (!MAIN.equals(attributes.getValue(Attributes.Name.MAIN_CLASS))
                    || !release.version().equals(attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION))
                    || jar.getJarEntry(MAIN.replace('.', '/') + ".class") == null) {
                throw new IOException("L’archive ne correspond pas à la version annoncée de TorleFen.");
            }
        }
    }

    /**
     * Confirms the running JAR still carries the expected Implementation-Version, i.e. it has not
     * been replaced since this process started.
     */
    static void requireCurrent(Path jar, String version) throws IOException {
        try (JarFile installed = new JarFile(jar.toFile())) {
            Manifest manifest = installed.getManifest();
            if (manifest == null) throw new IOException("Le manifeste du launcher installé est introuvable.");
            if (!version.equals(manifest.getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION))) {
                throw new IOException("Le launcher installé a déjà changé. Ferme cette fenêtre, puis rouvre-le.");
            }
        }
    }

    private static void checkInterrupted() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) throw new InterruptedException("Téléchargement interrompu.");
    }

    private static LaunchTarget target() throws IOException {
        Path jar;
        try {
            // toRealPath resolves links, so the NOFOLLOW check below sees the real file. Running
            // from a class directory fails the .jar test, which makes supported() false.
            jar = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toRealPath();
        } catch (URISyntaxException | RuntimeException e) {
            throw new IOException("Le fichier du launcher est introuvable.", e);
        }
        if (!Files.isRegularFile(jar, LinkOption.NOFOLLOW_LINKS) || !jar.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".jar")) {
            throw new IOException("La mise à jour sur place requiert un launcher installé ou un JAR autonome.");
        }
        Path home = Path.of(System.getProperty("java.home")).toRealPath(), java;
        boolean windows = System.getProperty("os.name").startsWith("Windows");
        // On Windows javaw.exe is preferred, with java.exe as the fallback.
        java = home.resolve(windows ? "bin/javaw.exe" : "bin/java");
        if (windows && !Files.isRegularFile(java)) java = home.resolve("bin/java.exe");
        if (!Files.isRegularFile(java)) throw new IOException("Java ne peut pas redémarrer le launcher.");
        Path runtime = home.getParent();
        // Only the Windows layout with a "runtime" Java home beside app/TorleFenLauncher.jar
        // restarts through the executable in their common parent, non-portable; every other setup
        // restarts with java -jar.
        if (windows && runtime != null && home.getFileName().toString().equalsIgnoreCase("runtime")
                && jar.equals(runtime.resolve("app/TorleFenLauncher.jar"))) {
            Path installedRestart = runtime.resolve("TorleFen Java.exe");
            if (!Files.isRegularFile(installedRestart)) throw new IOException("Le point d’entrée Windows du launcher est introuvable.");
            return new LaunchTarget(jar, java, installedRestart, false);
        }
        return new LaunchTarget(jar, java, java, true);
    }
}
