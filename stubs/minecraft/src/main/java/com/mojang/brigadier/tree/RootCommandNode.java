// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the root of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

public final class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public Object parse(StringReader reader) {
        return null;
    }
}
