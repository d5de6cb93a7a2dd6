package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/* Hands a downloaded update to the system's package installer. */
final class PanelUpdateCoordinator {
    private PanelUpdateCoordinator() {}

    /**
     * From API 24 the file goes through the app's FileProvider, before it as a file URI. A call
     * through the host's bridge, or from no activity, starts the installer in a task of its own.
     */
    static boolean installExisting(Context context, String path, boolean bridge) {
        File apk = path == null ? null : new File(path);
        if (context == null || apk == null || !apk.isFile() || !apk.canRead()) return false;
        try {
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(context, context.getPackageName() + ".updates", apk)
                    : Uri.fromFile(apk);
            Intent install = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (bridge || !(context instanceof Activity)) install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
