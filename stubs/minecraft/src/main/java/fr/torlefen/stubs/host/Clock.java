// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: host time: 50 ms of game time per tick, started at zero.
package fr.torlefen.stubs.host;

public final class Clock {
    public static final long MILLIS_PER_TICK = 50L;
    private static volatile long ticks;

    private Clock() {
    }

    public static long millis() {
        return ticks * MILLIS_PER_TICK;
    }

    static void advance() {
        ticks++;
    }
}
