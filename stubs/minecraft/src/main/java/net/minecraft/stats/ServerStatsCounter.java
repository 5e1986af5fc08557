// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a player's statistics.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public final class ServerStatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    public int getValue(Stat<?> stat) {
        return values.getOrDefault(stat, 0);
    }

    /** Host: adds to a statistic. */
    public void increment(Stat<?> stat, int amount) {
        values.merge(stat, amount, Integer::sum);
    }
}
