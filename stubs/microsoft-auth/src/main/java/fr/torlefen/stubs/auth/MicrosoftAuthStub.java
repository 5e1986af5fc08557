/*
 * Stand-in for Microsoft's sign-in services as the launcher's OpenAuthMicrosoftSignIn uses them:
 * the OAuth device-code and token endpoints of the consumer tenant, the Xbox Live user token, the
 * XSTS token, the Minecraft login with Xbox and the Java profile, all on one loopback port with
 * the real paths. A device code is approved once the verification page it names is opened (a GET
 * of that address). Every token lives for the lifetime given on the command line; each refresh
 * rotates the refresh token, and a refresh token it did not issue, or has rotated away, gets
 * invalid_grant. Tokens are kept in memory only, so a restarted stand-in knows none of them.
 *
 * Usage: MicrosoftAuthStub <port> <profile name> <token lifetime seconds>
 */
package fr.torlefen.stubs.auth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each endpoint checks the token from the step before it against the map for that kind and then
 * issues the next token. The chain runs from device code to Microsoft access token, Xbox user
 * token, XSTS token, Minecraft token and profile. The profile id, user hash and xuid come from the
 * profile name alone, so the same name keeps the same identity after a restart even though no
 * token does. `handle` is synchronized, so requests run one at a time and the plain hash maps need
 * no other locking.
 */
public final class MicrosoftAuthStub implements AutoCloseable {
    /** Seconds the launcher waits between two polls of a pending device code. */
    private static final int POLL_INTERVAL = 1;
    private static final int DEVICE_CODE_LIFETIME = 900;
    private static final String USER_CODE_LETTERS = "BCDFGHJKLMNPQRSTVWXZ23456789";

    private record Device(String userCode, String clientId, Instant expiresAt, boolean approved) {}

    private final HttpServer server;
    private final String profileName;
    private final long lifetime;
    private final String profileId;
    private final String userHash;
    private final String xuid;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Device> devices = new HashMap<>();
    /** Refresh token to the client id it was issued to. */
    private final Map<String, String> refreshTokens = new HashMap<>();
    /** One map of issued tokens to their expiry per kind of token. */
    private final Map<String, Instant> microsoftTokens = new HashMap<>();
    private final Map<String, Instant> xboxTokens = new HashMap<>();
    private final Map<String, Instant> xstsTokens = new HashMap<>();
    private final Map<String, Instant> minecraftTokens = new HashMap<>();

    private MicrosoftAuthStub(HttpServer server, String profileName, long lifetime) {
        this.server = server;
        this.profileName = profileName;
        this.lifetime = lifetime;
        UUID id = UUID.nameUUIDFromBytes(("TorleFenStub:" + profileName).getBytes(StandardCharsets.UTF_8));
        profileId = id.toString().replace("-", "");
        userHash = Long.toHexString(id.getMostSignificantBits() & Long.MAX_VALUE);
        xuid = Long.toString(2535400000000000L + Math.floorMod(id.getLeastSignificantBits(), 100000000000L));
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("Usage: MicrosoftAuthStub <port> <profile name> <token lifetime seconds>");
            System.exit(2);
        }
        MicrosoftAuthStub stub = start(Integer.parseInt(args[0]), args[1], Long.parseLong(args[2]));
        System.out.println("Microsoft sign-in stand-in on http://127.0.0.1:" + stub.port()
                + " (profile " + args[1] + ", tokens valid " + args[2] + " s)");
    }

    /** Port 0 picks a free port; port() tells which. */
    public static MicrosoftAuthStub start(int port, String profileName, long lifetimeSeconds) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        MicrosoftAuthStub stub = new MicrosoftAuthStub(server, profileName, lifetimeSeconds);
        server.createContext("/", exchange -> {
            try (exchange) {
                stub.handle(exchange);
            }
        });
        server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (method.equals("POST") && path.equals("/consumers/oauth2/v2.0/devicecode")) deviceCode(exchange, form(body));
        else if (method.equals("GET") && path.equals("/link")) approve(exchange, form(exchange.getRequestURI().getRawQuery()));
        else if (method.equals("POST") && path.equals("/consumers/oauth2/v2.0/token")) token(exchange, form(body));
        else if (method.equals("POST") && path.equals("/user/authenticate")) xboxUser(exchange, body);
        else if (method.equals("POST") && path.equals("/xsts/authorize")) xsts(exchange, body);
        else if (method.equals("POST") && path.equals("/authentication/login_with_xbox")) minecraftLogin(exchange, body);
        else if (method.equals("GET") && path.equals("/minecraft/profile")) profile(exchange);
        else send(exchange, 404, "{\"error\":\"not_found\"}");
    }

    private void deviceCode(HttpExchange exchange, Map<String, String> form) throws IOException {
        String clientId = form.getOrDefault("client_id", "");
        if (clientId.isEmpty()) {
            send(exchange, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        StringBuilder userCode = new StringBuilder();
        for (int i = 0; i < 8; i++) userCode.append(USER_CODE_LETTERS.charAt(random.nextInt(USER_CODE_LETTERS.length())));
        String deviceCode = token();
        devices.put(deviceCode, new Device(
                userCode.toString(), clientId, Instant.now().plusSeconds(DEVICE_CODE_LIFETIME), false));
        String page = "http://127.0.0.1:" + port() + "/link?otc=" + userCode;
        // Printed so the code can be approved by hand where no browser opens.
        System.out.println("Device code " + userCode + ": open " + page + " to approve it");
        send(exchange, 200, "{\"device_code\":\"" + deviceCode + "\",\"user_code\":\"" + userCode
                + "\",\"verification_uri\":\"" + page + "\",\"expires_in\":" + DEVICE_CODE_LIFETIME
                + ",\"interval\":" + POLL_INTERVAL + ",\"message\":\"Open " + page + " to sign in.\"}");
    }

    /** The verification page: opening it approves the device code it names. */
    private void approve(HttpExchange exchange, Map<String, String> query) throws IOException {
        String userCode = query.getOrDefault("otc", "");
        for (Map.Entry<String, Device> entry : devices.entrySet()) {
            Device device = entry.getValue();
            // Opening the page is enough to approve the code here, whereas Microsoft's real
            // verification page first has the user sign in and confirm.
            if (device.userCode().equals(userCode) && device.expiresAt().isAfter(Instant.now())) {
                entry.setValue(new Device(device.userCode(), device.clientId(), device.expiresAt(), true));
                sendHtml(exchange, 200, "Connexion approuvée. Tu peux revenir au launcher.");
                return;
            }
        }
        sendHtml(exchange, 404, "Code inconnu ou expiré.");
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String clientId = form.getOrDefault("client_id", "");
        String grant = form.getOrDefault("grant_type", "");
        if (grant.equals("urn:ietf:params:oauth:grant-type:device_code")) {
            String deviceCode = form.getOrDefault("device_code", "");
            Device device = devices.get(deviceCode);
            if (device == null || !device.clientId().equals(clientId)) {
                send(exchange, 400, "{\"error\":\"bad_verification_code\"}");
            } else if (device.expiresAt().isBefore(Instant.now())) {
                devices.remove(deviceCode);
                send(exchange, 400, "{\"error\":\"expired_token\"}");
            } else if (!device.approved()) {
                send(exchange, 400, "{\"error\":\"authorization_pending\"}");
            } else {
                devices.remove(deviceCode);
                issueMicrosoftTokens(exchange, clientId);
            }
        } else if (grant.equals("refresh_token")) {
            String refreshToken = form.getOrDefault("refresh_token", "");
            if (!clientId.equals(refreshTokens.get(refreshToken))) {
                send(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"The refresh token is not valid.\"}");
                return;
            }
            refreshTokens.remove(refreshToken);
            issueMicrosoftTokens(exchange, clientId);
        } else {
            send(exchange, 400, "{\"error\":\"unsupported_grant_type\"}");
        }
    }

    private void issueMicrosoftTokens(HttpExchange exchange, String clientId) throws IOException {
        String accessToken = issue(microsoftTokens);
        String refreshToken = token();
        refreshTokens.put(refreshToken, clientId);
        send(exchange, 200, "{\"token_type\":\"Bearer\",\"scope\":\"XboxLive.signin offline_access\",\"expires_in\":"
                + lifetime + ",\"access_token\":\"" + accessToken + "\",\"refresh_token\":\"" + refreshToken + "\"}");
    }

    private void xboxUser(HttpExchange exchange, String body) throws IOException {
        String ticket = field(body, "RpsTicket");
        // Only RpsTicket is read, and the other fields Xbox Live expects in this body, such as
        // RelyingParty and TokenType, are ignored here.
        if (!ticket.startsWith("d=") || !valid(microsoftTokens, ticket.substring(2))) {
            send(exchange, 401, "");
            return;
        }
        send(exchange, 200, "{\"IssueInstant\":\"" + Instant.now() + "\",\"Token\":\"" + issue(xboxTokens)
                + "\",\"DisplayClaims\":{\"xui\":[{\"uhs\":\"" + userHash + "\"}]}}");
    }

    private void xsts(HttpExchange exchange, String body) throws IOException {
        // Only the first user token is read, and the RelyingParty that picks the XSTS token's
        // audience on the real service is not checked.
        Matcher userToken = Pattern.compile("\"UserTokens\"\\s*:\\s*\\[\\s*\"([^\"]*)\"").matcher(body);
        if (!userToken.find() || !valid(xboxTokens, userToken.group(1))) {
            send(exchange, 401, "");
            return;
        }
        send(exchange, 200, "{\"IssueInstant\":\"" + Instant.now() + "\",\"Token\":\"" + issue(xstsTokens)
                + "\",\"DisplayClaims\":{\"xui\":[{\"uhs\":\"" + userHash + "\",\"xid\":\"" + xuid + "\"}]}}");
    }

    private void minecraftLogin(HttpExchange exchange, String body) throws IOException {
        String identity = field(body, "identityToken");
        String prefix = "XBL3.0 x=" + userHash + ";";
        if (!identity.startsWith(prefix) || !valid(xstsTokens, identity.substring(prefix.length()))) {
            send(exchange, 401, "");
            return;
        }
        // expires_in is the lifetime given on the command line, where Minecraft's real login
        // service reports a day (86400 seconds).
        send(exchange, 200, "{\"username\":\"" + UUID.randomUUID() + "\",\"roles\":[],\"access_token\":\""
                + issue(minecraftTokens) + "\",\"token_type\":\"Bearer\",\"expires_in\":" + lifetime + "}");
    }

    private void profile(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")
                || !valid(minecraftTokens, authorization.substring(7))) {
            send(exchange, 401, "");
            return;
        }
        send(exchange, 200, "{\"id\":\"" + profileId + "\",\"name\":\"" + profileName.replace("\"", "")
                + "\",\"skins\":[],\"capes\":[]}");
    }

    private String issue(Map<String, Instant> tokens) {
        String token = token();
        tokens.put(token, Instant.now().plusSeconds(lifetime));
        return token;
    }

    private static boolean valid(Map<String, Instant> tokens, String token) {
        Instant expiry = tokens.get(token);
        return expiry != null && expiry.isAfter(Instant.now());
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** The string value of a JSON field; tokens hold no quotes, so a plain match is enough. */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 0) continue;
            values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(exchange, status, json);
    }

    private static void sendHtml(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        write(exchange, status, "<!doctype html><meta charset=\"utf-8\"><title>Microsoft</title><p>" + text + "</p>");
    }

    private static void write(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(bytes);
            }
        }
    }
}
