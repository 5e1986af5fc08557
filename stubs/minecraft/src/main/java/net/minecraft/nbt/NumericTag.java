// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a numeric saved value.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number getAsNumber();

    default int getAsInt() {
        return getAsNumber().intValue();
    }

    default long getAsLong() {
        return getAsNumber().longValue();
    }

    default byte getAsByte() {
        return getAsNumber().byteValue();
    }

    default double getAsDouble() {
        return getAsNumber().doubleValue();
    }
}
