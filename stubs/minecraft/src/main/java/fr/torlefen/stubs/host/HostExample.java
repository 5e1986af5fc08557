// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the example: the mod on a dedicated server and one client, one player action per input line.
package fr.torlefen.stubs.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Usage: HostExample [--dir run] [--username Alex] [--uuid …] [--accessToken …] [--demo]
 * [--disableMultiplayer], then one action per line on standard input (see README-host.md).
 */
public final class HostExample {
    private static final String ACTIONS = "/commande, key K, click <libellé>, type <texte>, tick [n], break <bloc> [x y z], "
            + "place <bloc> [x y z], smelt <objet> [n], fish <objet>, kill <mob>, craft <objet> [n], pause, title, screen, tab, say <texte>";

    private HostExample() {
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Path directory = Path.of("run");
        List<String> clientArgs = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--dir") && i + 1 < args.length) {
                directory = Path.of(args[++i]);
            } else {
                clientArgs.add(args[i]);
            }
        }
        Host host = Host.boot();
        host.startServer(directory);
        out.println("[hôte] Mod " + host.modId() + " chargé ; serveur dédié (mode en ligne : "
                + host.server().usesAuthentication() + ") dans " + host.server().getServerDirectory());
        host.launchClient(clientArgs.toArray(String[]::new));
        print(out, host, true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; host.client().isRunning() && (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            boolean showScreen = true;
            String reply;
            try {
                String[] words = line.strip().split("\\s+", 2);
                String rest = words.length > 1 ? words[1] : "";
                if (line.startsWith("/")) {
                    reply = host.command(line.strip());
                } else {
                    switch (words[0]) {
                        case "key" -> reply = host.key(rest);
                        case "click" -> reply = host.click(rest);
                        case "type" -> reply = host.type(rest);
                        case "tick" -> {
                            int ticks = rest.isBlank() ? 1 : Integer.parseInt(rest.strip());
                            for (int i = 0; i < ticks && host.client().isRunning(); i++) {
                                host.step();
                            }
                            reply = null;
                        }
                        case "break" -> reply = host.world().breakBlock(first(rest), position(rest));
                        case "place" -> reply = host.world().placeBlock(first(rest), position(rest));
                        case "smelt" -> reply = host.world().smelt(first(rest), count(rest));
                        case "fish" -> reply = host.world().fish(first(rest));
                        case "kill" -> reply = host.world().kill(first(rest));
                        case "craft" -> reply = host.world().craft(first(rest), count(rest));
                        case "pause" -> reply = host.pause();
                        case "title" -> reply = host.title();
                        case "say" -> reply = host.say(rest);
                        case "screen" -> reply = null;
                        case "tab" -> {
                            reply = "Liste des joueurs : " + String.join(", ", host.tabList());
                            showScreen = false;
                        }
                        default -> {
                            reply = "Action inconnue. Actions : " + ACTIONS;
                            showScreen = false;
                        }
                    }
                }
            } catch (RuntimeException error) {
                reply = "[erreur] " + error;
                error.printStackTrace();
            }
            if (reply != null) {
                out.println(reply);
            }
            print(out, host, showScreen && host.client().isRunning());
        }
        out.println("[hôte] Fin : le jeu s’arrête.");
        host.client().disconnect();
        host.stopServer();
        print(out, host, false);
        System.exit(0);
    }

    private static void print(PrintStream out, Host host, boolean screen) {
        host.takeLog().forEach(out::println);
        if (screen) {
            host.screenText().forEach(out::println);
        }
    }

    private static String first(String rest) {
        if (rest.isBlank()) {
            throw new IllegalArgumentException("Il manque le nom du bloc, de l’objet ou du mob.");
        }
        return rest.strip().split("\\s+")[0];
    }

    /** The "x y z" after the name, or null. */
    private static BlockPos position(String rest) {
        String[] words = rest.strip().split("\\s+");
        if (words.length < 4) {
            return null;
        }
        int[] xyz = Arrays.stream(words, 1, 4).mapToInt(Integer::parseInt).toArray();
        return new BlockPos(xyz[0], xyz[1], xyz[2]);
    }

    private static int count(String rest) {
        String[] words = rest.strip().split("\\s+");
        return words.length > 1 ? Integer.parseInt(words[1]) : 1;
    }
}
