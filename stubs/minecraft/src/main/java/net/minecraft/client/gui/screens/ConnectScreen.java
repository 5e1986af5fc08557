// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: joins a server over the host's in-memory network (online mode checks the session).
package net.minecraft.client.gui.screens;

import fr.torlefen.stubs.host.Loopback;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class ConnectScreen extends Screen {
    private static final Component FAILED = Component.literal("Échec de la connexion au serveur");

    private ConnectScreen() {
        super(Component.literal("Connexion au serveur…"));
    }

    /** Shows this screen, then the player logs in and the screen closes, or a DisconnectedScreen tells why. */
    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
            boolean quickPlay, TransferState transferState) {
        // Everything happens at once on this thread through the in-memory server, with no address
        // lookup, while Minecraft resolves the address and connects on a background thread while
        // this screen shows.
        minecraft.setScreen(new ConnectScreen());
        MinecraftServer server = Loopback.server();
        if (server == null) {
            minecraft.setScreen(new DisconnectedScreen(parent, FAILED, Component.literal("Connexion refusée : " + address)));
        } else if (server.usesAuthentication() && minecraft.getUser().getAccessToken().isBlank()) {
            minecraft.setScreen(new DisconnectedScreen(parent, FAILED,
                    Component.literal("Échec de la connexion : session invalide (redémarrez le jeu et le lanceur)")));
        } else if (server.getPlayerCount() >= server.getMaxPlayers()) {
            minecraft.setScreen(new DisconnectedScreen(parent, FAILED, Component.literal("Le serveur est plein !")));
        } else {
            minecraft.join(server);
            minecraft.setScreen(null);
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 50, 0xFFFFFF);
    }
}
