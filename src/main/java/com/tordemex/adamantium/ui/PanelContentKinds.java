package com.tordemex.adamantium.ui;

import org.json.JSONObject;

/* What the panel knows of a native content id. */
final class PanelContentKinds {
    private PanelContentKinds() {}

    static JSONObject known(String id) {
        synchronized (PanelBridge.class) {
            return PanelBridge.known.get(id);
        }
    }
}
