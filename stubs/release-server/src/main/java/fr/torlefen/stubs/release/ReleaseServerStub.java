/*
 * Stand-in for the launcher's release server (the host that LauncherUpdate reads its catalogue
 * and downloads from). It serves HTTPS on 127.0.0.1 only, with a self-signed certificate made by
 * the JDK's keytool on first start and kept in the work directory, beside a trust store holding
 * that certificate alone, which the launcher's run names through -Djavax.net.ssl.trustStore. From
 * the launcher JAR it is given, it writes a copy whose manifest carries the next patch
 * Implementation-Version and publishes that copy as the release: the catalogue (schema 1, version,
 * size and SHA-256 computed from the served file) at /launcher-release.json and the file at
 * /telechargements/TorleFenLauncher-<version>.jar, the paths LauncherUpdate builds.
 *
 * Usage: java -jar stubs/release-server/target/stub-release-server.jar <port> <launcher.jar> <work dir> [--mismatch]
 * With --mismatch the catalogue announces the SHA-256 of the JAR as given, not of the file served,
 * so the launcher must refuse the download.
 */
package fr.torlefen.stubs.release;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Stand-in: publishes one launcher release over HTTPS on loopback. */
public final class ReleaseServerStub {
    private static final char[] PASSWORD = "torlefen-stub".toCharArray();
    private static final String KEYSTORE = "release-server.p12";
    /** The file the launcher's run names as its trust store. */
    public static final String TRUSTSTORE = "release-server-trust.p12";

    private ReleaseServerStub() {}

    public static void main(String[] arguments) throws Exception {
        if (arguments.length < 3 || arguments.length > 4 || arguments.length == 4 && !arguments[3].equals("--mismatch")) {
            System.err.println("Usage: <port> <launcher.jar> <work dir> [--mismatch]");
            System.exit(2);
        }
        int port = Integer.parseInt(arguments[0]);
        Path launcher = Path.of(arguments[1]);
        Path work = Files.createDirectories(Path.of(arguments[2])).toAbsolutePath();
        boolean mismatch = arguments.length == 4;

        Path keystore = work.resolve(KEYSTORE);
        if (!Files.isRegularFile(keystore)) createCertificate(keystore, work.resolve(TRUSTSTORE));

        String version;
        try (JarFile jar = new JarFile(launcher.toFile())) {
            version = nextVersion(jar.getManifest().getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION));
        }
        Path release = work.resolve("TorleFenLauncher-" + version + ".jar");
        rewrite(launcher, release, version);
        byte[] file = Files.readAllBytes(release);
        String sha256 = sha256(mismatch ? Files.readAllBytes(launcher) : file);
        byte[] catalog = ("{\"schema\":1,\"version\":\"" + version + "\",\"size\":" + file.length
                + ",\"sha256\":\"" + sha256 + "\"}").getBytes(StandardCharsets.UTF_8);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context(keystore)));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (!exchange.getRequestMethod().equals("GET")) reply(exchange, 405, new byte[0], "text/plain");
            else if (path.equals("/launcher-release.json")) reply(exchange, 200, catalog, "application/json");
            else if (path.equals("/telechargements/TorleFenLauncher-" + version + ".jar")) reply(exchange, 200, file, "application/java-archive");
            else reply(exchange, 404, new byte[0], "text/plain");
        });
        server.start();
        int bound = server.getAddress().getPort();
        System.out.println("Version publiée : " + version + " (" + file.length + " octets, SHA-256 annoncé " + sha256 + ")");
        System.out.println("TORLEFEN_UPDATE_CATALOG=https://127.0.0.1:" + bound + "/launcher-release.json");
        System.out.println("TORLEFEN_UPDATE_DOWNLOAD=https://127.0.0.1:" + bound + "/telechargements/TorleFenLauncher-");
        System.out.println("-Djavax.net.ssl.trustStore=" + work.resolve(TRUSTSTORE) + " -Djavax.net.ssl.trustStorePassword=" + new String(PASSWORD));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    /**
     * Runs the JDK's keytool for a key pair whose certificate names 127.0.0.1 and localhost, then
     * copies that certificate alone into a PKCS12 trust store.
     */
    private static void createCertificate(Path keystore, Path truststore) throws Exception {
        Path keytool = Path.of(System.getProperty("java.home"), "bin", "keytool");
        Process process = new ProcessBuilder(keytool.toString(), "-genkeypair", "-alias", "release", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "365", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", new String(PASSWORD))
                .inheritIO().start();
        if (process.waitFor() != 0) throw new IOException("keytool a échoué.");
        KeyStore keys = load(keystore);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("release", keys.getCertificate("release"));
        try (OutputStream output = Files.newOutputStream(truststore)) {
            trust.store(output, PASSWORD);
        }
    }

    private static KeyStore load(Path keystore) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream input = Files.newInputStream(keystore)) {
            keys.load(input, PASSWORD);
        }
        return keys;
    }

    private static SSLContext context(Path keystore) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(load(keystore), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** "1.4.5" becomes "1.4.6". */
    private static String nextVersion(String version) {
        if (version == null || !version.matches("[0-9]+\\.[0-9]+\\.[0-9]+")) throw new IllegalArgumentException("Implementation-Version illisible : " + version);
        int last = version.lastIndexOf('.');
        return version.substring(0, last + 1) + (Integer.parseInt(version.substring(last + 1)) + 1);
    }

    /** Copies every entry but the manifest, which is written anew with the given version. */
    private static void rewrite(Path source, Path target, String version) throws IOException {
        try (JarFile jar = new JarFile(source.toFile())) {
            Manifest manifest = new Manifest(jar.getManifest());
            manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
            try (JarOutputStream output = new JarOutputStream(Files.newOutputStream(target), manifest)) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    if (entry.getName().equalsIgnoreCase(JarFile.MANIFEST_NAME)) continue;
                    output.putNextEntry(new JarEntry(entry.getName()));
                    try (InputStream input = jar.getInputStream(entry)) {
                        input.transferTo(output);
                    }
                    output.closeEntry();
                }
            }
        }
    }

    private static String sha256(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }
}
