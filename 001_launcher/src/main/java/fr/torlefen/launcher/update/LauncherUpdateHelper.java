/*
 * Runs in a separate JVM started by LauncherUpdate.install: it waits for the launcher process to
 * exit, swaps the verified candidate JAR into place and restarts the launcher. main validates its
 * nine arguments and paths, waitForParent blocks on the old process, and apply performs the swap
 * under a file lock, keeping a backup for rollback. Failures leave an error marker beside the JAR,
 * which LauncherUpdate.takeFailure reports on the next start, and main cleans the work directory
 * afterwards.
 */
package fr.torlefen.launcher.update;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.HexFormat;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/** Runs in a separate JVM to replace the launcher JAR once the launcher process has exited. */
public final class LauncherUpdateHelper {
    /**
     * The path is relative to the work directory and must mirror the package so the JVM finds the
     * class there; clean walks back up this path.
     */
    static final String CLASS_FILE = "fr/torlefen/launcher/update/LauncherUpdateHelper.class";
    static final String CANDIDATE = "candidate.jar";
    private static final String BACKUP = "previous.jar";

    private LauncherUpdateHelper() {}

    public static void main(String[] arguments) {
        // A wrong argument count or a failed location check returns silently, leaving no marker
        // and no cleanup. After that point, any exception, including unparsable numbers or a
        // timeout, records a failure.
        if (arguments.length != 9) return;
        Path workdir = Path.of(arguments[0]);
        Path jar = Path.of(arguments[1]);
        if (!validLocation(workdir, jar)) return;
        try {
            waitForParent(Long.parseLong(arguments[2]), arguments[3]);
            apply(workdir, jar, arguments[4], arguments[5], Long.parseLong(arguments[6]), Path.of(arguments[7]),
                    Boolean.parseBoolean(arguments[8]));
        } catch (Exception ignored) {
            rememberFailure(jar);
        } finally {
            clean(workdir);
        }
    }

    /**
     * Both paths must be absolute and already normalized, so ".." segments cannot move them. The
     * work directory must share the JAR's parent and carry install's prefix, and neither path may
     * be a link.
     */
    private static boolean validLocation(Path workdir, Path jar) {
        return workdir.isAbsolute() && jar.isAbsolute() && workdir.normalize().equals(workdir) && jar.normalize().equals(jar)
                && workdir.getParent() != null && workdir.getParent().equals(jar.getParent())
                && workdir.getFileName().toString().startsWith(".torlefen-update-")
                && Files.isDirectory(workdir, LinkOption.NOFOLLOW_LINKS) && Files.isRegularFile(jar, LinkOption.NOFOLLOW_LINKS);
    }

    /**
     * Returns at once if the PID is gone, or if a start instant was given and differs, since the
     * PID then belongs to another process. Otherwise it waits up to 50 seconds, and a
     * TimeoutException reaches main.
     */
    private static void waitForParent(long pid, String startedAt) throws Exception {
        Optional<ProcessHandle> handle = ProcessHandle.of(pid);
        if (handle.isEmpty()) return;
        ProcessHandle parent = handle.orElseThrow();
        if (!startedAt.isEmpty()) {
            Optional<Instant> observed = parent.info().startInstant();
            if (observed.isPresent() && !observed.orElseThrow().equals(Instant.parse(startedAt))) return;
        }
        parent.onExit().get(50, TimeUnit.SECONDS);
    }

    /**
     * The lock file beside the JAR lets only one helper work at a time; if another holds it, this
     * one returns unchanged. The JAR's current hash decides what happens. Equal to expected means
     * the update is already done. Different from previous means the JAR changed, so the helper
     * fails and reopens whatever launcher is there. Only a match with previous goes on to the
     * swap.
     */
    static void apply(Path workdir, Path jar, String previous, String expected, long size, Path restart, boolean portable) throws IOException {
        Path lockFile = jar.resolveSibling("." + jar.getFileName() + ".update-lock");
        try (FileChannel channel = FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS)) {
            try (FileLock lock = channel.tryLock()) {
                if (lock == null) return;
                String current;
                try {
                    current = sha256(jar);
                } catch (IOException e) {
                    reopenIfLauncher(restart, jar, portable, e);
                    throw e;
                }
                if (current.equals(expected)) return;
                if (!current.equals(previous)) {
                    IOException changed = new IOException("Le launcher a changé depuis le téléchargement.");
                    reopenIfLauncher(restart, jar, portable, changed);
                    throw changed;
                }
                Path candidate = workdir.resolve(CANDIDATE);
                Path backup = workdir.resolve(BACKUP);
                boolean replaced = false;
                try {
                    // The candidate is checked again because it sat on disk between install and
                    // now.
                    if (!Files.isRegularFile(candidate, LinkOption.NOFOLLOW_LINKS) || Files.size(candidate) != size || !sha256(candidate).equals(expected)) {
                        throw new IOException("Le fichier de mise à jour est incomplet ou modifié.");
                    }
                    // Keeps the old JAR for rollback; the copy fails if a backup already exists.
                    Files.copy(jar, backup, StandardCopyOption.COPY_ATTRIBUTES);
                    replace(candidate, jar);
                    replaced = true;
                    // A failed restart, i.e. a non-zero exit within 1.5 seconds, rolls back
                    // because replaced is already true.
                    restart(restart, jar, portable);
                } catch (IOException e) {
                    rememberFailure(jar);
                    if (replaced) {
                        try {
                            // If restoring the backup fails, the error is rethrown at once and no
                            // restart is attempted.
                            replace(backup, jar);
                        } catch (IOException restore) {
                            e.addSuppressed(restore);
                            throw e;
                        }
                    }
                    remove(backup);
                    try {
                        // After a rollback, or a failure before the swap, the old JAR is
                        // restarted.
                        restart(restart, jar, portable);
                    } catch (IOException reopen) {
                        e.addSuppressed(reopen);
                    }
                    throw e;
                }
                remove(backup);
            }
        }
    }

    private static void replace(Path source, Path target) throws IOException {
        Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Portable mode runs java -jar from the JAR's directory; otherwise the entry executable runs
     * alone from its own directory. Only a non-zero exit within 1.5 seconds counts as failure;
     * still running, exit 0 or an interrupt count as success.
     */
    private static void restart(Path java, Path jar, boolean portable) throws IOException {
        ProcessBuilder builder = portable
                ? new ProcessBuilder(java.toString(), "-jar", jar.toString())
                : new ProcessBuilder(java.toString());
        Process process = builder.directory((portable ? jar.getParent() : java.getParent()).toFile()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            if (process.waitFor(1500, TimeUnit.MILLISECONDS) && process.exitValue() != 0) {
                throw new IOException("Le nouveau launcher s’est arrêté au démarrage.");
            }
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Records the failure, then restarts only if the file at jar still declares the launcher's
     * main class. Inspection or restart errors are attached to failure as suppressed exceptions.
     */
    private static void reopenIfLauncher(Path java, Path jar, boolean portable, IOException failure) {
        rememberFailure(jar);
        if (!Files.isRegularFile(jar, LinkOption.NOFOLLOW_LINKS)) return;
        try (JarFile installed = new JarFile(jar.toFile())) {
            Manifest manifest = installed.getManifest();
            if (manifest == null || !"fr.torlefen.launcher.Main".equals(manifest.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS))) return;
        } catch (IOException inspectionFailure) {
            failure.addSuppressed(inspectionFailure);
            return;
        }
        try {
            restart(java, jar, portable);
        } catch (IOException restartFailure) {
            failure.addSuppressed(restartFailure);
        }
    }

    static Path errorFile(Path jar) {
        return jar.resolveSibling("." + jar.getFileName() + ".update-error");
    }

    /**
     * createFile leaves an existing marker alone, and every error is ignored because this runs
     * only on failure paths.
     */
    private static void rememberFailure(Path jar) {
        try {
            Files.createFile(errorFile(jar));
        } catch (IOException ignored) {
        }
    }

    /**
     * Streams the file through the digest without following links and returns 64 lowercase hex
     * characters, matching Release's lowercased hash.
     */
    static String sha256(Path file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 absent du runtime Java.", e);
        }
        try (DigestInputStream input = new DigestInputStream(Files.newInputStream(file, LinkOption.NOFOLLOW_LINKS), digest)) {
            input.transferTo(OutputStream.nullOutputStream());
        }
        return HexFormat.of().formatHex(digest.digest());
    }

    /**
     * Deletes the candidate, then the class file and each package directory back up to the work
     * directory, then the work directory itself. Deletion errors are ignored, so a directory that
     * is not empty stays in place.
     */
    static void clean(Path workdir) {
        remove(workdir.resolve(CANDIDATE));
        Path classFile = workdir.resolve(CLASS_FILE);
        while (!workdir.equals(classFile)) {
            remove(classFile);
            classFile = classFile.getParent();
        }
        remove(workdir);
    }

    private static void remove(Path path) {
        try { Files.deleteIfExists(path); } catch (IOException ignored) {}
    }
}
