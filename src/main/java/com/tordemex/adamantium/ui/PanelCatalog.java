package com.tordemex.adamantium.ui;

import com.request.result.HeaderItem;
import com.request.result.RecommendList;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/* Catalog rows and the host objects built from them. */
final class PanelCatalog {
    private PanelCatalog() {}

    /** The catalog row of a panel item, or null for any other item. */
    static JSONObject panelRow(Object item) {
        String id = PanelBridge.first(item, "contentId", "channelCode");
        return id.startsWith("adm_") ? PanelAdultCatalog.item(id) : null;
    }

    /** An enabled row shows on its own section; explore shows every section but the channels. */
    static boolean eligible(JSONObject row, String surface) {
        String kind = row.optString("kind");
        return row.optInt("enabled", 1) != 0
                && ("explorar".equals(surface) ? !"canales".equals(kind) : kind.equals(surface));
    }

    static boolean featured(JSONObject row) {
        return row.optInt("featured", 0) != 0;
    }

    static String normalized(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /** A presenter's section code is a section's name or its index in SECTIONS; "" for others. */
    static String sectionFor(String code) {
        String section = normalized(code);
        for (int i = 0; i < PanelFeedbackPolicy.SECTIONS.length; i++) {
            if (PanelFeedbackPolicy.SECTIONS[i].equals(section) || String.valueOf(i).equals(section)) {
                return PanelFeedbackPolicy.SECTIONS[i];
            }
        }
        return "";
    }

    /** A copy of the old row (or a new one) holding the items. */
    static Object recommendation(Object oldRow, List items) throws Exception {
        Object row = oldRow == null ? new RecommendList()
                : PanelBridge.nativeObject(PanelExploreHeaders.json(oldRow), RecommendList.class.getName());
        PanelBridge.set(row, "contentList", items);
        return row;
    }

    static Object row(int layout, List rows, Object detail, List items) {
        HeaderItem header = new HeaderItem();
        header.b = layout;
        header.c = rows;
        header.d = detail;
        header.e = items;
        return header;
    }
}
