/*
 * Covers the update path. PanelUpdatePolicy.shouldOffer decides whether an UpdateBean is offered,
 * and ScopedStorage builds sanitised paths in the app's folders and starts the package installer.
 * PanelEndpoint adds the app package to update requests under its base URL. Panel.start runs
 * before each test and gives the application used for paths and started intents.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.mobile.bean.UpdateBean;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The package the policy and URL rewriting expect; a bean for any other package is refused.
     */
    private static final String PACKAGE = "com.tordemex.smcplayer";
    private Application app;

    @Before public void setUp() throws Exception {
        app = Panel.start();
    }

    /**
     * Only the first bean is offered, and each later one changes one value: version 1 instead of
     * 2, plain http, another package, a minSdk of 99, and an https URL with no host. Since version
     * 2 passes and 1 does not, the required version lies between them.
     */
    @Test public void updateIsOfferedOnlyWhenNewerForThisPackageOverHttps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(PanelUpdatePolicy.shouldOffer(activity, new UpdateBean(PACKAGE, 2, 19, "https://panel.example/smc.apk")));
        assertFalse(PanelUpdatePolicy.shouldOffer(activity, new UpdateBean(PACKAGE, 1, 19, "https://panel.example/smc.apk")));
        assertFalse(PanelUpdatePolicy.shouldOffer(activity, new UpdateBean(PACKAGE, 2, 19, "http://panel.example/smc.apk")));
        assertFalse(PanelUpdatePolicy.shouldOffer(activity, new UpdateBean("com.other", 2, 19, "https://panel.example/smc.apk")));
        assertFalse(PanelUpdatePolicy.shouldOffer(activity, new UpdateBean(PACKAGE, 2, 99, "https://panel.example/smc.apk")));
        assertFalse(PanelUpdatePolicy.shouldOffer(activity, new UpdateBean(PACKAGE, 2, 19, "https:///smc.apk")));
    }

    @Test public void storagePathsStayInsideTheAppsFolders() {
        // Slashes and spaces become underscores while dots stay, so 1.2/3 gives v_1.2_3 and a/b c
        // gives a_b_c; a bare .. falls back to v_default.
        assertTrue(ScopedStorage.updatePath(app, "1.2/3").endsWith("/updates/v_1.2_3/release.apk"));
        assertTrue(ScopedStorage.updatePath(app, "..").endsWith("/v_default/release.apk"));
        assertTrue(ScopedStorage.directory("a/b c").endsWith("/a_b_c/"));
        assertTrue(new File(ScopedStorage.downloadsRoot(), "BrasilTV").isDirectory());
        assertTrue(ScopedStorage.propertiesPath().endsWith("/adamantium/.properties"));
        assertTrue(ScopedStorage.available(app));
    }

    @Test public void installStartsTheInstallerOnlyForAnExistingApk() throws Exception {
        String path = ScopedStorage.updatePath(app, "2");
        // Before the file exists, installUpdate returns false and starts nothing; an empty file at
        // the path is enough for it to succeed.
        assertFalse(ScopedStorage.installUpdate(app, path, true));
        assertNull(shadowOf(app).getNextStartedActivity());
        new FileOutputStream(path).close();
        assertTrue(ScopedStorage.installUpdate(app, path, true));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer as a content URI, not a file path.
        assertEquals("content", install.getData().getScheme());
    }

    @Test public void updateRequestsGainThePackageOnlyUnderThePanelBase() {
        String update = PanelEndpoint.BASE_URL + "/api/native-update.php?v=3";
        // Only native-update under BASE_URL gains the app_package parameter. native-notice and
        // other hosts pass unchanged, and null stays null.
        assertEquals(update + "&app_package=" + PACKAGE, PanelEndpoint.rewriteUrl(update));
        String notice = PanelEndpoint.BASE_URL + "/api/native-notice.php?v=3";
        assertEquals(notice, PanelEndpoint.rewriteUrl(notice));
        assertEquals("https://other.example/api/native-update.php?v=3", PanelEndpoint.rewriteUrl("https://other.example/api/native-update.php?v=3"));
        assertNull(PanelEndpoint.rewriteUrl(null));
    }

    @Test public void urlObjectsAreRewrittenThroughParse() {
        Uri update = Uri.parse(PanelEndpoint.BASE_URL + "/api/native-update.php?v=3");
        Object rewritten = PanelEndpoint.rewriteHttpUrl(update);
        assertEquals(PACKAGE, ((Uri) rewritten).getQueryParameter("app_package"));
        Uri other = Uri.parse("https://other.example/a");
        // An unchanged URL comes back as the same instance, and so does an object whose class
        // offers no parse, such as a StringBuilder.
        assertSame(other, PanelEndpoint.rewriteHttpUrl(other));
        StringBuilder noParse = new StringBuilder(update.toString());
        assertSame(noParse, PanelEndpoint.rewriteHttpUrl(noParse));
    }
}
