/*
 * Asks the TorleFen game server how many players are online, through Minecraft's own status
 * exchange: over one TCP connection the launcher sends a handshake packet announcing the status
 * state, then an empty status request, and reads back one packet holding the server's JSON status.
 * Every packet is framed by its length as a VarInt, followed by its VarInt packet id. Short connect
 * and read timeouts keep the splash and the home card from waiting on a silent server; any failure
 * reaches the caller as an IOException.
 */
package fr.torlefen.launcher.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Statut public du serveur Minecraft TorleFen. */
public final class MinecraftServerStatus {
    /** Both counts come from the "players" object of the server's answer. */
    public record Result(int playersOnline, int maxPlayers) {}

    /** TORLEFEN_SERVER_ADDRESS points the query at another server, as host:port. */
    private static final String SERVER = System.getenv().getOrDefault("TORLEFEN_SERVER_ADDRESS", "play.norddistrict.example:25565");
    private static final int DEFAULT_PORT = 25565;
    /** Protocol number of Minecraft 1.21.1, the version the server runs. */
    private static final int PROTOCOL = 767;
    private static final int TIMEOUT_MILLIS = 4_000;
    /** Upper bound for the answer packet; a status JSON with a small icon stays well below it. */
    private static final int PACKET_LIMIT = 256 * 1024;

    private MinecraftServerStatus() {}

    public static Result query() throws IOException {
        return query(SERVER);
    }

    /**
     * The address is host or host:port; a missing port is Minecraft's default 25565. The same
     * read timeout bounds every read, so a server that accepts and never answers fails after it.
     */
    static Result query(String address) throws IOException {
        int colon = address.lastIndexOf(':');
        String host = colon < 0 ? address : address.substring(0, colon);
        int port;
        try {
            port = colon < 0 ? DEFAULT_PORT : Integer.parseInt(address.substring(colon + 1));
        } catch (NumberFormatException invalid) {
            throw new IOException("Adresse du serveur invalide.", invalid);
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
            socket.setSoTimeout(TIMEOUT_MILLIS);
            OutputStream output = socket.getOutputStream();
            ByteArrayOutputStream handshake = new ByteArrayOutputStream();
            writeVarInt(handshake, 0x00);
            writeVarInt(handshake, PROTOCOL);
            byte[] hostBytes = host.getBytes(StandardCharsets.UTF_8);
            writeVarInt(handshake, hostBytes.length);
            handshake.write(hostBytes);
            handshake.write(port >>> 8);
            handshake.write(port & 0xFF);
            // Next state 1 asks for the status rather than a login.
            writeVarInt(handshake, 1);
            writePacket(output, handshake.toByteArray());
            writePacket(output, new byte[] {0x00});
            output.flush();

            DataInputStream input = new DataInputStream(socket.getInputStream());
            int length = readVarInt(input);
            if (length < 1 || length > PACKET_LIMIT) throw new IOException("Réponse du serveur invalide.");
            byte[] packet = new byte[length];
            input.readFully(packet);
            DataInputStream body = new DataInputStream(new ByteArrayInputStream(packet));
            if (readVarInt(body) != 0x00) throw new IOException("Réponse du serveur invalide.");
            int jsonLength = readVarInt(body);
            if (jsonLength < 0 || jsonLength > body.available()) throw new IOException("Réponse du serveur invalide.");
            byte[] json = new byte[jsonLength];
            body.readFully(json);
            return parse(new String(json, StandardCharsets.UTF_8));
        }
    }

    /** Malformed JSON or missing counts become an IOException like any other bad answer. */
    private static Result parse(String json) throws IOException {
        try {
            JsonObject players = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("players");
            JsonElement online = players.get("online");
            JsonElement max = players.get("max");
            return new Result(online.getAsInt(), max.getAsInt());
        } catch (RuntimeException malformed) {
            throw new IOException("Statut du serveur illisible.", malformed);
        }
    }

    private static void writePacket(OutputStream output, byte[] packet) throws IOException {
        ByteArrayOutputStream framed = new ByteArrayOutputStream();
        writeVarInt(framed, packet.length);
        framed.write(packet);
        output.write(framed.toByteArray());
    }

    /** Seven bits per byte, least significant group first, the high bit marking a following byte. */
    private static void writeVarInt(ByteArrayOutputStream output, int value) {
        while ((value & ~0x7F) != 0) {
            output.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        output.write(value);
    }

    /** A VarInt has at most five bytes; a longer one is a protocol error. */
    private static int readVarInt(InputStream input) throws IOException {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int next = input.read();
            if (next < 0) throw new EOFException("Le serveur a fermé la connexion.");
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
        throw new IOException("Réponse du serveur invalide.");
    }
}
