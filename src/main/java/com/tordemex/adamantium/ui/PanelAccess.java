/*
 * Signs in to the panel and checks a saved session. login and verify each post JSON on a
 * background thread. An accepted answer stores the token and username in private preferences,
 * marks that token as accepted for this run and loads the catalog on the same thread. isAllowed
 * holds only while the stored token equals the last accepted one. A started request posts its
 * callback to the main thread after stamping lastAttempt again, so retryDue spaces out the next
 * verify from the last answer.
 */
package com.tordemex.adamantium.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/* Sign-in against the panel: the saved token and username, and the session check. */
public final class PanelAccess {
    /**
     * Gets whether access was granted and a message that can be shown to the user as is.
     */
    public interface Callback {
        void done(boolean ok, String message);
    }

    /** A saved session is retried at most once a second. */
    private static final long RETRY_MILLISECONDS = 1000L;
    /** The token that the panel last accepted in this run. */
    private static volatile String allowedToken;
    /**
     * Starts one interval in the past, so retryDue is already true on the first check: with
     * elapsedRealtime at 0, 0 - (-1000) = 1000, which meets the 1000 ms limit.
     */
    private static volatile long lastAttempt = -RETRY_MILLISECONDS;

    private PanelAccess() {}

    /**
     * Requires PanelBridge.context to be set by PanelBridge.init; token and username test it for
     * null, while request and its callers rely on it.
     */
    private static SharedPreferences preferences() {
        return PanelBridge.context.getSharedPreferences("panel_access", Context.MODE_PRIVATE);
    }

    /**
     * Empty when there is no context yet or nothing is saved; throughout this class an empty token
     * means signed out.
     */
    static String token() {
        return PanelBridge.context == null ? "" : preferences().getString("token", "");
    }

    static boolean hasToken() {
        return !token().isEmpty();
    }

    /** Allowed while the saved token is the one that the panel accepted. */
    static boolean isAllowed() {
        // allowedToken starts null in each run, so a token saved in an earlier run is not allowed
        // until verify accepts it again.
        return hasToken() && token().equals(allowedToken);
    }

    /**
     * lastAttempt is set when a request starts and again when it ends, so a request still running
     * after a second already makes this true.
     */
    static boolean retryDue() {
        return SystemClock.elapsedRealtime() - lastAttempt >= RETRY_MILLISECONDS;
    }

    static String username() {
        return PanelBridge.context == null ? "" : preferences().getString("username", "");
    }

    /**
     * If the body cannot be built, the failure is reported directly on the caller's thread, not
     * through the main-thread post.
     */
    static void login(String username, String password, Callback callback) {
        try {
            request("login", new JSONObject().put("username", username).put("password", password), callback);
        } catch (Exception e) {
            callback.done(false, "No se pudo preparar la solicitud.");
        }
    }

    /**
     * Sends the saved token, which may be empty; a refused verify deletes the saved token in
     * request.
     */
    static void verify(Callback callback) {
        try {
            request("verify", new JSONObject().put("token", token()), callback);
        } catch (Exception e) {
            callback.done(false, "No se pudo preparar la solicitud.");
        }
    }

    /** Opens the sign-in screen with a message when playback is not allowed. */
    static boolean guardPlayback() {
        if (isAllowed()) return true;
        Context context = PanelBridge.context;
        if (context != null) {
            // NEW_TASK is needed because the application context is not an Activity.
            context.startActivity(new Intent(context, PanelLoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("message", "Inicia sesión para reproducir este contenido."));
        }
        // False tells the caller not to play, even when no context existed to open the sign-in
        // screen.
        return false;
    }

    private static void request(final String name, final JSONObject body, final Callback callback) {
        lastAttempt = SystemClock.elapsedRealtime();
        new Thread(new Runnable() {
            @Override public void run() {
                boolean ok;
                String message;
                try {
                    JSONObject answer = post(name, body);
                    ok = answer.optBoolean("ok");
                    // The panel's own message wins; otherwise a default grant or deny text is
                    // chosen by ok.
                    message = answer.optString("message", ok ? "Acceso concedido." : "Acceso denegado.");
                    if (ok) {
                        // On verify, a token missing from the answer falls back to the token that
                        // was sent; a login body holds no token, so its fallback is empty.
                        String token = answer.optString("token", body.optString("token"));
                        // Username falls back from the answer to the request body, then to the
                        // saved name. commit writes synchronously, so the catalog load below reads
                        // the new token through token().
                        preferences().edit().putString("token", token)
                                .putString("username", answer.optString("username", body.optString("username", username()))).commit();
                        // Set after the save, so isAllowed turns true only once the stored and
                        // accepted tokens match.
                        allowedToken = token;
                        // Runs on this background thread before the callback is posted, so a
                        // successful load has updated the catalog by the time done(true) runs.
                        PanelCatalogSync.load();
                    } else if ("verify".equals(name)) {
                        // A session that the panel refuses is dropped, so the screen asks for the password.
                        preferences().edit().remove("token").commit();
                    }
                } catch (Exception e) {
                    // Any network, HTTP or JSON error lands here; unlike a refused verify, it
                    // keeps the saved token.
                    ok = false;
                    message = "No se pudo conectar con el panel. Revisa tu conexión e inténtalo de nuevo.";
                }
                lastAttempt = SystemClock.elapsedRealtime();
                final boolean result = ok;
                final String text = message;
                // Posting to the main looper lets the callback update views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override public void run() { callback.done(result, text); }
                });
            }
        }).start();
    }

    /** Posts JSON to the panel's api/NAME.php and reads its JSON answer. */
    static JSONObject post(String name, JSONObject body) throws Exception {
        // base is read on every call, so a change to PanelBridge.base applies to the next request.
        HttpURLConnection connection = (HttpURLConnection) new URL(PanelBridge.base + "/api/" + name + ".php").openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // TLS setup must come before getOutputStream, which opens the connection.
        PanelTls.configure(connection);
        try {
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Status 400 or higher is read from the error stream, so the panel's JSON error body
            // still parses. A body that is not JSON throws, and request reports it as a connection
            // failure.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) text.write(buffer, 0, read);
            in.close();
            return new JSONObject(text.toString("UTF-8"));
        } finally {
            // Releases the connection whether the read succeeded or threw.
            connection.disconnect();
        }
    }
}
