/*
 * Keeps favourite live channels in PanelMyList's "channels" set, keyed by the channelCode field
 * read by reflection.
 */
package com.tordemex.adamantium.ui;

import android.content.Context;

/* Favourite live channels, saved by channel code. */
final class PanelChannelFavorites {
    private PanelChannelFavorites() {}

    /**
     * An item with no channelCode field, or an empty one, cannot be a favourite.
     */
    static boolean eligible(Object item) {
        return item != null && !PanelBridge.first(item, "channelCode").isEmpty();
    }

    static boolean toggle(Context context, Object item) {
        return PanelMyList.toggle(context, "channels", PanelBridge.first(item, "channelCode"));
    }

    static boolean saved(Context context, String channelCode) {
        return PanelMyList.contains(context, "channels", channelCode);
    }
}
