// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the game's own commands that the example uses: /scoreboard and /gamemode.
package fr.torlefen.stubs.host;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

final class HostCommands {
    private HostCommands() {
    }

    static void register(Commands commands) {
        commands.getDispatcher().register(Commands.literal("scoreboard")
                .then(Commands.literal("objectives").then(Commands.literal("add")
                        .then(Commands.argument("objective", StringArgumentType.word()).then(Commands.literal("dummy")
                                .executes(context -> {
                                    // Only the dummy criterion is offered and no display name may
                                    // follow it, whereas the game's command accepts any criterion
                                    // and an optional display name.
                                    String name = StringArgumentType.getString(context, "objective");
                                    Scoreboard scoreboard = context.getSource().getServer().getScoreboard();
                                    if (scoreboard.getObjective(name) != null) {
                                        throw new SimpleCommandExceptionType(new LiteralMessage("Un objectif porte déjà ce nom")).create();
                                    }
                                    scoreboard.addObjective(name);
                                    context.getSource().sendSuccess(() -> Component.literal("Nouvel objectif créé : [" + name + "]"), true);
                                    return 1;
                                })))))
                .then(Commands.literal("players").then(Commands.literal("set")
                        .then(Commands.argument("target", StringArgumentType.word())
                                .then(Commands.argument("objective", StringArgumentType.word())
                                        .then(Commands.argument("score", IntegerArgumentType.integer()).executes(context -> {
                                            // The target is one plain word used as the score
                                            // holder's name, not an entity selector such as @a as
                                            // in the game.
                                            String target = StringArgumentType.getString(context, "target");
                                            String name = StringArgumentType.getString(context, "objective");
                                            int score = IntegerArgumentType.getInteger(context, "score");
                                            Objective objective = context.getSource().getServer().getScoreboard().getObjective(name);
                                            if (objective == null) {
                                                throw new SimpleCommandExceptionType(new LiteralMessage("Objectif inconnu : " + name)).create();
                                            }
                                            context.getSource().getServer().getScoreboard().setScore(target, objective, score);
                                            context.getSource().sendSuccess(() -> Component.literal("Score de [" + name + "] fixé à " + score + " pour " + target), true);
                                            return score;
                                        })))))));
        commands.getDispatcher().register(Commands.literal("gamemode")
                .then(Commands.argument("mode", StringArgumentType.word()).executes(context -> {
                    String mode = StringArgumentType.getString(context, "mode");
                    // Adventure is refused here and no target player may follow the mode; the
                    // game's /gamemode accepts both.
                    if (!mode.equals("survival") && !mode.equals("creative") && !mode.equals("spectator")) {
                        throw new SimpleCommandExceptionType(new LiteralMessage("Mode de jeu inconnu : " + mode)).create();
                    }
                    context.getSource().getPlayerOrException().setGameMode(mode);
                    context.getSource().sendSuccess(() -> Component.literal("Mode de jeu : " + mode), true);
                    return 1;
                })));
    }
}
