/*
 * The mod's entry point, which the game constructs once with the mod's event bus. The district's
 * server side (commands, payloads, progression, the portal bridge) is registered on every side
 * through District.register. On the client it also registers the district menu (key, HUD and
 * views) and replaces the game's title screen with the title menu, JoinScreen, whenever the game
 * is about to open it.
 */
package fr.velvirex.launcher;

import fr.velvirex.launcher.district.District;
import fr.velvirex.launcher.district.DistrictClient;

import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod("torlefen_launcher")
public final class TorleFenLauncher
{
    /**
     * Client classes are only touched when dist is CLIENT, so a dedicated server never loads
     * them.
     */
    public TorleFenLauncher(IEventBus modBus, ModContainer container, Dist dist)
    {
        District.register(modBus, NeoForge.EVENT_BUS);
        if (dist == Dist.CLIENT)
        {
            DistrictClient.register(modBus);
            NeoForge.EVENT_BUS.addListener(ScreenEvent.Opening.class, TorleFenLauncher::replaceTitleScreen);
        }
    }

    /**
     * Also runs when a screen returns to the title screen, such as after leaving a server, so the
     * game's own title screen is never shown.
     */
    private static void replaceTitleScreen(ScreenEvent.Opening event)
    {
        if (event.getNewScreen() instanceof TitleScreen)
        {
            event.setNewScreen(new JoinScreen());
        }
    }
}
