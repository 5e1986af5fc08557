/*
 * Stand-in for the TorleFen web portal that the mod's PortalBridge (BridgeClient) talks to; it is
 * not the real portal. It listens on 127.0.0.1 only and serves:
 *   POST /index.php  the server API: a JSON object whose "action" is link, sync, grants or ack,
 *                    sent with "Authorization: Bearer <token>" (any other token gets 401);
 *   GET  /code       what the portal's account page does: issues a fresh link code (10 characters
 *                    of A-Z and 2-9) for a new web account, as plain text.
 * link checks the code and consumes it, each sync is recorded on standard output, and ack drops
 * the deliveries it names. The shop is not stood in for: nothing here ever adds a delivery, so
 * grants answers an empty list (unpaid) unless code that extends this class (a test) fills
 * pending.
 * Start: PortalStub <port> <token>; it prints the address and a first link code.
 */
package fr.torlefen.stubs.portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The portal stand-in: link codes, printed syncs and the pending deliveries list.
 */
public class PortalStub implements AutoCloseable {
    private static final String CODE_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ23456789";
    private static final Gson GSON = new Gson();

    /**
     * One pending delivery of count units of a catalogue product to the player with this UUID.
     */
    public record Delivery(String id, String uuid, String product, int count) {
    }

    /**
     * Deliveries waiting for the server's ack, by id. This class only lists and removes them.
     */
    protected final Map<String, Delivery> pending = new LinkedHashMap<>();

    private final HttpServer server;
    private final String token;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger accounts = new AtomicInteger();
    /**
     * Unused link codes and the web account each was issued for.
     */
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    public PortalStub(int port, String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/index.php", this::api);
        server.createContext("/code", this::code);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2 || args[1].isBlank()) {
            System.err.println("Usage : PortalStub <port> <jeton>");
            System.exit(2);
        }
        var portal = new PortalStub(Integer.parseInt(args[0]), args[1]);
        System.out.println("Portail (stand-in) : " + portal.endpoint());
        System.out.println("Nouveau code : GET http://127.0.0.1:" + portal.port() + "/code");
        System.out.println("Code de liaison : " + portal.issueCode());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public URI endpoint() {
        return URI.create("http://127.0.0.1:" + port() + "/index.php");
    }

    /**
     * Issues a link code for a new web account, as the portal's account page does.
     */
    public String issueCode() {
        var account = "compte-" + accounts.incrementAndGet();
        String code;
        do {
            var text = new StringBuilder();
            for (var i = 0; i < 10; i++) {
                text.append(CODE_CHARACTERS.charAt(random.nextInt(CODE_CHARACTERS.length())));
            }
            code = text.toString();
        } while (codes.putIfAbsent(code, account) != null);
        return code;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void code(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!exchange.getRequestMethod().equals("GET")) {
                send(exchange, 405, "text/plain", "GET attendu.");
                return;
            }
            send(exchange, 200, "text/plain", issueCode());
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, "application/json", error("POST attendu."));
                return;
            }
            if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "application/json", error("Jeton refusé."));
                return;
            }
            JsonObject request;
            try {
                request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (JsonParseException | IllegalStateException malformed) {
                send(exchange, 400, "application/json", error("JSON invalide."));
                return;
            }
            var answer = switch (text(request, "action")) {
                case "link" -> link(request);
                case "sync" -> sync(request);
                case "grants" -> grants();
                case "ack" -> ack(request);
                default -> null;
            };
            if (answer == null) {
                send(exchange, 400, "application/json", error("Requête invalide."));
                return;
            }
            send(exchange, 200, "application/json", GSON.toJson(answer));
        }
    }

    private JsonObject link(JsonObject request) {
        var code = text(request, "code");
        var uuid = text(request, "uuid");
        var name = text(request, "name");
        if (uuid.isEmpty() || name.isEmpty()) {
            return null;
        }
        // remove both checks and consumes the code, so it links one account once.
        var account = codes.remove(code);
        var answer = new JsonObject();
        answer.addProperty("linked", account != null);
        System.out.println(account == null
                ? "Liaison refusée : code " + code + " pour " + name
                : "Liaison : " + account + " ↔ " + name + " (" + uuid + ")");
        return answer;
    }

    private JsonObject sync(JsonObject request) {
        if (!(request.get("players") instanceof JsonArray players)) {
            return null;
        }
        var lines = new ArrayList<String>();
        for (var element : players) {
            if (element instanceof JsonObject player) {
                lines.add(text(player, "name") + " (niveau " + number(player, "level") + ", " + number(player, "xp")
                        + " XP, " + number(player, "seconds") + " s, "
                        + (text(player, "online").equals("true") ? "en ligne" : "hors ligne") + ")");
            }
        }
        System.out.println("Synchronisation " + text(request, "server") + " : " + number(request, "online") + "/"
                + number(request, "capacity") + " en ligne · "
                + (lines.isEmpty() ? "aucun joueur lié" : String.join(", ", lines)));
        return new JsonObject();
    }

    private JsonObject grants() {
        var list = new JsonArray();
        synchronized (pending) {
            pending.values().forEach(delivery -> list.add(GSON.toJsonTree(delivery)));
        }
        var answer = new JsonObject();
        answer.add("grants", list);
        return answer;
    }

    private JsonObject ack(JsonObject request) {
        if (!(request.get("ids") instanceof JsonArray ids)) {
            return null;
        }
        synchronized (pending) {
            for (var id : ids) {
                if (id.isJsonPrimitive() && pending.remove(id.getAsString()) != null) {
                    System.out.println("Livraison confirmée : " + id.getAsString());
                }
            }
        }
        return new JsonObject();
    }

    private static String text(JsonObject object, String key) {
        var value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    private static String number(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "?";
    }

    private static String error(String message) {
        var answer = new JsonObject();
        answer.addProperty("error", message);
        return GSON.toJson(answer);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        var bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
