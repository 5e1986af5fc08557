// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the command tree: registration, parsing and dispatch.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Parsing tries every literal child and then every argument child, even after a literal has
 * matched. Brigadier instead tries only the literal whose name matches the next word when there is
 * one, and the arguments otherwise.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses the whole line (without the slash) against the tree and runs the command reached. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = parse(root, new StringReader(input), source, arguments);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /**
     * Depth first: literals before arguments, each child tried in turn, and the error that read
     * furthest into the line is the one reported.
     */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw CommandSyntaxException.of("Commande inconnue ou incomplète", reader);
            }
            return node;
        }
        int start = reader.getCursor();
        if (node != root) {
            if (reader.peek() != ' ') {
                throw CommandSyntaxException.of("Espace attendu pour terminer l’argument", reader);
            }
            start++;
        }
        CommandSyntaxException best = null;
        for (boolean literals : new boolean[]{true, false}) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof LiteralCommandNode<S> != literals || !child.canUse(source)) {
                    continue;
                }
                reader.setCursor(start);
                Map<String, Object> branch = new HashMap<>(arguments);
                try {
                    Object value = child.parse(reader);
                    if (child instanceof ArgumentCommandNode<S, ?>) {
                        branch.put(child.getName(), value);
                    }
                    CommandNode<S> reached = parse(child, reader, source, branch);
                    arguments.putAll(branch);
                    return reached;
                } catch (CommandSyntaxException error) {
                    if (best == null || error.getCursor() > best.getCursor()) {
                        best = error;
                    }
                }
            }
        }
        reader.setCursor(start);
        throw best != null ? best : CommandSyntaxException.of("Argument inattendu", reader);
    }
}
