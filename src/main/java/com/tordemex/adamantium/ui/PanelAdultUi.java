package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

final class PanelAdultUi {
    private PanelAdultUi() {}

    /** Adult catalog items never play natively: the adult sections have no native section. */
    static boolean playbackAllowed(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        String id = intent == null ? null : intent.getStringExtra("adamantium_content_id");
        JSONObject row = PanelAdultCatalog.item(id);
        return row == null || !PanelAdultCatalog.adult(row);
    }
}
