/*
 * The district menu over the stand-in host's network: a pushed view opens the menu, the pages
 * answer through their own logic, actions reply or refuse, long answers turn page by page, warps
 * travel, the pause screen's bell and help, and the accounts kept with the world.
 */
package fr.velvirex.launcher.district;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.torlefen.stubs.host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DistrictNetworkTest {
    @TempDir
    Path directory;
    private Host host;
    private ServerPlayer player;

    @BeforeEach
    void join() throws IOException {
        // Two named warps plus ten lot_0 to lot_9 lines give twelve destinations, which is why the
        // refused warp view below lists twelve lines.
        StringBuilder warps = new StringBuilder("spawn = 0.5 64 0.5\nmines = 120 40 -35\n");
        for (int i = 0; i < 10; i++) {
            warps.append("lot_").append(i).append(" = ").append(i).append(" 64 0\n");
        }
        // The config directory has to exist before the warp file is written, and both are written
        // before connect starts the server on this directory.
        Files.createDirectories(directory.resolve("config"));
        Files.writeString(directory.resolve("config/torlefen-warps.properties"), warps);
        host = Host.boot();
        connect();
    }

    private void connect() throws IOException {
        host.startServer(directory);
        host.launchClient("--username", "Alex").join(host.server());
        // Closing the client's screen and flushing the join traffic lets each test begin with no
        // screen shown, which the pushed-view test depends on.
        host.client().setScreen(null);
        host.flush();
        player = host.server().getPlayerList().getPlayer(host.client().player.getUUID());
    }

    private String screen() {
        return host.screenString();
    }

    @Test
    void aPushedViewOpensTheMenuWhenNoScreenIsShown() {
        // A request naming no known page must not open any screen on the client.
        PacketDistributor.sendToServer(new DistrictNetwork.Request("NULLE_PART", "", ""));
        host.flush();
        assertNull(host.client().screen);

        // While the pause screen is shown, a pushed view does not replace it.
        host.pause();
        DistrictNetwork.open(player, DistrictPage.PROFIL);
        host.flush();
        assertInstanceOf(PauseScreen.class, host.client().screen);

        // With no screen shown, the same kind of push opens the menu on the level page.
        host.client().setScreen(null);
        DistrictNetwork.open(player, DistrictPage.NIVEAU);
        host.flush();
        assertTrue(screen().contains("Encore 100 XP avant le niveau suivant."), screen());
    }

    @Test
    void actionsReplyOrRefuseAndTheAccountStaysWithTheWorld() throws IOException {
        host.command("/district");
        host.click("Progression");
        host.click("Métiers");
        host.click("Actions");
        host.click("Choisir un métier");
        host.type("mineur");
        host.click("Confirmer");
        assertTrue(screen().contains("Métier sélectionné : Mineur"), screen());

        // These calls skip the menu and ask the server side directly: an unknown job answers with
        // a message, and an unknown action on the claims page answers with no lines.
        assertEquals("Métier inconnu.", DistrictNetwork.answer(player, DistrictPage.METIERS, "job", "pilote").message());
        DistrictNetwork.View refused = DistrictNetwork.answer(player, DistrictPage.CLAIMS, "claim", "");
        assertEquals(new DistrictNetwork.View("CLAIMS", List.of(), "Action de progression inconnue."), refused);

        // Starting the server again on the same directory and rejoining shows that the chosen job
        // and the leaderboard entry were kept with the world.
        connect();
        assertTrue(DistrictNetwork.answer(player, DistrictPage.PROFIL, "", "").lines().contains("Métier : Mineur"));
        assertTrue(DistrictNetwork.answer(player, DistrictPage.CLASSEMENTS, "", "").lines().contains("Alex · 0"));
    }

    @Test
    void longAnswersTurnPageByPage() {
        // Twenty-five collection entries, objet_a to objet_y, fill three pages; page 1 ends at
        // objet_i and page 3 holds objet_t to objet_y and its page line.
        CompoundTag items = DistrictData.section(DistrictData.get(host.server()).player(player), "collection");
        for (char item = 'a'; item < 'a' + 25; item++) {
            items.putBoolean("minecraft:objet_" + item, true);
        }
        host.command("/district");
        host.click("Progression");
        host.click("Collections");
        assertTrue(screen().contains("‹ 1  3 ›") && screen().contains("objet_i") && !screen().contains("objet_j"), screen());
        host.click("›");
        assertTrue(screen().contains("‹ 2  3 ›") && screen().contains("objet_j"), screen());

        DistrictNetwork.View last = DistrictNetwork.answer(player, DistrictPage.COLLECTIONS, "browse", "3");
        assertEquals(List.of("minecraft:objet_t", "minecraft:objet_u", "minecraft:objet_v", "minecraft:objet_w",
                "minecraft:objet_x", "minecraft:objet_y", "Page 3/3"), last.lines());
        // A page past the end answers with the last page, and a page that is not a number answers
        // with page 1.
        assertEquals(last, DistrictNetwork.answer(player, DistrictPage.COLLECTIONS, "browse", "99"));
        assertEquals("Page 1/3", DistrictNetwork.answer(player, DistrictPage.COLLECTIONS, "browse", "x").lines().getLast());
        assertEquals(3, DistrictNetwork.answer(player, DistrictPage.NIVEAU, "", "").lines().size());
    }

    @Test
    void voyagerTravelsAndAnUnknownWarpIsRefused() {
        host.command("/district");
        host.click("Survie");
        host.click("Mines");
        host.click("Voyager");
        // Voyager on the mines page moves the player to that warp's x of 120.
        assertEquals(120, player.position().x);
        assertTrue(screen().contains("Bienvenue à mines."), screen());

        // A refused warp still answers with the full list and leaves the player where mines put
        // them, at z -35.
        DistrictNetwork.View refused = DistrictNetwork.answer(player, DistrictPage.WARPS, "warp", "nowhere");
        assertEquals("Destination inconnue.", refused.message());
        assertEquals(12, refused.lines().size());
        assertEquals(-35, player.position().z);
    }

    @Test
    void theBellShowsTheEventForAFewSecondsAndHelpOpens() {
        host.pause();
        host.click("Cloche");
        assertInstanceOf(PauseScreen.class, host.client().screen);
        host.key("escape");
        assertTrue(screen().contains("Heure des métiers"), screen());
        // One host step is taken as 50 ms, so SHOWN_MILLIS / 50 steps run out the bell's display
        // time and leave only the in-game heading.
        for (int tick = 0; tick < DistrictHud.SHOWN_MILLIS / 50; tick++) {
            host.step();
        }
        assertEquals(List.of("── En jeu ──"), host.screenText());

        host.pause();
        host.click("Aide");
        assertInstanceOf(DistrictHelpScreen.class, host.client().screen);
    }
}
