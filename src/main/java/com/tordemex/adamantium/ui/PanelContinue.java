/*
 * Saves and restores playback positions of native VOD in private preferences, keyed by content id.
 * decorate copies a saved position into the launching intent. ready runs on the player screen and
 * checks once a second: it seeks to that position once, then records the current position while
 * the player plays.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

/* Resumes native VOD where it was left and keeps saving the position while it plays. */
final class PanelContinue {
    /**
     * Extra that carries the resume position from decorate to ready.
     */
    private static final String POSITION = "adamantium_resume_position";

    private PanelContinue() {}

    private static SharedPreferences positions(Context context) {
        return context.getSharedPreferences("panel_continue", Context.MODE_PRIVATE);
    }

    static Intent decorate(Intent intent) {
        String id = intent.getStringExtra("adamantium_content_id");
        // No id, no context or a saved position of 0 adds no extra, so playback starts from the
        // beginning.
        long position = id == null || PanelBridge.context == null ? 0 : positions(PanelBridge.context).getLong(id, 0);
        if (position > 0) intent.putExtra(POSITION, position);
        return intent;
    }

    /** Each second: seeks a decorated launch once the player exists, then saves where it plays. */
    static void ready(final Activity activity) {
        final Intent intent = activity.getIntent();
        final String id = intent == null ? null : intent.getStringExtra("adamantium_content_id");
        if (id == null) return;
        final long resume = intent.getLongExtra(POSITION, 0);
        final View root = activity.getWindow().getDecorView();
        root.post(new Runnable() {
            // Starts true when there is nothing to resume, so the loop goes straight to saving
            // positions.
            boolean sought = resume <= 0;

            @Override public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) return;
                try {
                    // The player is looked up on every tick because it may not exist yet on the
                    // first ones; failures are ignored and retried a second later.
                    Object player = PanelNativeUi.call(PanelNativeUi.view(activity, "mIvvPlayer"), "getMediaPlayer");
                    Class<?> api = Class.forName("tv.danmaku.ijk.media.player.IMediaPlayer");
                    if (player != null && !sought) {
                        api.getMethod("seekTo", long.class).invoke(player, resume);
                        sought = true;
                    } else if (player != null && Boolean.TRUE.equals(api.getMethod("isPlaying").invoke(player))) {
                        long position = ((Number) api.getMethod("getCurrentPosition").invoke(player)).longValue();
                        positions(activity).edit().putLong(id, position).apply();
                    }
                } catch (Exception ignored) {
                }
                // Reposts itself every second until the activity is finishing or destroyed, which
                // the check at the top catches.
                root.postDelayed(this, 1000);
            }
        });
    }
}
