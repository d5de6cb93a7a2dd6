package com.tordemex.adamantium.ui;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

public final class ScopedStorage {

    /**
     * Holds the application context when there is one, so no Activity is retained.
     */
    private static volatile Context application;

    private ScopedStorage() {
    }

    public static void init(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext();
        application = app != null ? app : context;
    }

    /**
     * Throws until init has received a non-null context.
     */
    private static Context context() {
        Context app = application;
        if (app == null) throw new IllegalStateException("Application context not attached");
        return app;
    }

    /**
     * A failed mkdirs is ignored. Callers that care check isDirectory afterwards.
     */
    private static File ensure(File dir) {
        try {
            if (!dir.isDirectory()) dir.mkdirs();
        } catch (SecurityException ignored) {
        }
        return dir;
    }

    /**
     * Replaces every character outside letters, digits, dot, underscore and hyphen with "_" and
     * caps the result at 80. Null, empty, "." and ".." become "default", so "a/b c" gives "a_b_c"
     * and no segment can leave its parent.
     */
    private static String segment(String name) {
        if (name == null || name.length() == 0) return "default";
        String cleaned = name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (cleaned.equals(".") || cleaned.equals("..")) return "default";
        if (cleaned.length() > 80) cleaned = cleaned.substring(0, 80);
        return cleaned;
    }

    /** Root of app-internal storage. */
    public static File root() {
        return ensure(new File(context().getFilesDir(), "adamantium"));
    }

    /** Properties file inside the app-internal root. */
    public static String propertiesPath() {
        return new File(root(), ".properties").getAbsolutePath();
    }

    /**
     * App-owned directory for the given name: the app's external files directory
     * when it is usable and writable, otherwise the app-internal files dir.
     * Path ends with separator.
     */
    public static String directory(String name) {
        return ownedDirectory(context(), name).getAbsolutePath() + File.separator;
    }

    /**
     * External storage is used only when it exists, is a directory after ensure and is writable. A
     * runtime failure there falls back to internal storage.
     */
    private static File ownedDirectory(Context context, String name) {
        String seg = segment(name);
        try {
            File external = context.getExternalFilesDir(seg);
            if (external != null
                && ensure(external).isDirectory()
                && external.canWrite()) {
                return external;
            }
        } catch (RuntimeException ignored) {
        }
        return ensure(new File(context.getFilesDir(), seg));
    }

    /** App-owned Download root; also creates its BrasilTV subdirectory. */
    public static File downloadsRoot(Context context) {
        File root = ownedDirectory(context, "Download");
        ensure(new File(root, "BrasilTV"));
        return root;
    }

    public static File downloadsRoot() {
        return downloadsRoot(context());
    }

    /** APK update download path inside app-internal storage, one directory per version. */
    public static String updatePath(Context context, String version) {
        File updates = ensure(new File(context.getFilesDir(), "updates"));
        // A version of "1.2/3" gives the directory "v_1.2_3".
        File versionDir = ensure(new File(updates, "v_" + segment(version)));
        return new File(versionDir, "release.apk").getAbsolutePath();
    }

    /** Whether the app-owned update directory exists and is writable. */
    public static boolean available(Context context) {
        try {
            File updates = ensure(new File(context.getFilesDir(), "updates"));
            return updates.isDirectory() && updates.canWrite();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static void message(Context context, String text) {
        try {
            // Errors such as toasting from a thread without a looper are swallowed.
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        } catch (RuntimeException ignored) {
        }
    }

    /** Installs the APK at {@code path} through {@link PanelUpdateCoordinator}. */
    public static boolean installUpdate(Context context, String path, boolean bridge) {
        return PanelUpdateCoordinator.installExisting(context, path, bridge);
    }
}
