/*
 * Speaks to the web portal for PortalBridge. Every call is one HTTP POST of a JSON object to the
 * portal endpoint, sent with the server's token as a bearer credential, whose "action" field names
 * the call and whose "server" field names this server:
 *   link   {code, uuid, name}         -> {"linked": true|false}
 *   sync   {online, capacity, players} -> {}
 *   grants {}                         -> {"grants": [{id, uuid, product, count}, ...]}
 *   ack    {ids}                      -> {}
 * grants lists the portal's pending deliveries (the shop's purchases) until ack names them. An
 * answer other than 2xx, or one that is not the JSON object expected, is an IOException. Calls
 * block, so PortalBridge makes them on its worker thread.
 */
package fr.velvirex.launcher.district.web;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

/**
 * HTTP client of the portal's server API.
 */
public final class BridgeClient {
    private static final Duration TIMEOUT = Duration.ofSeconds(15);
    private static final Gson GSON = new Gson();

    /**
     * endpoint is the portal's API address, token the secret this server sends with each call,
     * and serverId the name under which the portal files this server's syncs.
     */
    public record Settings(URI endpoint, String token, String serverId) {
        /**
         * Picks the server's token: envToken when it is not blank, otherwise the "token" property
         * of propertiesFile, otherwise null when the file or the property is missing.
         *
         * @throws IOException when the file exists but cannot be read
         */
        public static String serverToken(String envToken, Path propertiesFile) throws IOException {
            if (envToken != null && !envToken.isBlank()) {
                return envToken.strip();
            }
            if (!Files.exists(propertiesFile)) {
                return null;
            }
            var properties = new Properties();
            try (var reader = Files.newBufferedReader(propertiesFile, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            var token = properties.getProperty("token");
            return token == null ? null : token.strip();
        }
    }

    /**
     * One player's progress as uploaded by sync; district is null when the progression gave none.
     */
    public record PlayerSnapshot(String uuid, String name, int level, int xp, int seconds, int kills, int deaths,
            boolean online, PortalBridge.DistrictSnapshot district) {
    }

    /**
     * One pending delivery: count units of the catalogue product for the player with this UUID.
     * id is the portal's delivery id, which ack sends back.
     */
    public record Grant(String id, String uuid, String product, int count) {
    }

    private final Settings settings;
    private final HttpClient http;

    public BridgeClient(Settings settings) {
        this.settings = settings;
        this.http = HttpClient.newBuilder().connectTimeout(TIMEOUT).followRedirects(HttpClient.Redirect.NEVER)
                .build();
    }

    /**
     * Ties the Minecraft account to the portal account that showed the code; false when the
     * portal refused the code.
     */
    public boolean link(String code, String uuid, String name) throws IOException, InterruptedException {
        var body = request("link");
        body.addProperty("code", code);
        body.addProperty("uuid", uuid);
        body.addProperty("name", name);
        var linked = call(body).get("linked");
        return linked != null && linked.isJsonPrimitive() && linked.getAsBoolean();
    }

    public void sync(int online, int capacity, List<PlayerSnapshot> players) throws IOException, InterruptedException {
        var body = request("sync");
        body.addProperty("online", online);
        body.addProperty("capacity", capacity);
        body.add("players", GSON.toJsonTree(players));
        call(body);
    }

    /**
     * Returns the portal's pending deliveries for this server.
     */
    public List<Grant> grants() throws IOException, InterruptedException {
        var grants = call(request("grants")).get("grants");
        if (grants == null || !grants.isJsonArray()) {
            throw new IOException("Réponse du portail sans livraisons.");
        }
        try {
            List<Grant> list = GSON.fromJson(grants, new TypeToken<List<Grant>>() { }.getType());
            return List.copyOf(list.stream().filter(grant -> grant != null).toList());
        } catch (JsonParseException malformed) {
            throw new IOException("Livraisons du portail illisibles.", malformed);
        }
    }

    /**
     * Tells the portal that the deliveries with these ids are in the ledger, so it stops listing
     * them.
     */
    public void ack(List<String> ids) throws IOException, InterruptedException {
        if (ids.isEmpty()) {
            return;
        }
        var body = request("ack");
        body.add("ids", GSON.toJsonTree(ids));
        call(body);
    }

    private JsonObject request(String action) {
        var body = new JsonObject();
        body.addProperty("action", action);
        body.addProperty("server", settings.serverId());
        return body;
    }

    private JsonObject call(JsonObject body) throws IOException, InterruptedException {
        var request = HttpRequest.newBuilder(settings.endpoint())
                .timeout(TIMEOUT)
                .header("Authorization", "Bearer " + settings.token())
                .header("Content-Type", "application/json; charset=utf-8")
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body), StandardCharsets.UTF_8))
                .build();
        var response = http.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        if (response.statusCode() / 100 != 2) {
            throw new IOException("Le portail a répondu " + response.statusCode() + ".");
        }
        try {
            JsonElement answer = JsonParser.parseString(response.body());
            if (!answer.isJsonObject()) {
                throw new IOException("Réponse du portail inattendue.");
            }
            return answer.getAsJsonObject();
        } catch (JsonParseException malformed) {
            throw new IOException("Réponse du portail illisible.", malformed);
        }
    }
}
