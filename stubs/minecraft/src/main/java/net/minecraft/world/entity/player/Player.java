// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a player, on either side.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private Component displayname;
    protected String gameMode = "survival";

    protected Player(Level level, GameProfile profile) {
        super(profile.getId(), level);
        this.profile = profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    @Override
    public Component getName() {
        return Component.literal(profile.getName());
    }

    /** The name as NameFormat listeners shaped it, computed once until refreshDisplayName. */
    @Override
    public Component getDisplayName() {
        if (displayname == null) {
            displayname = NeoForge.EVENT_BUS.post(new PlayerEvent.NameFormat(this, getName())).getDisplayname();
        }
        return displayname;
    }

    public void refreshDisplayName() {
        displayname = null;
        getDisplayName();
    }

    @Override
    public String getScoreboardName() {
        return profile.getName();
    }

    public Scoreboard getScoreboard() {
        return level().getScoreboard();
    }

    public boolean isCreative() {
        return gameMode.equals("creative");
    }

    @Override
    public boolean isSpectator() {
        return gameMode.equals("spectator");
    }

    /** Host: survival, creative or spectator. */
    public void setGameMode(String mode) {
        gameMode = mode;
    }

    /** In the chat, or above the hotbar when actionBar is true. */
    public abstract void displayClientMessage(Component message, boolean actionBar);
}
