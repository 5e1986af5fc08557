// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: posted when a player reels in a catch.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

public final class ItemFishedEvent extends PlayerEvent implements ICancellableEvent {
    private final NonNullList<ItemStack> drops;

    public ItemFishedEvent(Player player, NonNullList<ItemStack> drops) {
        super(player);
        this.drops = drops;
    }

    public NonNullList<ItemStack> getDrops() {
        return drops;
    }
}
