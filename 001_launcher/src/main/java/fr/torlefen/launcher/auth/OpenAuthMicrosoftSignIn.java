/*
 * The launcher's own client of the Microsoft sign-in. authenticateInBrowser runs the OAuth
 * device-code grant of the consumer tenant: it asks for a code, hands the code and the page to
 * open to the caller, then polls the token endpoint at the interval Microsoft gives until the user
 * approves, refuses, the code expires or the thread is interrupted. refresh gets the same Microsoft
 * tokens from a refresh token instead. Both then run one chain: the Microsoft access token buys an
 * Xbox Live user token, that one an XSTS token for Minecraft, which logs in to the Minecraft
 * services, and the Java profile names the player. TORLEFEN_AUTH_URL (scheme://host:port)
 * replaces every host of the chain; the paths stay those of the real services.
 */
package fr.torlefen.launcher.auth;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/** Signs a player in with Microsoft and turns the result into a Minecraft session. */
public final class OpenAuthMicrosoftSignIn {
    /**
     * What the user needs to approve the sign-in: the code to type and the page to type it on.
     */
    public record DevicePrompt(String userCode, URI verificationUri) {}

    /** The launcher's application id at Microsoft; LauncherWindow stores its tokens under it. */
    static final String CLIENT_ID = "YOUR_MICROSOFT_CLIENT_ID";
    private static final String SCOPE = "XboxLive.signin offline_access";
    private static final String DEVICE_GRANT = "urn:ietf:params:oauth:grant-type:device_code";
    /** Returned by XSTS for a Microsoft account that has no Xbox profile yet. */
    private static final long NO_XBOX_ACCOUNT = 2148916233L;
    /** Returned by XSTS for a child account that is not part of a Microsoft family. */
    private static final long CHILD_ACCOUNT = 2148916238L;

    private record Answer(int status, JsonObject body) {}

    private final String clientId;
    private final String login;
    private final String xboxUser;
    private final String xsts;
    private final String minecraft;
    private final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(15))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    public OpenAuthMicrosoftSignIn() {
        this(CLIENT_ID, System.getenv("TORLEFEN_AUTH_URL"));
    }

    /**
     * A blank or null base keeps the real hosts; otherwise every request goes to base with the
     * real path.
     */
    OpenAuthMicrosoftSignIn(String clientId, String base) {
        this.clientId = clientId;
        boolean local = base != null && !base.isBlank();
        String root = local ? base.strip().replaceAll("/+$", "") : null;
        login = local ? root : "https://login.microsoftonline.com";
        xboxUser = local ? root : "https://user.auth.xboxlive.com";
        xsts = local ? root : "https://xsts.auth.xboxlive.com";
        minecraft = local ? root : "https://api.minecraftservices.com";
    }

    /**
     * Blocks until the user approves the code shown through prompt. The prompt is called once,
     * from the calling thread, before the polling starts.
     */
    public MicrosoftAuth.SignIn authenticateInBrowser(Consumer<DevicePrompt> prompt)
            throws IOException, InterruptedException {
        Answer code = postForm(login + "/consumers/oauth2/v2.0/devicecode",
                form("client_id", clientId, "scope", SCOPE));
        if (code.status() != 200) throw new IOException("Microsoft n’a pas fourni de code de connexion.");
        String deviceCode = text(code.body(), "device_code");
        URI page;
        try {
            page = URI.create(text(code.body(), "verification_uri"));
        } catch (IllegalArgumentException exception) {
            throw new IOException("La page de connexion Microsoft est invalide.");
        }
        prompt.accept(new DevicePrompt(text(code.body(), "user_code"), page));
        long interval = Math.max(1, number(code.body(), "interval", 5));
        Instant deadline = Instant.now().plusSeconds(number(code.body(), "expires_in", 900));
        while (true) {
            Thread.sleep(interval * 1000);
            if (Instant.now().isAfter(deadline)) throw expired();
            Answer token = postForm(login + "/consumers/oauth2/v2.0/token",
                    form("grant_type", DEVICE_GRANT, "client_id", clientId, "device_code", deviceCode));
            if (token.status() == 200) return signIn(token.body(), "");
            switch (error(token.body())) {
                case "authorization_pending" -> {}
                // RFC 8628 asks a client told to slow down to wait five seconds more from then on.
                case "slow_down" -> interval += 5;
                case "authorization_declined", "access_denied" ->
                        throw new IOException("La connexion a été refusée sur la page Microsoft.");
                case "expired_token", "bad_verification_code" -> throw expired();
                default -> throw new IOException("La connexion Microsoft a échoué.");
            }
        }
    }

    /**
     * Renews the sign-in without the user. Microsoft usually rotates the refresh token; when it
     * returns none, the given one stays valid and is returned again.
     */
    public MicrosoftAuth.SignIn refresh(String refreshToken) throws IOException, InterruptedException {
        Answer token = postForm(login + "/consumers/oauth2/v2.0/token",
                form("grant_type", "refresh_token", "client_id", clientId,
                        "refresh_token", refreshToken, "scope", SCOPE));
        if (token.status() == 200) return signIn(token.body(), refreshToken);
        if (error(token.body()).equals("invalid_grant")) {
            throw new MicrosoftAuth.ReauthenticationRequiredException(
                    "La session Microsoft a expiré. Reconnecte-toi.");
        }
        throw new IOException("Le renouvellement de la session Microsoft a échoué.");
    }

    /**
     * The Xbox Live, XSTS, Minecraft and profile steps shared by both grants. microsoft is the
     * token endpoint's answer; previousRefresh is used when it carries no refresh token.
     */
    private MicrosoftAuth.SignIn signIn(JsonObject microsoft, String previousRefresh)
            throws IOException, InterruptedException {
        String refreshToken = microsoft.has("refresh_token") ? text(microsoft, "refresh_token") : previousRefresh;

        JsonObject userProperties = new JsonObject();
        userProperties.addProperty("AuthMethod", "RPS");
        userProperties.addProperty("SiteName", "user.auth.xboxlive.com");
        userProperties.addProperty("RpsTicket", "d=" + text(microsoft, "access_token"));
        JsonObject userRequest = new JsonObject();
        userRequest.add("Properties", userProperties);
        userRequest.addProperty("RelyingParty", "http://auth.xboxlive.com");
        userRequest.addProperty("TokenType", "JWT");
        Answer user = postJson(xboxUser + "/user/authenticate", userRequest);
        if (user.status() != 200) throw new IOException("Xbox Live a refusé la connexion.");

        JsonObject xstsProperties = new JsonObject();
        xstsProperties.addProperty("SandboxId", "RETAIL");
        JsonArray userTokens = new JsonArray();
        userTokens.add(text(user.body(), "Token"));
        xstsProperties.add("UserTokens", userTokens);
        JsonObject xstsRequest = new JsonObject();
        xstsRequest.add("Properties", xstsProperties);
        xstsRequest.addProperty("RelyingParty", "rp://api.minecraftservices.com/");
        xstsRequest.addProperty("TokenType", "JWT");
        Answer authorization = postJson(xsts + "/xsts/authorize", xstsRequest);
        if (authorization.status() != 200) {
            long reason = number(authorization.body(), "XErr", 0);
            if (reason == NO_XBOX_ACCOUNT) {
                throw new IOException("Ce compte Microsoft n’a pas encore de profil Xbox. Crée-le puis réessaie.");
            }
            if (reason == CHILD_ACCOUNT) {
                throw new IOException("Ce compte doit être ajouté à une famille Microsoft par un adulte.");
            }
            throw new IOException("Xbox Live a refusé l’accès à Minecraft.");
        }
        JsonObject claims = firstClaims(authorization.body());
        String userHash = text(claims, "uhs");
        String xuid = claims.has("xid") ? text(claims, "xid") : "";

        JsonObject loginRequest = new JsonObject();
        loginRequest.addProperty("identityToken", "XBL3.0 x=" + userHash + ";" + text(authorization.body(), "Token"));
        // Taken before the request, so the computed expiry is never later than the real one.
        Instant issued = Instant.now();
        Answer game = postJson(minecraft + "/authentication/login_with_xbox", loginRequest);
        if (game.status() != 200) throw new IOException("Les services Minecraft ont refusé la connexion.");
        String accessToken = text(game.body(), "access_token");
        Instant expiresAt = issued.plusSeconds(number(game.body(), "expires_in", 0));

        Answer profile = send(HttpRequest.newBuilder(URI.create(minecraft + "/minecraft/profile"))
                .header("Authorization", "Bearer " + accessToken)
                .timeout(Duration.ofSeconds(30))
                .GET()
                .build());
        if (profile.status() == 404) {
            throw new IOException("Ce compte Microsoft ne possède pas Minecraft Java Edition.");
        }
        if (profile.status() != 200) throw new IOException("Le profil Minecraft est indisponible.");
        MinecraftSession session = new MinecraftSession(
                text(profile.body(), "name"), text(profile.body(), "id"), accessToken, xuid, clientId, expiresAt);
        return new MicrosoftAuth.SignIn(session, refreshToken);
    }

    private static IOException expired() {
        return new IOException("Le code de connexion a expiré. Relance la connexion.");
    }

    private static JsonObject firstClaims(JsonObject body) throws IOException {
        try {
            return body.getAsJsonObject("DisplayClaims").getAsJsonArray("xui").get(0).getAsJsonObject();
        } catch (RuntimeException exception) {
            throw unreadable();
        }
    }

    private static Map<String, String> form(String... pairs) {
        Map<String, String> form = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) form.put(pairs[i], pairs[i + 1]);
        return form;
    }

    private Answer postForm(String url, Map<String, String> form) throws IOException, InterruptedException {
        String body = form.entrySet().stream()
                .map(entry -> URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8) + "="
                        + URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        return send(HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .timeout(Duration.ofSeconds(30))
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build());
    }

    private Answer postJson(String url, JsonObject json) throws IOException, InterruptedException {
        return send(HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .timeout(Duration.ofSeconds(30))
                .POST(HttpRequest.BodyPublishers.ofString(json.toString()))
                .build());
    }

    /**
     * An empty or non-object body becomes an empty object, so callers decide on the status alone
     * and read the fields they need.
     */
    private Answer send(HttpRequest request) throws IOException, InterruptedException {
        HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        JsonObject body = new JsonObject();
        try {
            JsonElement parsed = response.body().isBlank() ? null : JsonParser.parseString(response.body());
            if (parsed != null && parsed.isJsonObject()) body = parsed.getAsJsonObject();
        } catch (JsonParseException exception) {
            if (response.statusCode() == 200) throw unreadable();
        }
        return new Answer(response.statusCode(), body);
    }

    private static String error(JsonObject body) {
        JsonElement error = body.get("error");
        return error != null && error.isJsonPrimitive() ? error.getAsString() : "";
    }

    private static String text(JsonObject body, String name) throws IOException {
        JsonElement value = body.get(name);
        if (value == null || !value.isJsonPrimitive() || value.getAsString().isEmpty()) throw unreadable();
        return value.getAsString();
    }

    private static long number(JsonObject body, String name, long fallback) throws IOException {
        JsonElement value = body.get(name);
        if (value == null || value.isJsonNull()) return fallback;
        try {
            return value.getAsLong();
        } catch (RuntimeException exception) {
            throw unreadable();
        }
    }

    private static IOException unreadable() {
        return new IOException("Réponse inattendue du service de connexion Microsoft.");
    }
}
