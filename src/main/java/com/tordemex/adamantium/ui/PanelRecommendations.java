/*
 * Decides which VOD items count as general content and builds related-item lists. Each content id
 * can carry a restricted flag. observe stores it from an item's restricted field, and nativeFlag
 * reads it from the shared synchronized map or falls back to the rating in PanelContentKinds.
 * generalRow and generalObject combine that flag with PanelAdultCatalog visibility. general
 * filters a list with generalObject, and related picks up to 24 matching rows from PanelBridge's
 * additions and known items.
 */
package com.tordemex.adamantium.ui;

import com.request.result.AssetList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PanelRecommendations {
    private static final Map<String, Boolean> nativeVod =
            Collections.synchronizedMap(new HashMap<String, Boolean>());

    /**
     * Category items and ids starting with adm_ are skipped. An explicit restricted value of "1"
     * or "0" wins; otherwise a non-null nativeFlag result is stored, which caches the rating
     * fallback so later lookups skip PanelContentKinds.
     */
    public static void observe(Object item) {
        if (PanelHeaderPolicy.nativeCategory(item)) return;
        String id = PanelBridge.first(item, "contentId");
        if (id.isEmpty() || id.startsWith("adm_")) return;
        String restricted = PanelBridge.string(item, "restricted");
        if ("1".equals(restricted) || "0".equals(restricted)) {
            nativeVod.put(id, "1".equals(restricted));
            return;
        }
        Boolean known = nativeFlag(id);
        if (known != null) nativeVod.put(id, known);
    }

    /**
     * Returns TRUE for restricted, FALSE for unrestricted, or null when the map has nothing and
     * the known rating is not "1" or "0"; for example, a known rating of "2" gives null.
     */
    static Boolean nativeFlag(String id) {
        Boolean observed = nativeVod.get(id);
        if (observed != null) return observed;
        JSONObject known = PanelContentKinds.known(id);
        if (known == null) return null;
        String rating = known.optString("rating");
        return "1".equals(rating) ? Boolean.TRUE
                : "0".equals(rating) ? Boolean.FALSE : null;
    }

    static boolean generalRow(JSONObject item) {
        if (!PanelAdultCatalog.visibleGeneral(item)
                || "canales".equals(item.optString("kind"))) {
            return false;
        }
        JSONObject extra = item.optJSONObject("extra");
        // Once the visibility check passes, non-original rows and rows whose extra has an adult
        // key are accepted.
        if (!"original".equals(item.optString("source"))
                || extra != null && extra.has("adult")) return true;
        // Original rows look up the flag by extra.native_id, falling back to id. They pass when
        // the flag is FALSE, or when there is no flag and the row's own rating is "0".
        String nativeId = extra == null ? item.optString("id")
                : extra.optString("native_id", item.optString("id"));
        Boolean flag = nativeFlag(nativeId);
        return Boolean.FALSE.equals(flag)
                || flag == null && "0".equals(item.optString("rating"));
    }

    static boolean generalObject(Object item) {
        if (item == null || PanelCatalogSync.removed(item)) return false;
        String id = PanelBridge.first(item, "contentId");
        JSONObject catalog = PanelAdultCatalog.item(id);
        // The catalog is searched by the bare id first, then with a vod: prefix.
        if (catalog == null) catalog = PanelAdultCatalog.item("vod:" + id);
        if (catalog == null) {
            // Without a catalog row, the item's flag may be recorded first so nativeFlag can see
            // it. An id flagged unrestricted passes; otherwise nativeSuggestion decides.
            observe(item);
            if (!id.isEmpty() && Boolean.FALSE.equals(nativeFlag(id))) return true;
            return nativeSuggestion(item);
        }
        // A catalog row that fails generalRow can still pass if it is visible, original and not a
        // channel, and the item is an AssetList not flagged restricted.
        if (generalRow(catalog)) return true;
        return PanelAdultCatalog.visibleGeneral(catalog)
                && !"canales".equals(catalog.optString("kind"))
                && "original".equals(catalog.optString("source"))
                && nativeSuggestion(item);
    }

    public static List general(List source) {
        ArrayList out = new ArrayList();
        if (source == null) return out;
        for (Object item : source) {
            if (generalObject(item)) out.add(item);
        }
        return out;
    }

    public static ArrayList related(JSONObject target) throws Exception {
        ArrayList<JSONObject> pool = new ArrayList<>();
        JSONArray adds = PanelBridge.additions;
        for (int i = 0; i < adds.length(); i++) {
            JSONObject add = adds.optJSONObject(i);
            if (add != null) pool.add(add);
        }
        // PanelBridge.known is read while holding the PanelBridge class lock. Each entry is copied
        // through its JSON text before its id is overwritten with native_id, so the shared object
        // is left unchanged.
        synchronized (PanelBridge.class) {
            for (JSONObject item : PanelBridge.known.values()) {
                JSONObject extra = item.optJSONObject("extra");
                if (extra == null || "canales".equals(item.optString("kind"))) continue;
                String nativeId = extra.optString("native_id");
                if (nativeId.isEmpty()) continue;
                JSONObject catalog = PanelAdultCatalog.item("vod:" + nativeId);
                JSONObject copy = new JSONObject((catalog != null ? catalog : item).toString());
                copy.put("id", nativeId);
                pool.add(copy);
            }
        }
        ArrayList chosen = new ArrayList();
        Set ids = new HashSet();
        // First pass keeps same-label rows only; second pass fills up with any label.
        for (int pass = 0; pass < 2; pass++) {
            for (JSONObject item : pool) {
                // The cap of 24 holds across both passes. The ids set keeps pass 1 from re-adding
                // rows taken in pass 0 and drops repeated ids in the pool. Example: with 30
                // same-label matches, pass 0 takes 24 and pass 1 adds none.
                if (chosen.size() >= 24) break;
                String id = item.optString("id");
                if (!generalRow(item)
                        || !item.optString("kind").equals(target.optString("kind"))
                        || id.equals(target.optString("id"))
                        || pass == 0 && !PanelCategoryData.label(item)
                        .equals(PanelCategoryData.label(target))
                        || !ids.add(id)) continue;
                chosen.add(item);
            }
        }
        return PanelCategoryData.assets(chosen);
    }

    private static boolean nativeSuggestion(Object item) {
        if (!(item instanceof AssetList)) return false;
        String id = ((AssetList) item).getContentId();
        if (id == null || id.isEmpty() || id.startsWith("adm_")) return false;
        return !Boolean.TRUE.equals(nativeFlag(id));
    }
}
