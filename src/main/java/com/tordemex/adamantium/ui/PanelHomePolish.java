/*
 * Finds the Activity behind a Context by unwrapping ContextWrapper layers.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

final class PanelHomePolish {
    private PanelHomePolish() {}

    /** The Activity that a Context wraps, or null. */
    static Activity activity(Context context) {
        // Stops at the first Activity in the chain; a null context or one that is not a wrapper
        // ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
