// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the statistics that the host counts.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public final class Stats {
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>();
    public static final ResourceLocation PLAYER_KILLS = ResourceLocation.withDefaultNamespace("player_kills");
    public static final ResourceLocation MOB_KILLS = ResourceLocation.withDefaultNamespace("mob_kills");
    public static final ResourceLocation DEATHS = ResourceLocation.withDefaultNamespace("deaths");

    private Stats() {
    }
}
