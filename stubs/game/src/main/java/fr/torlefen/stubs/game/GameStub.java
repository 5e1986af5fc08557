/*
 * Stand-in for the Minecraft client that the launcher starts. It prints the directory it runs in
 * and the arguments it received (the access token's value masked, as the real game keeps it out of
 * its logs), then runs until it is stopped, so the launcher sees a live game process.
 * Served by the distribution stand-in as the client jar: its Main-Class names this class.
 */
package fr.torlefen.stubs.game;

import java.nio.file.Path;

public final class GameStub {
    private GameStub() {}

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Game stand-in started in " + Path.of("").toAbsolutePath());
        for (int i = 0; i < args.length; i++) {
            boolean secret = i > 0 && args[i - 1].equals("--accessToken");
            System.out.println("  " + (secret ? "********" : args[i]));
        }
        System.out.flush();
        while (true) Thread.sleep(60_000);
    }
}
