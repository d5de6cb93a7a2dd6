package com.tordemex.adamantium.ui;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/* Loads the panel catalog once access is allowed and sets PanelBridge's catalog state. */
final class PanelCatalogSync {
    private static final String[] IMAGES = {"poster_url", "backdrop_url", "logo_url"};

    private PanelCatalogSync() {}

    /** Runs on the sign-in thread; a failed load keeps the catalog that is already there. */
    static void load() {
        try {
            JSONObject answer = PanelAccess.post("catalog", new JSONObject().put("token", PanelAccess.token()));
            JSONArray items = answer.optJSONArray("items");
            if (answer.optBoolean("ok") && items != null) apply(items);
        } catch (Exception e) {
            Log.w("PanelCatalogSync", "No se pudo cargar el catálogo", e);
        }
    }

    static void apply(JSONArray items) {
        JSONArray added = new JSONArray(), changed = new JSONArray();
        Map<String, JSONObject> rows = new HashMap<>();
        Set<String> images = new HashSet<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject row = items.optJSONObject(i);
            if (row == null) continue;
            if (!"original".equals(row.optString("source"))) {
                added.put(row);
                continue;
            }
            changed.put(row);
            JSONObject extra = row.optJSONObject("extra");
            rows.put(extra == null ? row.optString("id") : extra.optString("native_id", row.optString("id")), row);
            for (String field : IMAGES) {
                String url = PanelArtwork.url(row, field);
                if (!url.isEmpty()) images.add(url);
            }
        }
        synchronized (PanelBridge.class) {
            // A list is replaced only when its content changed, since readers compare it by reference.
            if (!PanelNavigationPolicy.canonical(added).equals(PanelNavigationPolicy.canonical(PanelBridge.additions))) {
                PanelBridge.additions = added;
            }
            if (!PanelNavigationPolicy.canonical(changed).equals(PanelNavigationPolicy.canonical(PanelBridge.overrides))) {
                PanelBridge.overrides = changed;
            }
            PanelBridge.known.clear();
            PanelBridge.known.putAll(rows);
            PanelBridge.originalImages.clear();
            PanelBridge.originalImages.addAll(images);
        }
    }

    /** A panel item that the loaded catalog no longer holds. */
    static boolean removed(Object item) {
        String id = PanelBridge.first(item, "contentId");
        return id.startsWith("adm_") && PanelAdultCatalog.item(id) == null;
    }
}
