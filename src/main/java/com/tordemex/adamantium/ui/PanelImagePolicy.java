/*
 * Decides whether an image URL may be loaded directly. The URL must pass PanelBridge.http, must
 * not be among the bridge's original images, and must not be the logo or poster of any known item.
 * It must also be in a cached set of artwork URLs gathered from manual items in the bridge's
 * additions and overrides. refresh rebuilds that set lazily when the bridge lists are replaced or
 * change length, and register adds one item's URLs on top. Both public methods hold the
 * PanelBridge class lock while they read or change this shared state.
 */
package com.tordemex.adamantium.ui;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

// Permite cargar directamente las imágenes de los items manuales del panel, salvo las del paquete original.
public final class PanelImagePolicy {
    /**
     * Reference snapshots of the bridge lists last collected; refresh compares them by identity,
     * not by content.
     */
    private static JSONArray added, overrides;
    /**
     * -1 means never collected, so the first refresh always rebuilds, even when both lists are
     * null (length 0).
     */
    private static int addedLength = -1, overrideLength = -1;
    private static final Set<String> direct = new HashSet<>();
    private static final String[] FIELDS = {"poster_url", "backdrop_url", "logo_url"};

    private static boolean manual(JSONObject item) {
        if (item == null) return false;
        // An item counts as manual if its source is "manual" or its id starts with "adm_"; a null
        // item is never manual.
        return "manual".equals(item.optString("source")) || item.optString("id").startsWith("adm_");
    }

    private static void collect(JSONObject item) {
        if (!manual(item)) return;
        for (String field: FIELDS) {
            String value = PanelArtwork.url(item, field);
            if (PanelBridge.http(value)) direct.add(value);
        }
    }

    private static void collect(JSONArray list) {
        if (list == null) return;
        for (int i = 0; i < list.length(); i++) collect(list.optJSONObject(i));
    }

    // Reconstruye el conjunto sólo cuando cambian las listas del bridge o su tamaño.
    private static void refresh() {
        JSONArray currentAdded = PanelBridge.additions, currentOverrides = PanelBridge.overrides;
        int currentAddedLength = currentAdded == null ? 0 : currentAdded.length();
        int currentOverrideLength = currentOverrides == null ? 0 : currentOverrides.length();
        // Only a changed reference or length triggers a rebuild; editing an entry inside the same
        // array without changing its length keeps the current set.
        if (currentAdded == added && currentOverrides == overrides && currentAddedLength == addedLength
                && currentOverrideLength == overrideLength) return;
        // URLs added earlier through register are dropped here as well, because the set is rebuilt
        // only from the two lists.
        direct.clear();
        collect(currentAdded);
        collect(currentOverrides);
        added = currentAdded;
        overrides = currentOverrides;
        addedLength = currentAddedLength;
        overrideLength = currentOverrideLength;
    }

    public static boolean direct(String url) {
        if (!PanelBridge.http(url)) return false;
        synchronized (PanelBridge.class) {
            // Original images and the logo or poster of known items are refused before the manual
            // set is consulted, so they win even if a manual item uses the same URL.
            if (PanelBridge.originalImages.contains(url)) return false;
            for (JSONObject item: PanelBridge.known.values()) {
                if (url.equals(item.optString("logo_url")) || url.equals(item.optString("poster_url"))) return false;
            }
            refresh();
            return direct.contains(url);
        }
    }

    public static void register(JSONObject item) {
        synchronized (PanelBridge.class) {
            refresh();
            // Collecting after refresh keeps this item's URLs in the set until the bridge lists
            // next change.
            collect(item);
        }
    }
}
