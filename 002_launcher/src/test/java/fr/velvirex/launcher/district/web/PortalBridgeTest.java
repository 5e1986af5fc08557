/*
 * The portal bridge as the server runs it, on the stand-in host against the portal stand-in: a
 * paid delivery reaches the ledger once and is acknowledged, then the goods pages, opening the box,
 * the equipped prefix in chat and the tab list, the trail and the sound. Then the ledger's own
 * rules: a delivery listed again is not counted twice, and what the player lacks is refused.
 */
package fr.velvirex.launcher.district.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.torlefen.stubs.host.Host;
import fr.torlefen.stubs.portal.PortalStub;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PortalBridgeTest {
    private static final String TOKEN = "jeton-de-test";

    @TempDir
    Path directory;
    private Host host;

    /**
     * The portal once the shop has been paid: only this test adds the delivery the stand-in never
     * makes.
     */
    private static final class PaidPortal extends PortalStub {
        PaidPortal(int port) throws Exception {
            super(port, TOKEN);
        }

        void deliver(String id, UUID player, String product) {
            synchronized (pending) {
                pending.put(id, new Delivery(id, player.toString(), product, 1));
            }
        }

        boolean waiting() {
            synchronized (pending) {
                return !pending.isEmpty();
            }
        }
    }

    @Test
    void aPaidBoxIsAppliedOnceThenOpenedAndWorn() throws Exception {
        try (var portal = new PaidPortal(URI.create(System.getenv("TORLEFEN_PORTAL_URL")).getPort())) {
            Files.createDirectories(directory.resolve("config"));
            Files.writeString(directory.resolve("config/torlefen-portal.properties"), "token = " + TOKEN + "\n");
            host = Host.boot();
            host.startServer(directory);
            host.launchClient("--username", "Alex").join(host.server());
            host.client().setScreen(null);
            host.flush();
            var uuid = host.client().player.getUUID();
            var player = host.server().getPlayerList().getPlayer(uuid);
            portal.deliver("commande-1", uuid, "coffret-decouverte");
            // The first tick of a session syncs, then fetches, applies and acknowledges.
            host.step();
            for (var waited = 0; portal.waiting() && waited < 200; waited++) {
                Thread.sleep(25);
            }
            assertFalse(portal.waiting(), "livraison non confirmée");
            host.takeLog();

            assertEquals(List.of("Récompenses TorleFen · page 1 sur 1", "coffret-decouverte · Coffret Découverte ×1",
                    "Commandes · /yutoweb goods [page], /yutoweb equip référence, /yutoweb open coffret"),
                    run("/yutoweb goods"));
            assertEquals(List.of("Cette page n’existe pas."), run("/yutoweb goods 2"));
            assertEquals(List.of("Coffret ouvert · Badge Étoile, Préfixe Pionnier, Son Carillon d’améthyste, "
                    + "Traînée de flammes"), reply("/yutoweb open coffret-decouverte"));

            assertEquals(List.of("Récompense équipée · Préfixe Pionnier"), reply("/yutoweb equip prefixe-pionnier"));
            assertEquals(List.of("<[Pionnier] Alex> bonjour"), said("bonjour"));
            assertEquals(List.of("[Pionnier] Alex"), host.tabList());

            reply("/yutoweb equip trainee-flammes");
            var trail = new ArrayList<String>();
            for (var step = 0; step < 3; step++) {
                player.teleportTo(player.serverLevel(), player.getX() + 1, player.getY(), player.getZ(), 0, 0);
                for (var tick = 0; tick < 8; tick++) {
                    host.step();
                }
                trail.addAll(host.takeLog());
            }
            assertTrue(trail.contains("[particules] minecraft:flame ×3"), trail::toString);

            reply("/yutoweb equip son-carillon");
            Thread.sleep(2100);
            assertEquals(List.of("[son] minecraft:block.amethyst_block.chime"), run("/yutoweb sound"));
        }
    }

    @Test
    void theLedgerAppliesADeliveryOnceAndRefusesWhatThePlayerLacks() throws Exception {
        var catalog = BridgeCatalog.read();
        var file = directory.resolve("data/torlefen-portal.json");
        var player = UUID.randomUUID();
        var grants = List.of(new BridgeClient.Grant("commande-1", player.toString(), "coffret-decouverte", 1),
                new BridgeClient.Grant("commande-2", player.toString(), "inconnu", 1));
        assertEquals(List.of("commande-1"), new BridgeLedger(file, catalog).apply(grants));
        var ledger = new BridgeLedger(file, catalog);
        assertEquals(List.of("commande-1"), ledger.apply(grants));
        assertEquals(Map.of("coffret-decouverte", 1), ledger.account(player).owned());

        var refused = assertThrows(IllegalArgumentException.class, () -> ledger.equip(player, "badge-etoile"));
        assertEquals("Tu ne possèdes pas cette récompense.", refused.getMessage());
        ledger.open(player, "coffret-decouverte");
        refused = assertThrows(IllegalArgumentException.class, () -> ledger.open(player, "coffret-decouverte"));
        assertEquals("Tu ne possèdes pas ce coffret.", refused.getMessage());
        assertEquals(Map.of("badge-etoile", 1, "prefixe-pionnier", 1, "son-carillon", 1, "trainee-flammes", 1),
                new BridgeLedger(file, catalog).account(player).owned());
    }

    private List<String> run(String command) {
        host.command(command);
        return log();
    }

    private List<String> said(String text) {
        host.say(text);
        return log();
    }

    /**
     * What the client saw since the last call, chat lines without the host's "[chat] " mark.
     */
    private List<String> log() {
        return host.takeLog().stream().map(line -> line.replaceFirst("^\\[chat] ", "")).toList();
    }

    /**
     * Runs a command that the portal worker answers, after the bridge's two-second pause between
     * a player's commands, and waits for the reply.
     */
    private List<String> reply(String command) throws InterruptedException {
        Thread.sleep(2100);
        host.command(command);
        for (var waited = 0; waited < 200; waited++) {
            var lines = log();
            if (!lines.isEmpty()) {
                return lines;
            }
            Thread.sleep(25);
            host.step();
        }
        return List.of();
    }
}
