// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: objectives and the scores of each holder.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<Objective, Map<String, Integer>> scores = new HashMap<>();

    /** The objective, or null when none has that name. */
    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    /** The holder's score, or null when it has none for that objective. */
    public ReadOnlyScoreInfo getPlayerScoreInfo(ScoreHolder holder, Objective objective) {
        Integer value = objective == null ? null : scores.getOrDefault(objective, Map.of()).get(holder.getScoreboardName());
        return value == null ? null : () -> value;
    }

    /** Host: /scoreboard objectives add; refuses a name already taken. */
    public Objective addObjective(String name) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("Un objectif nommé « " + name + " » existe déjà");
        }
        Objective objective = new Objective(name);
        objectives.put(name, objective);
        return objective;
    }

    /** Host: /scoreboard players set. */
    public void setScore(String holder, Objective objective, int value) {
        scores.computeIfAbsent(objective, key -> new HashMap<>()).put(holder, value);
    }
}
