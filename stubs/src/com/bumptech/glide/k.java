/*
 * Fetches the URL on a new thread for each call and posts the result to the view; unlike Glide,
 * nothing is cached.
 */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/* Stand-in for the host's image request: fetches the URL into the ImageView and tells the listener when that fails. */
public class k {
    private final String url;
    private Drawable placeholder, error;
    private a2.g listener;

    /**
     * The manager is ignored, so a request is not tied to any lifecycle as in Glide.
     */
    public k(l manager, String url) { this.url = url; }

    public k d0(Drawable drawable) { placeholder = drawable; return this; }

    public k k(Drawable drawable) { error = drawable; return this; }

    public k t0(a2.g listener) { this.listener = listener; return this; }

    public void E0(final ImageView target) {
        target.setImageDrawable(placeholder);
        new Thread(new Runnable() {
            @Override public void run() {
                Bitmap bitmap = null;
                Exception failure = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    if (bitmap == null) failure = new Exception("Not an image: " + url);
                } catch (Exception e) {
                    failure = e;
                }
                final Bitmap loaded = bitmap;
                final Exception failed = failure;
                target.post(new Runnable() {
                    @Override public void run() {
                        if (loaded != null) {
                            target.setImageBitmap(loaded);
                            return;
                        }
                        target.setImageDrawable(error);
                        if (listener != null) listener.a(failed, url);
                    }
                });
            }
        }).start();
    }
}
