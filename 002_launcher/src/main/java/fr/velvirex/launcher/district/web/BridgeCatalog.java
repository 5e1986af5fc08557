/*
 * The portal's product catalogue, read once from data/torlefen_launcher/portal-catalog.json in the
 * mod jar. The file is a JSON array of products, each with its id, name, kind (a box, or one of the
 * equip types badge, prefix, title, sound and trail), its appearance value and colour, and for a
 * box the products and counts that opening it grants. read checks the kinds and the box contents,
 * so that every id a box names can be looked up; product answers null for an unknown id.
 */
package fr.velvirex.launcher.district.web;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Products that the portal can deliver, keyed by id.
 */
public final class BridgeCatalog {
    private static final String RESOURCE = "/data/torlefen_launcher/portal-catalog.json";
    /**
     * A box is opened; every other kind is an equip type, of which a player wears one product each.
     */
    private static final Set<String> KINDS = Set.of("box", "badge", "prefix", "title", "sound", "trail");

    /**
     * grants is empty for every kind but box.
     */
    public record Product(String id, String name, String kind, Appearance appearance, Map<String, Integer> grants) {
    }

    /**
     * value is the badge's text, the prefix's or title's word, a key of the bridge's sound table
     * or a particle id; color is a chat colour name such as "gold".
     */
    public record Appearance(String value, String color) {
    }

    /**
     * The form of one entry of the data file.
     */
    private record Entry(String id, String name, String kind, String value, String color, Map<String, Integer> grants) {
    }

    private final Map<String, Product> products;

    private BridgeCatalog(Map<String, Product> products) {
        this.products = products;
    }

    /**
     * Loads the catalogue that ships in the mod jar; an absent, malformed or inconsistent file is
     * an IOException.
     */
    public static BridgeCatalog read() throws IOException {
        var stream = BridgeCatalog.class.getResourceAsStream(RESOURCE);
        if (stream == null) {
            throw new IOException("Catalogue du portail introuvable : " + RESOURCE);
        }
        List<Entry> entries;
        try (var reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            entries = new Gson().fromJson(reader, new TypeToken<List<Entry>>() { }.getType());
        } catch (JsonParseException malformed) {
            throw new IOException("Catalogue du portail illisible.", malformed);
        }
        if (entries == null) {
            throw new IOException("Catalogue du portail vide.");
        }
        var products = new LinkedHashMap<String, Product>();
        for (var entry : entries) {
            if (entry == null || entry.id() == null || entry.name() == null || entry.kind() == null
                    || !KINDS.contains(entry.kind()) || entry.value() == null || products.containsKey(entry.id())
                    || entry.kind().equals("box") != (entry.grants() != null && !entry.grants().isEmpty())) {
                throw new IOException("Produit du catalogue invalide : " + (entry == null ? null : entry.id()));
            }
            var grants = new LinkedHashMap<String, Integer>();
            if (entry.grants() != null) {
                grants.putAll(entry.grants());
            }
            products.put(entry.id(), new Product(entry.id(), entry.name(), entry.kind(),
                    new Appearance(entry.value(), entry.color() == null ? "" : entry.color()),
                    Collections.unmodifiableMap(grants)));
        }
        // Only a box has contents, and it may only grant known products that are not boxes, in
        // positive counts, so opening one always gives something that can be equipped and named.
        for (var product : products.values()) {
            for (var grant : product.grants().entrySet()) {
                var granted = products.get(grant.getKey());
                if (granted == null || granted.kind().equals("box") || grant.getValue() == null
                        || grant.getValue() < 1) {
                    throw new IOException("Contenu de coffret invalide : " + product.id());
                }
            }
        }
        return new BridgeCatalog(Map.copyOf(products));
    }

    /**
     * Returns the product with this id, or null when the catalogue has none.
     */
    public Product product(String id) {
        return id == null ? null : products.get(id);
    }
}
