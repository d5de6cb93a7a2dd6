/*
 * Offers an update only for a live activity of the same package with a higher versionCode, a
 * minSdk the device meets, and an https URL with a non-empty host. Any exception, such as a failed
 * package lookup, yields false.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import com.mobile.bean.UpdateBean;

public final class PanelUpdatePolicy {
    public static boolean shouldOffer(Activity activity, UpdateBean update) {
        if (activity == null || update == null) return false;
        try {
            if (activity.isFinishing()) return false;
            String packageName = activity.getPackageName();
            if (!packageName.equals(update.getPackageName())) return false;
            int current = activity.getPackageManager()
                .getPackageInfo(packageName, 0).versionCode;
            // For example, installed 41 with update 41 is refused, and minSdk 26 on API 24 is
            // refused.
            if (update.getVersionCode() <= current || update.getMinSdk() > Build.VERSION.SDK_INT) {
                return false;
            }
            String url = update.getUrl();
            if (url == null || !url.startsWith("https://")) return false;
            String host = Uri.parse(url).getHost();
            return host != null && host.length() > 0;
        } catch (Exception ignored) {
            return false;
        }
    }
}
