// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a saved value.
package net.minecraft.nbt;

public interface Tag {
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;

    byte getId();

    Tag copy();

    default String getAsString() {
        return toString();
    }
}
