/*
 * Launches panel VOD items in a local player activity by class name. Static hooks that take that
 * activity gate and adapt playback for launches carrying the mark. intent builds a launch with the
 * mark, content id, title and poster, and marked recognises such launches. For marked launches,
 * allow, mediaPath, title and ready apply the access guard, return the full stream URL, substitute
 * the title, bind the poster and open a requested audio or quality menu. Unmarked launches still
 * get the adult-playback check and PanelContinue.ready.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;

// Applies only to VOD launched with these extras; other launches of the same Activity
// carry no extras and are left untouched.
public final class PanelNativePlayer {
    private static final String MARK = "adamantium_native_vod";

    static Intent intent(Context context, String id, String url, String title) {
        // The id must be 1 to 100 word characters, dots, colons or hyphens (for example
        // "movie:42"), and url must pass PanelBridge.http; anything else throws.
        if (id == null || !id.matches("[\\w.:-]{1,100}") || !PanelBridge.http(url)) {
            throw new IllegalArgumentException("Contenido inválido");
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.download.activity.LocalPlayActivity");
        intent.setData(Uri.parse(url));
        intent.putExtra(MARK, true);
        intent.putExtra("adamantium_explicit_play", true);
        intent.putExtra("adamantium_content_id", id);
        intent.putExtra("adamantium_title", title == null ? "" : title);
        attachPoster(intent, id);
        return PanelContinue.decorate(intent);
    }

    private static boolean marked(Activity activity) {
        if (activity == null || activity.getIntent() == null) return false;
        Intent intent = activity.getIntent();
        String id = intent.getStringExtra("adamantium_content_id");
        // The id pattern is checked again here, so an intent with the mark but a missing or
        // malformed id is treated as an ordinary launch.
        return intent.getBooleanExtra(MARK, false) && id != null && id.matches("[\\w.:-]{1,100}");
    }

    public static boolean allow(Activity activity) {
        if (!PanelAdultUi.playbackAllowed(activity)) return false;
        // The adult check applies to every launch; the PanelAccess playback guard applies only to
        // marked ones.
        return !marked(activity) || PanelAccess.guardPlayback();
    }

    public static String mediaPath(Activity activity, Uri uri) {
        if (!PanelAdultUi.playbackAllowed(activity)) return "";
        if (uri == null) return "";
        if (marked(activity)) {
            return PanelAccess.guardPlayback() && PanelBridge.http(uri.toString())
                    ? uri.toString() : "";
        }
        return uri.getPath();
    }

    public static String title(Activity activity, String fallback) {
        if (!marked(activity)) return fallback;
        String title = activity.getIntent().getStringExtra("adamantium_title");
        // A null or empty title extra falls back to the caller's value.
        return title == null || title.length() == 0 ? fallback : title;
    }

    public static void ready(Activity activity) {
        // PanelContinue.ready runs for every launch, before the mark is checked.
        PanelContinue.ready(activity);
        if (!marked(activity)) return;
        PanelMyList.ready(activity);
        bindPoster(activity);
        final String menu = activity.getIntent().getStringExtra("adamantium_open_menu");
        if (!"audio".equals(menu) && !"quality".equals(menu)) return;
        // Removing the extra means this intent opens the menu only once, even if ready runs again
        // for it.
        activity.getIntent().removeExtra("adamantium_open_menu");
        final View root = activity.getWindow().getDecorView();
        root.post(new Runnable() {
            int attempts;
            @Override public void run() {
                if (activity.isFinishing() || !PanelAccess.isAllowed()) return;
                try {
                    if ("audio".equals(menu)) {
                        // For audio it polls PanelBridge.get(activity, "N") every 250 ms until it
                        // is TRUE, at most 40 times (about 10 seconds), then calls A3 with 0
                        // either way.
                        if (!Boolean.TRUE.equals(PanelBridge.get(activity, "N")) && attempts++ < 40) {
                            root.postDelayed(this, 250);
                            return;
                        }
                        PanelNativeUi.call(activity, "A3", new Class[] {Integer.TYPE}, Integer.valueOf(0));
                    } else {
                        // For quality it reads the video size through the player's media player
                        // interface by reflection; with no player yet it stops without retrying,
                        // and a 0 × 0 size shows a not-yet-available message.
                        Object player = PanelNativeUi.call(PanelNativeUi.view(activity, "mIvvPlayer"), "getMediaPlayer");
                        if (player == null) return;
                        Class<?> api = Class.forName("tv.danmaku.ijk.media.player.IMediaPlayer");
                        int width = ((Number) api.getMethod("getVideoWidth").invoke(player)).intValue();
                        int height = ((Number) api.getMethod("getVideoHeight").invoke(player)).intValue();
                        String text = width > 0 && height > 0 ? width + " × " + height
                                : "Información de video aún no disponible";
                        new AlertDialog.Builder(activity)
                                .setTitle("Resolución")
                                .setMessage(text + "\n\nLa resolución depende del enlace configurado en el panel. Los enlaces adaptativos pueden cambiarla durante la reproducción.")
                                .setPositiveButton("Aceptar", null)
                                .show();
                    }
                } catch (Exception ex) {
                    // Any reflection or dialog failure is only logged; playback continues.
                    Log.w("PanelNativePlayer", "No se pudo abrir la opción del reproductor", ex);
                }
            }
        });
    }

    // Adjunta al intent el póster del item del catálogo.
    private static void attachPoster(Intent intent, String id) {
        try {
            JSONObject item = PanelAdultCatalog.item(id);
            if (item == null) return;
            // Registering the catalog item lets PanelImagePolicy.direct accept its artwork URLs
            // when the item is manual.
            PanelImagePolicy.register(item);
            String poster = PanelArtwork.poster(item);
            if (PanelBridge.http(poster)) intent.putExtra("adamantium_player_poster", poster);
        } catch (Exception ignored) {}
    }

    public static void bindPoster(Activity activity) {
        try {
            if (!marked(activity)) return;
            Intent intent = activity.getIntent();
            // attachPoster runs again on the activity's own intent, so the poster extra and image
            // registration reflect the catalog at display time.
            attachPoster(intent, intent.getStringExtra("adamantium_content_id"));
            String poster = intent.getStringExtra("adamantium_player_poster");
            if (!PanelBridge.http(poster)) return;
            // The poster view is looked up by the name "mIvPoster" and loaded only if it is an
            // ImageView.
            View image = PanelNativeUi.view(activity, "mIvPoster");
            if (image instanceof ImageView) PanelArtwork.load(activity, (ImageView) image, poster);
        } catch (Exception ignored) {}
    }

    private PanelNativePlayer() {}
}
