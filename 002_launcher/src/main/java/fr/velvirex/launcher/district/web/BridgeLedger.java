/*
 * The portal accounts of one world, kept in a JSON file beside the world's data: for each player
 * UUID whether the account is linked, how many of each catalogue product it owns and which product
 * it wears for each equip type, and, for the whole file, the ids of the portal deliveries already
 * applied. Every change is written whole to a temporary file that then replaces the ledger, and a
 * change whose write fails is undone in memory, so the file and the answers always agree. All
 * methods are synchronized: the portal worker and the server thread share one ledger.
 */
package fr.velvirex.launcher.district.web;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Linked accounts, owned products and equipped cosmetics, applied from the portal's deliveries.
 */
public final class BridgeLedger {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * A read-only copy of one player's account; owned maps product ids to counts and equipped maps
     * equip types to product ids.
     */
    public record Account(boolean linked, Map<String, Integer> owned, Map<String, String> equipped) {
    }

    /**
     * The file's form: accounts by UUID string, and the delivery ids already applied.
     */
    private static final class State {
        private TreeMap<String, Entry> accounts = new TreeMap<>();
        private LinkedHashSet<String> applied = new LinkedHashSet<>();
    }

    private static final class Entry {
        private boolean linked;
        private TreeMap<String, Integer> owned = new TreeMap<>();
        private TreeMap<String, String> equipped = new TreeMap<>();
    }

    /**
     * A change to the state that may refuse by throwing IllegalArgumentException before it
     * mutates anything.
     */
    @FunctionalInterface
    private interface Change<T> {
        T apply(State state);
    }

    private final Path file;
    private final BridgeCatalog catalog;
    private State state;

    /**
     * Reads the ledger file when it exists; a missing file is an empty ledger.
     *
     * @throws IOException when the file cannot be read or is not a ledger
     */
    public BridgeLedger(Path file, BridgeCatalog catalog) throws IOException {
        this.file = file;
        this.catalog = catalog;
        this.state = Files.exists(file) ? parse(Files.readString(file, StandardCharsets.UTF_8)) : new State();
    }

    public synchronized Account account(UUID player) {
        var entry = state.accounts.get(player.toString());
        if (entry == null) {
            return new Account(false, Map.of(), Map.of());
        }
        return new Account(entry.linked, Map.copyOf(entry.owned), Map.copyOf(entry.equipped));
    }

    public synchronized void link(UUID player) throws IOException {
        change(state -> entry(state, player).linked = true);
    }

    /**
     * Wears the product in the slot of its kind, replacing what that slot held, and returns the
     * player's reply.
     *
     * @throws IllegalArgumentException when the id is not an equippable product the player owns
     */
    public synchronized String equip(UUID player, String id) throws IOException {
        var product = catalog.product(id);
        if (product == null || product.kind().equals("box")) {
            throw new IllegalArgumentException("Référence invalide.");
        }
        return change(state -> {
            var entry = state.accounts.get(player.toString());
            if (entry == null || entry.owned.getOrDefault(id, 0) < 1) {
                throw new IllegalArgumentException("Tu ne possèdes pas cette récompense.");
            }
            entry.equipped.put(product.kind(), id);
            return "Récompense équipée · " + product.name();
        });
    }

    /**
     * Consumes one of the player's boxes and adds everything it grants.
     *
     * @throws IllegalArgumentException when the id is not a box or the player has none
     */
    public synchronized void open(UUID player, String boxId) throws IOException {
        var box = catalog.product(boxId);
        if (box == null || !box.kind().equals("box")) {
            throw new IllegalArgumentException("Référence invalide.");
        }
        change(state -> {
            var entry = state.accounts.get(player.toString());
            var count = entry == null ? 0 : entry.owned.getOrDefault(boxId, 0);
            if (count < 1) {
                throw new IllegalArgumentException("Tu ne possèdes pas ce coffret.");
            }
            if (count == 1) {
                entry.owned.remove(boxId);
            } else {
                entry.owned.put(boxId, count - 1);
            }
            box.grants().forEach((id, granted) -> add(entry, id, granted));
            return null;
        });
    }

    /**
     * Returns the product the player wears for this equip type, or null when the slot is empty.
     */
    public synchronized BridgeCatalog.Product equipped(UUID player, String type) {
        var entry = state.accounts.get(player.toString());
        return entry == null ? null : catalog.product(entry.equipped.get(type));
    }

    /**
     * Adds each delivery not applied before to its player's account and records its id, so a
     * delivery listed again is not counted twice.
     *
     * @return the ids of the listed deliveries that the ledger now holds, applied by this call or
     *         an earlier one, for the portal's acknowledgement; a delivery of an unknown product,
     *         for an invalid UUID or of no unit is left out, so the portal keeps it
     */
    public synchronized List<String> apply(List<BridgeClient.Grant> grants) throws IOException {
        return change(state -> {
            var held = new ArrayList<String>();
            for (var grant : grants) {
                if (grant.id() == null) {
                    continue;
                }
                if (state.applied.contains(grant.id())) {
                    held.add(grant.id());
                    continue;
                }
                var player = uuid(grant.uuid());
                if (player == null || catalog.product(grant.product()) == null || grant.count() < 1) {
                    continue;
                }
                add(entry(state, player), grant.product(), grant.count());
                state.applied.add(grant.id());
                held.add(grant.id());
            }
            return held;
        });
    }

    /**
     * Runs the change on the state and writes the file; when the change refuses or the write
     * fails, the state is restored from its form before the change.
     */
    private <T> T change(Change<T> change) throws IOException {
        var before = GSON.toJson(state);
        try {
            var result = change.apply(state);
            var after = GSON.toJson(state);
            if (!after.equals(before)) {
                write(after);
            }
            return result;
        } catch (IOException | RuntimeException failed) {
            state = parse(before);
            throw failed;
        }
    }

    private void write(String json) throws IOException {
        var directory = file.toAbsolutePath().getParent();
        Files.createDirectories(directory);
        var temporary = Files.createTempFile(directory, file.getFileName().toString(), ".tmp");
        try {
            Files.writeString(temporary, json, StandardCharsets.UTF_8);
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            Files.deleteIfExists(temporary);
        }
    }

    private static State parse(String json) throws IOException {
        try {
            var state = GSON.fromJson(json, State.class);
            if (state == null || state.accounts == null || state.applied == null
                    || state.accounts.values().stream().anyMatch(entry -> entry == null || entry.owned == null
                            || entry.equipped == null)) {
                throw new IOException("Registre du portail invalide.");
            }
            return state;
        } catch (JsonParseException malformed) {
            throw new IOException("Registre du portail illisible.", malformed);
        }
    }

    private static Entry entry(State state, UUID player) {
        return state.accounts.computeIfAbsent(player.toString(), key -> new Entry());
    }

    /**
     * Adds count units, capped at Integer.MAX_VALUE.
     */
    private static void add(Entry entry, String id, int count) {
        entry.owned.merge(id, count, (owned, added) -> (int) Math.min(Integer.MAX_VALUE, (long) owned + added));
    }

    private static UUID uuid(String text) {
        try {
            return text == null ? null : UUID.fromString(text);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }
}
