package com.tordemex.adamantium.ui;

import org.json.JSONArray;
import org.json.JSONObject;

/* Adult rows of the panel catalog and catalog lookups by id. */
final class PanelAdultCatalog {
    private PanelAdultCatalog() {}

    /** Flagged adult in extra, or filed under a section past the native ones (see nativeSection). */
    static boolean adult(JSONObject row) {
        if (row == null) return false;
        JSONObject extra = row.optJSONObject("extra");
        return extra != null && extra.optInt("adult") == 1
                || PanelFeedbackPolicy.sectionIndex(row.optString("kind")) >= 7;
    }

    static boolean adultObject(Object item) {
        String id = PanelBridge.first(item, "contentId");
        if (id.isEmpty()) return false;
        JSONObject row = item(id);
        return adult(row != null ? row : item("vod:" + id));
    }

    /** The catalog row with this id, among the panel items and then the overrides. */
    static JSONObject item(String id) {
        if (id == null || id.isEmpty()) return null;
        JSONObject row = find(PanelBridge.additions, id);
        return row != null ? row : find(PanelBridge.overrides, id);
    }

    private static JSONObject find(JSONArray rows, String id) {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && id.equals(row.optString("id"))) return row;
        }
        return null;
    }

    static boolean visibleGeneral(JSONObject row) {
        return row != null && row.optInt("enabled", 1) != 0 && !adult(row);
    }
}
