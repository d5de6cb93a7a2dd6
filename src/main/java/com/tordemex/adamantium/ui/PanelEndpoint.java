/*
 * Pins PanelBridge.base to one fixed panel address and rewrites request URLs aimed at two API
 * scripts under it. rewriteHttpUrl applies the same string rewrite to any URL object whose class
 * has a static parse(String), so callers can pass either strings or parsed URL objects.
 */
package com.tordemex.adamantium.ui;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Locale;

/* Points native update and notice requests at the panel endpoints. */
public final class PanelEndpoint {
    static final String BASE_URL = "https://panel.example/admin-dashboard";

    /**
     * init and refresh assign the same constant, so calling either, in any order, leaves
     * PanelBridge.base equal to BASE_URL.
     */
    static void init(Context context) {
        PanelBridge.base = BASE_URL;
    }

    static void refresh() {
        PanelBridge.base = BASE_URL;
    }

    public static String rewriteUrl(String url) {
        if (url == null) return null;
        // Only update requests get the package parameter, appended after the existing query: the
        // matched prefix already ends in '?', so a URL ending in ?v=3 becomes
        // ?v=3&app_package=com.tordemex.smcplayer. Rebuilding from BASE_URL plus the remainder
        // reproduces the original prefix.
        if (url.startsWith(BASE_URL + "/api/native-update.php?")) return BASE_URL + url.substring(BASE_URL.length()) + "&app_package=com.tordemex.smcplayer";
        if (url.startsWith(BASE_URL + "/api/native-notice.php?")) return BASE_URL + url.substring(BASE_URL.length());
        return url;
    }

    /** Rewrites a URL object through its static parse(String) method, keeping the original on failure. */
    public static Object rewriteHttpUrl(Object original) {
        if (original == null) return null;
        String before = original.toString();
        String after = rewriteUrl(before);
        // An unchanged string returns the same object and skips the reflective parse.
        if (before.equals(after)) return original;
        try {
            Object rewritten = original.getClass().getMethod("parse", String.class).invoke(null, after);
            return rewritten != null ? rewritten : original;
        } catch (Exception ignored) {
            return original;
        }
    }

    /**
     * Produces 64 lowercase hex characters from the SHA-256 of the UTF-8 bytes; value & 255 turns
     * a negative byte such as -1 into 255, so it prints as ff.
     */
    static String hash(String raw) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(raw.getBytes("UTF-8"));
        StringBuilder out = new StringBuilder();
        for (byte value : digest) out.append(String.format(Locale.ROOT, "%02x", value & 255));
        return out.toString();
    }
}
