/*
 * District's wiring on the stand-in host: each job's world event reaches DistrictProgress, placed
 * logs earn nothing, play time, the daily quest, the wealth achievement read from the "pieces"
 * score, the season title in the tab list, and the warps.
 */
package fr.velvirex.launcher.district;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.torlefen.stubs.host.Host;
import fr.velvirex.launcher.district.economy.Economy;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.OptionalLong;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class DistrictTest {
    @TempDir
    Path directory;
    private Host host;
    private ServerPlayer player;

    @BeforeEach
    void join() throws Exception {
        Files.createDirectories(directory.resolve("config"));
        Files.writeString(directory.resolve("config/torlefen-warps.properties"),
                "spawn = 0.5 64 0.5\nmine = 120 40 -35\nport = -200 63 310\n");
        host = Host.boot();
        host.startServer(directory);
        host.launchClient("--username", "Alex").join(host.server());
        host.client().setScreen(null);
        host.flush();
        player = host.server().getPlayerList().getPlayer(host.client().player.getUUID());
        // Taking the log here drops the join messages, so the warp test sees only its own lines.
        host.takeLog();
    }

    private CompoundTag account() {
        return DistrictData.get(host.server()).player(player);
    }

    private int skill(String job) {
        // CompoundTag.getInt gives 0 for a missing key, so a job that earned nothing reads as 0.
        return account().getCompound("skills").getInt(job);
    }

    /**
     * Each row gives the job, the event, its target and the expected points; a young wheat crop
     * (age 3) and a cow earn nothing.
     */
    @ParameterizedTest
    @CsvSource({"mineur, break, iron_ore, 1", "bucheron, break, oak_log, 1", "fermier, break, wheat, 1",
            "fermier, break, wheat[age=3], 0", "forgeron, smelt, iron_ingot, 1", "pecheur, fish, cod, 1",
            "chasseur, kill, zombie, 1", "chasseur, kill, cow, 0", "ingenieur, craft, stick, 1"})
    void eachJobEarnsThroughItsOwnEvent(String job, String action, String what, int points) {
        switch (action) {
            case "break" -> host.world().breakBlock(what, null);
            case "smelt" -> host.world().smelt(what, 1);
            case "fish" -> host.world().fish(what);
            case "kill" -> host.world().kill(what);
            default -> host.world().craft(what, 1);
        }
        assertEquals(points, skill(job));
        // Matching the compound's size to the points proves no other job earned from the same
        // event.
        assertEquals(points, account().getCompound("skills").size());
    }

    @Test
    void aPlacedLogEarnsNothingButALogOfTheWorldDoes() {
        // Breaking the log the player just placed earns nothing; breaking a second log, which was
        // not placed, earns one point.
        host.world().placeBlock("oak_log", null);
        host.world().breakBlock("oak_log", null);
        assertEquals(0, skill("bucheron"));
        host.world().breakBlock("oak_log", null);
        assertEquals(1, skill("bucheron"));
    }

    @Test
    void playTimeCountsEveryThirtySeconds() {
        // Steps 1 to 599 add nothing; the 600th step, thirty seconds at 20 steps a second, adds 30
        // seconds at once.
        for (int tick = 1; tick < 600; tick++) {
            host.step();
        }
        assertEquals(0, account().getInt("seconds"));
        host.step();
        assertEquals(30, account().getInt("seconds"));
    }

    @Test
    void theDailyQuestReachesTwentyFiveAndPaysOnce() {
        // Sixteen smelts leave the quest short, so claiming it is refused; nine crafts bring it to
        // 16 + 9 = 25.
        host.world().smelt("iron_ingot", 16);
        assertThrows(IllegalArgumentException.class, () -> DistrictProgress.act(player, "daily", ""));
        host.world().craft("stick", 9);
        assertEquals("Actions de métier : 25 / 25", DistrictProgress.view(player, "jour").getFirst());
        assertEquals("Objectif validé · +100 XP.", DistrictProgress.act(player, "daily", ""));
        // A second claim of the same day's quest is refused.
        assertThrows(IllegalArgumentException.class, () -> DistrictProgress.act(player, "daily", ""));
    }

    @Test
    void wealthIsReadyWithAHundredThousandPieces() {
        // The balance stays empty both without a "pieces" objective and with one that holds no
        // score for Alex.
        assertEquals(OptionalLong.empty(), Economy.balance(player));
        host.command("/scoreboard objectives add pieces dummy");
        assertEquals(OptionalLong.empty(), Economy.balance(player));
        host.command("/scoreboard players set Alex pieces 100000");
        assertEquals(OptionalLong.of(100_000), Economy.balance(player));
        assertTrue(DistrictProgress.view(player, "succes").getLast().endsWith("à récupérer (100000/100000)"));
        assertEquals("Succès validé · +150 XP.", DistrictProgress.act(player, "achievement", "wealth"));
    }

    @Test
    void aSeasonTitleUnlocksAtItsThresholdAndShowsInTheTabList() throws InterruptedException {
        // Three rounds give 192 seasonal XP, short of 250, so the title is refused; a fourth
        // brings it to 256.
        seasonRounds(3);
        assertThrows(IllegalArgumentException.class, () -> DistrictProgress.act(player, "season", "1"));
        seasonRounds(1);
        assertEquals("Titre équipé : Éclaireur", DistrictProgress.act(player, "season", "1"));
        // Flushing delivers the tab-list update to the client before it is read.
        host.flush();
        assertEquals("[Éclaireur] Alex", host.tabList().getFirst());
    }

    /** Each round gives 2 × 32 seasonal XP (tier 1 needs 250); the 400 ms per-job limit spaces them. */
    private void seasonRounds(int rounds) throws InterruptedException {
        for (int round = 0; round < rounds; round++) {
            Thread.sleep(420);
            host.world().smelt("iron_ingot", 16);
            host.world().craft("stick", 16);
        }
    }

    @Test
    void warpListsTeleportsAndRefusesAnUnknownId() {
        host.command("/warp");
        host.command("/warp mine");
        assertEquals(120, player.position().x);
        host.command("/warp nowhere");
        // The log holds the destination list, the teleport position, the welcome line and the
        // refusal, in that order, and the refused warp leaves z at -35.
        assertEquals(List.of("[chat] Destinations : spawn, mine, port", "[position] 120.0 40.0 -35.0",
                "[chat] Bienvenue à mine.", "[chat] Destination inconnue."), host.takeLog());
        assertEquals(-35, player.position().z);
    }

    @Test
    void districtCommandOpensTheHomePage() {
        host.command("/district");
        assertTrue(host.screenString().contains("Menu du District"), host.screenString());
    }
}
