// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the basic stream codecs.
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<FriendlyByteBuf, Integer> INT = StreamCodec.of(FriendlyByteBuf::writeInt, FriendlyByteBuf::readInt);
    /**
     * This writes a fixed eight-byte long, not the game's variable-length VarLong, so byte counts
     * differ from Minecraft's.
     */
    public static final StreamCodec<FriendlyByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeLong, FriendlyByteBuf::readLong);
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);

    private ByteBufCodecs() {
    }

    public static StreamCodec<FriendlyByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buffer, text) -> buffer.writeUtf(text, maxLength), buffer -> buffer.readUtf(maxLength));
    }

    public static <B extends FriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    /** A list: its size as a var-int, then each element; longer lists are refused. */
    public static <B extends FriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of((buffer, values) -> {
            if (values.size() > maxSize) {
                throw new IllegalArgumentException("List too big (" + values.size() + " > " + maxSize + ")");
            }
            buffer.writeVarInt(values.size());
            values.forEach(value -> element.encode(buffer, value));
        }, buffer -> {
            int size = buffer.readVarInt();
            if (size > maxSize) {
                throw new IllegalArgumentException("List too big (" + size + " > " + maxSize + ")");
            }
            List<V> values = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                values.add(element.decode(buffer));
            }
            // The game decodes into a mutable ArrayList; this stub returns an immutable copy.
            return List.copyOf(values);
        });
    }
}
