/*
 * Shared test setup: one local panel server for the whole JVM, a bridge set up again for each test
 * with empty catalog lists, sign-in, polling for async results, and factories for ContentList
 * items and rows.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import com.request.result.ContentList;
import com.request.result.RecommendList;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

import panel.PanelServer;

/** Test support: the panel stand-in, a fresh bridge per test, and waiting for the panel's answers. */
final class Panel {
    static PanelServer server;

    static Application start() throws Exception {
        // The server is started once and then reused by every later test and test class.
        if (server == null) server = PanelServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // context is cleared before init so that each test's bridge is set up for that test's
        // Application.
        PanelBridge.context = null;
        PanelBridge.init(app);
        PanelBridge.base = server.base();
        // Starts each test with empty catalog lists so that no test sees data left by the previous
        // one.
        PanelCatalogSync.apply(new JSONArray());
        return app;
    }

    static void until(BooleanSupplier condition) throws Exception {
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round so
        // posted callbacks run; the final assert fails the test on a timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Signs in as the stand-in's account, which also loads the catalog. */
    static void signIn() throws Exception {
        final boolean[] done = {false};
        // The callback sets the flag only when ok is true, so a failed login ends as a timeout in
        // until.
        PanelAccess.login("demo", "smc2026", (ok, message) -> done[0] = ok);
        until(() -> done[0]);
    }

    static ContentList content(String id, String type, String image) {
        ContentList item = new ContentList();
        item.contentId = id;
        item.type = type;
        item.name = "Título " + id;
        // A null image leaves posterUrl null; otherwise "adm_1" gives base + "/images/adm_1.png".
        item.posterUrl = image == null ? null : server.base() + "/images/" + image + ".png";
        return item;
    }

    static RecommendList row(Object... items) {
        RecommendList row = new RecommendList();
        row.contentList = new ArrayList<>(Arrays.asList(items));
        return row;
    }
}
