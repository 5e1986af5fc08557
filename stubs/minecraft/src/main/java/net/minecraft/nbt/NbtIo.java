// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: reads and writes compound tags to files (a binary form of tags).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class NbtIo {
    private NbtIo() {
    }

    /** Writes through a temporary file, so a crash never leaves half a file. */
    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(temporary))) {
            writeTag(tag, out);
        }
        Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    public static CompoundTag read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            if (in.readByte() != (byte) Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a compound: " + file);
            }
            return (CompoundTag) readPayload((byte) Tag.TAG_COMPOUND, in);
        }
    }

    private static void writeTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        writePayload(tag, out);
    }

    /**
     * This layout differs from standard NBT: the root has no name, a compound starts with an entry
     * count instead of ending with an end byte, and each list element carries its own id, so these
     * files and the game's files cannot read each other.
     */
    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case ByteTag value -> out.writeByte(value.value());
            case IntTag value -> out.writeInt(value.value());
            case LongTag value -> out.writeLong(value.value());
            case DoubleTag value -> out.writeDouble(value.value());
            case StringTag value -> out.writeUTF(value.value());
            case ListTag list -> {
                out.writeInt(list.size());
                for (Tag element : list) {
                    writeTag(element, out);
                }
            }
            case CompoundTag compound -> {
                out.writeInt(compound.size());
                for (String key : compound.getAllKeys()) {
                    out.writeUTF(key);
                    writeTag(compound.get(key), out);
                }
            }
            default -> throw new IOException("Unknown tag " + tag.getClass());
        }
    }

    private static Tag readPayload(byte id, DataInput in) throws IOException {
        return switch (id) {
            case Tag.TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT -> IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(in.readLong());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING -> StringTag.valueOf(in.readUTF());
            case Tag.TAG_LIST -> {
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add(readPayload(in.readByte(), in));
                }
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (int i = in.readInt(); i > 0; i--) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(in.readByte(), in));
                }
                yield compound;
            }
            default -> throw new IOException("Unknown tag id " + id);
        };
    }
}
