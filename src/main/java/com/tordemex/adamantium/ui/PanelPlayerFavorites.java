/*
 * Keeps the favorites heart in player controller views in step with the item returned by
 * f_2.a_5.w(). toggle flips that item's favorite through PanelChannelFavorites and then redraws
 * the controller with sync. sync records each controller it updates in a weak map, so refresh can
 * redraw all of them later without holding on to discarded views.
 */
package com.tordemex.adamantium.ui;

import android.view.View;

import c8.f_2;

import com.tordemex.smcplayer.R;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class PanelPlayerFavorites {
    static final int HEART_BUTTON = R.id.mBtnFav;
    static final int HEART_IMAGE = R.drawable.ic_channel_fav;
    static final int HEART_STATUS = R.id.mInfoFav;
    static final int RED = 0xFFFF2424;
    /**
     * Only the keys are used; weak keys let controllers that are no longer referenced elsewhere
     * drop out.
     */
    private static final WeakHashMap<View, Boolean> bars = new WeakHashMap<View, Boolean>();

    private PanelPlayerFavorites() { }

    static Object current() {
        return f_2.a_5.w();
    }

    public static void toggle(View controller) {
        if (controller == null) return;
        Object item = current();
        if (PanelChannelFavorites.eligible(item)) {
            PanelChannelFavorites.toggle(controller.getContext(), item);
        }
        sync(controller);
    }

    public static void sync(View controller) {
        if (controller == null) return;
        View button = controller.findViewById(HEART_BUTTON);
        View status = controller.findViewById(HEART_STATUS);
        // A controller with neither view is not recorded, so refresh never visits it.
        if (button == null && status == null) return;
        bars.put(controller, Boolean.TRUE);
        Object item = current();
        boolean eligible = PanelChannelFavorites.eligible(item);
        // Saved state is looked up by the item's channelCode, and only for eligible items;
        // otherwise the heart shows as not saved.
        boolean saved = eligible && PanelChannelFavorites.saved(
                controller.getContext(), PanelBridge.first(item, "channelCode"));
        if (status instanceof android.widget.ImageView) {
            android.widget.ImageView icon = (android.widget.ImageView) status;
            // Resource 0 clears the image, so the status icon shows only while the channel is
            // saved.
            icon.setImageResource(saved ? HEART_IMAGE : 0);
            if (saved) icon.setColorFilter(RED);
            else icon.clearColorFilter();
        }
        if (button != null) {
            button.setEnabled(eligible);
            button.setActivated(saved);
            button.setContentDescription(saved
                    ? "Quitar canal de favoritos" : "Añadir canal a favoritos");
            // Tint the button's compound drawables red while the channel is saved.
            if (button instanceof android.widget.TextView) {
                for (android.graphics.drawable.Drawable d
                        : ((android.widget.TextView) button)
                        .getCompoundDrawables()) {
                    if (d == null) continue;
                    // mutate keeps the color filter from reaching other views that share this
                    // drawable's state.
                    d = d.mutate();
                    if (saved) d.setColorFilter(RED,
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    else d.clearColorFilter();
                }
            }
            button.invalidate();
        }
    }

    public static void refresh() {
        // The loop runs over a copy of the keys because sync writes to the same map, and collected
        // entries can vanish during iteration.
        for (View controller : new ArrayList<View>(bars.keySet())) {
            if (controller != null) sync(controller);
        }
    }
}
