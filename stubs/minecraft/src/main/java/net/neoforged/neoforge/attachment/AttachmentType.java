// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a kind of data attached to chunks, with its default and its saving rule.
package net.neoforged.neoforge.attachment;

import java.util.function.Predicate;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.Tag;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final Codec<T> codec;
    private final Predicate<? super T> shouldSerialize;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.codec = builder.codec;
        this.shouldSerialize = builder.shouldSerialize;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    /** Host: a new default value. */
    public T createDefault() {
        return defaultValue.get();
    }

    /** Host: whether the value is written when its holder is saved. */
    @SuppressWarnings("unchecked")
    public boolean shouldSave(Object value) {
        return codec != null && ((Predicate<Object>) shouldSerialize).test(value);
    }

    /** Host: the saved form of a value. */
    @SuppressWarnings("unchecked")
    public Tag write(Object value) {
        return codec.encode((T) value);
    }

    /** Host: a value read back from its saved form. */
    public T read(Tag tag) {
        return codec.decode(tag);
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<T> codec;
        private Predicate<? super T> shouldSerialize = value -> true;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Builder<T> serialize(Codec<T> codec) {
            return serialize(codec, value -> true);
        }

        public Builder<T> serialize(Codec<T> codec, Predicate<? super T> shouldSerialize) {
            this.codec = codec;
            this.shouldSerialize = shouldSerialize;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
