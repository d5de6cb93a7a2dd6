/*
 * Decides whether a catalog item may appear as a header: adm_ items are judged by their panel row,
 * and other items by channel code, program type, type, restriction flag, adult checks and any
 * override.
 */
package com.tordemex.adamantium.ui;

import org.json.JSONObject;

/* Decides which catalog items may be shown as headers. */
public final class PanelHeaderPolicy {
    private static boolean nativeHeaderType(String type) {
        // Types 3, 4 and 5 are the header types.
        return "3".equals(type) || "4".equals(type) || "5".equals(type);
    }

    public static boolean nativeCategory(Object content) {
        return content != null
            && "com.request.result.ContentList".equals(content.getClass().getName())
            && nativeHeaderType(PanelBridge.string(content, "type"))
            && PanelBridge.string(content, "channelCode").isEmpty()
            && !PanelBridge.string(content, "contentId").startsWith("adm_");
    }

    public static boolean restrictedCategory(Object content) {
        return "1".equals(PanelBridge.string(content, "restricted"));
    }

    /* Panel items need panel eligibility; live, channel, TV and adult
       content stay excluded. */
    public static boolean visible(Object item, String surface) {
        if (item == null) return false;
        // The prefix check reads PanelBridge.first over contentId and channelCode; such items need
        // a panel row that is eligible for the surface, featured and not adult.
        if (PanelBridge.first(item, "contentId", "channelCode").startsWith("adm_")) {
            JSONObject remote = PanelCatalog.panelRow(item);
            return remote != null
                && PanelCatalog.eligible(remote, surface)
                && PanelCatalog.featured(remote)
                && !PanelAdultCatalog.adult(remote);
        }

        String type = PanelBridge.string(item, "type");
        String program = PanelCatalog.normalized(PanelBridge.string(item, "programType"));
        if (!PanelBridge.string(item, "channelCode").isEmpty()
            || "live".equals(program) || "channel".equals(program) || "tv".equals(program)) return false;
        // Types 3 to 5 pass unless restricted is "1", skipping the adult and override checks
        // below.
        if (nativeHeaderType(type)) return !restrictedCategory(item);
        if (!"0".equals(type) && !"1".equals(type)) return false;
        if (PanelAdultCatalog.adultObject(item)) return false;
        JSONObject remote = PanelBridge.findOverride(item);
        // With no override the item is visible; an override hides it when enabled is 0 or it is
        // adult, and a missing enabled counts as 1.
        return remote == null || (remote.optInt("enabled", 1) != 0 && !PanelAdultCatalog.adult(remote));
    }
}
