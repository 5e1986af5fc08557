// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: host time and the IO pool.
package net.minecraft;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import fr.torlefen.stubs.host.Clock;

public final class Util {
    /** Runs each task at once on the caller's thread, so the example stays deterministic. */
    private static final ExecutorService IO_POOL = new AbstractExecutorService() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }

        @Override
        public void shutdown() {
        }

        @Override
        public List<Runnable> shutdownNow() {
            return List.of();
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return false;
        }
    };

    private Util() {
    }

    /** Host time in milliseconds: 50 per game tick. */
    public static long getMillis() {
        return Clock.millis();
    }

    public static ExecutorService ioPool() {
        return IO_POOL;
    }
}
