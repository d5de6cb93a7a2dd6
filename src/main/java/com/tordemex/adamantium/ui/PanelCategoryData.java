package com.tordemex.adamantium.ui;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/* Category labels of catalog rows and the host AssetLists made from rows. */
final class PanelCategoryData {
    private PanelCategoryData() {}

    static String label(JSONObject row) {
        return row.optString("category").trim();
    }

    /** A row's rating is its restricted flag. */
    static ArrayList assets(List rows) throws Exception {
        ArrayList assets = new ArrayList();
        for (Object value : rows) {
            JSONObject row = (JSONObject) value;
            assets.add(PanelBridge.nativeObject(new JSONObject()
                    .put("contentId", row.optString("id"))
                    .put("name", row.optString("title"))
                    .put("posterUrl", PanelArtwork.poster(row))
                    .put("restricted", row.optString("rating")), "com.request.result.AssetList"));
        }
        return assets;
    }
}
