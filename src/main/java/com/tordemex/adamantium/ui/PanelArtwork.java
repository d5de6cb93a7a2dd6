package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/* Image URLs of catalog rows, and loading one into an ImageView. */
final class PanelArtwork {
    private PanelArtwork() {}

    static String url(JSONObject row, String field) {
        return row == null ? "" : row.optString(field).trim();
    }

    /** The poster, or the backdrop when a row has no poster. */
    static String poster(JSONObject row) {
        String poster = url(row, "poster_url");
        return poster.isEmpty() ? url(row, "backdrop_url") : poster;
    }

    /** Fetches off the main thread and shows the image unless the activity is finishing by then. */
    static void load(final Activity activity, final ImageView view, final String url) {
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    PanelTls.configure(connection);
                    InputStream in = connection.getInputStream();
                    final Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    if (bitmap == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (!activity.isFinishing()) view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.w("PanelArtwork", "No se pudo cargar " + url, e);
                }
            }
        }).start();
    }
}
