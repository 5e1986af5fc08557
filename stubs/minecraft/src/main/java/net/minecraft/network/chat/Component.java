// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a chat text.
package net.minecraft.network.chat;

import java.util.List;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    Style getStyle();

    /** This text's own content, without its siblings. */
    String getContents();

    List<Component> getSiblings();

    /** The plain text of this component and all its siblings. */
    @Override
    default String getString() {
        StringBuilder text = new StringBuilder(getContents());
        for (Component sibling : getSiblings()) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(getContents(), getStyle());
        getSiblings().forEach(sibling -> copy.append(sibling.copy()));
        return copy;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, Style.EMPTY);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
