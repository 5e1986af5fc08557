/*
 * Stand-in for the TorleFen game server's status answer (the launcher's MinecraftServerStatus asks
 * it). It listens on 127.0.0.1 only and speaks Minecraft's status exchange: it reads the
 * VarInt-framed handshake, and when the handshake asks for the status state it answers the status
 * request with a JSON status carrying the online and maximum player counts from its command line,
 * then echoes a ping if one follows. Nothing else of the game server is served.
 *
 * Usage: java -jar stubs/server-status/target/stub-server-status.jar <port> <online> <max>
 */
package fr.torlefen.stubs.status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Stand-in: answers Minecraft's status exchange on loopback. */
public final class ServerStatusStub implements AutoCloseable {
    private final ServerSocket server;
    private final int online;
    private final int max;

    private ServerStatusStub(ServerSocket server, int online, int max) {
        this.server = server;
        this.online = online;
        this.max = max;
    }

    /** Port 0 picks a free port; port() tells which. Connections are served on daemon threads. */
    public static ServerStatusStub start(int port, int online, int max) throws IOException {
        ServerStatusStub stub = new ServerStatusStub(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), online, max);
        Thread acceptor = new Thread(stub::accept, "server-status-stub");
        acceptor.setDaemon(true);
        acceptor.start();
        return stub;
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] arguments) throws Exception {
        if (arguments.length != 3) {
            System.err.println("Usage: <port> <online> <max>");
            System.exit(2);
        }
        ServerStatusStub stub = start(Integer.parseInt(arguments[0]), Integer.parseInt(arguments[1]), Integer.parseInt(arguments[2]));
        System.out.println("Statut du serveur sur 127.0.0.1:" + stub.port() + " : " + arguments[1] + " / " + arguments[2] + " joueurs");
        Thread.currentThread().join();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread worker = new Thread(() -> serve(client), "server-status-client");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            client.setSoTimeout(10_000);
            DataInputStream input = new DataInputStream(client.getInputStream());
            OutputStream output = client.getOutputStream();
            DataInputStream handshake = packet(input);
            if (readVarInt(handshake) != 0x00) return;
            int protocol = readVarInt(handshake);
            handshake.skipNBytes(readVarInt(handshake));
            handshake.readUnsignedShort();
            // Only the status state (1) is served; a login (2) is not part of this stand-in.
            if (readVarInt(handshake) != 1) return;
            DataInputStream request = packet(input);
            if (readVarInt(request) != 0x00) return;
            String json = "{\"version\":{\"name\":\"1.21.1\",\"protocol\":" + protocol + "},"
                    + "\"players\":{\"max\":" + max + ",\"online\":" + online + ",\"sample\":[]},"
                    + "\"description\":{\"text\":\"TorleFen\"}}";
            byte[] text = json.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            writeVarInt(answer, 0x00);
            writeVarInt(answer, text.length);
            answer.write(text);
            send(output, answer.toByteArray());
            // A ping (id 1, one long) is answered with the same payload.
            DataInputStream ping = packet(input);
            if (readVarInt(ping) == 0x01) {
                ByteArrayOutputStream pong = new ByteArrayOutputStream();
                writeVarInt(pong, 0x01);
                pong.write(ping.readNBytes(8));
                send(output, pong.toByteArray());
            }
        } catch (IOException ended) {
            // The client closed or sent something else: the connection simply ends.
        }
    }

    private static DataInputStream packet(DataInputStream input) throws IOException {
        int length = readVarInt(input);
        if (length < 0 || length > 32_767) throw new IOException("Paquet invalide.");
        byte[] body = new byte[length];
        input.readFully(body);
        return new DataInputStream(new ByteArrayInputStream(body));
    }

    private static void send(OutputStream output, byte[] packet) throws IOException {
        ByteArrayOutputStream framed = new ByteArrayOutputStream();
        writeVarInt(framed, packet.length);
        framed.write(packet);
        output.write(framed.toByteArray());
        output.flush();
    }

    private static void writeVarInt(ByteArrayOutputStream output, int value) {
        while ((value & ~0x7F) != 0) {
            output.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        output.write(value);
    }

    private static int readVarInt(InputStream input) throws IOException {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int next = input.read();
            if (next < 0) throw new EOFException();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
        throw new IOException("VarInt trop long.");
    }
}
