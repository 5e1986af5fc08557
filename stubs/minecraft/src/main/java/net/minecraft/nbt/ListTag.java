// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a list of saved values.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> values = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        return values.set(index, tag);
    }

    /**
     * Unlike Minecraft's ListTag, this stub accepts elements of mixed type ids, and a negative
     * index in getCompound or getString throws rather than giving an empty value.
     */
    @Override
    public void add(int index, Tag tag) {
        values.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return values.remove(index);
    }

    public CompoundTag getCompound(int index) {
        return index < size() && get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public String getString(int index) {
        return index < size() ? get(index).getAsString() : "";
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        values.forEach(tag -> copy.add(tag.copy()));
        return copy;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
