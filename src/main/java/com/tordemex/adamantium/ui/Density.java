package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/* Scales the screens to the display, as AccessTheme's sizes expect. */
final class Density {
    private Density() {}

    /** The shorter screen side is 360dp, so a 720 px screen gets density 2; the font scale is kept. */
    static void apply(Resources resources, Activity activity) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = Math.min(metrics.widthPixels, metrics.heightPixels) / 360f;
        if (density <= 0 || metrics.density <= 0) return;
        metrics.scaledDensity = density * metrics.scaledDensity / metrics.density;
        metrics.density = density;
        metrics.densityDpi = Math.round(density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
