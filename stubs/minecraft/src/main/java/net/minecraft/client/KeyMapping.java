// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a key binding; registered ones count their presses until consumed.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.key = keyCode;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    /** Takes one queued press, if any. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Host: joins the game's bindings (RegisterKeyMappingsEvent). */
    public static void register(KeyMapping mapping) {
        if (REGISTERED.stream().anyMatch(other -> other.name.equals(mapping.name))) {
            throw new IllegalArgumentException("Duplicate key mapping " + mapping.name);
        }
        REGISTERED.add(mapping);
    }

    /** Host: a key press with no screen open; returns whether a binding took it. */
    public static boolean click(int keyCode) {
        boolean taken = false;
        for (KeyMapping mapping : REGISTERED) {
            if (mapping.type == InputConstants.Type.KEYSYM && mapping.key == keyCode) {
                mapping.clickCount++;
                taken = true;
            }
        }
        return taken;
    }
}
