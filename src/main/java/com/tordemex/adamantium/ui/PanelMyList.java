/*
 * Keeps named sets of strings in private preferences. It also wires the player's favourite button
 * to the "my_list" set for the content id being played. PanelChannelFavorites uses the same
 * storage under its own list name.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/* The player's heart button keeps the content id in the saved list. */
final class PanelMyList {
    private PanelMyList() {}

    private static SharedPreferences lists(Context context) {
        return context.getSharedPreferences("panel_lists", Context.MODE_PRIVATE);
    }

    static boolean contains(Context context, String list, String value) {
        return lists(context).getStringSet(list, Collections.<String>emptySet()).contains(value);
    }

    /** Adds the value to the saved list or removes it; true when it is now saved. */
    static boolean toggle(Context context, String list, String value) {
        // Copied because the set returned by getStringSet must not be modified in place.
        Set<String> values = new HashSet<>(lists(context).getStringSet(list, Collections.<String>emptySet()));
        // If remove finds the value, saved is false; otherwise add inserts it and saved is true.
        boolean saved = !values.remove(value) && values.add(value);
        // apply writes in the background; contains still sees the new set at once through the same
        // SharedPreferences.
        lists(context).edit().putStringSet(list, values).apply();
        return saved;
    }

    static void ready(final Activity activity) {
        View button = PanelNativeUi.view(activity, "mBtnFav");
        final String id = activity.getIntent().getStringExtra("adamantium_content_id");
        // If the layout has no mBtnFav or the launch carries no content id, the button keeps its
        // own behaviour.
        if (button == null || id == null) return;
        // Activated shows whether the item is currently in the list.
        button.setActivated(contains(activity, "my_list", id));
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                view.setActivated(toggle(activity, "my_list", id));
            }
        });
    }
}
