/*
 * Reads a player's coins for the district: their score on the server scoreboard objective
 * "pieces". Nothing here writes the score; the wealth achievement only reads it.
 */
package fr.velvirex.launcher.district.economy;

import java.util.OptionalLong;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ReadOnlyScoreInfo;
import net.minecraft.world.scores.Scoreboard;

/** Solde de pièces des joueurs, lu sur le tableau des scores du serveur. */
public final class Economy {
    private static final String OBJECTIVE = "pieces";

    private Economy() {}

    /**
     * The player's score on the "pieces" objective, empty when the objective does not exist or
     * the player has no score on it.
     */
    public static OptionalLong balance(ServerPlayer player) {
        Scoreboard scoreboard = player.getScoreboard();
        Objective objective = scoreboard.getObjective(OBJECTIVE);
        if (objective == null) return OptionalLong.empty();
        ReadOnlyScoreInfo score = scoreboard.getPlayerScoreInfo(player, objective);
        return score == null ? OptionalLong.empty() : OptionalLong.of(score.value());
    }
}
