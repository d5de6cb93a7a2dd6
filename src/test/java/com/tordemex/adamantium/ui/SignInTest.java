/*
 * Drives PanelLoginActivity under Robolectric against the local panel that Panel.start brings up
 * before each test. It checks where sign-in leads for a right, wrong or empty password, a saved
 * token, a refused token and an unreachable panel. Views are fetched by field name through
 * PanelBridge.get, and answers that arrive later are awaited with Panel.until on a condition. The
 * last two tests check PanelTls alone: which connections get the Tls12Factory socket factory below
 * API 24, and that caManager refuses a certificate other than the expected CA.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Application app;

    @Before public void setUp() throws Exception {
        // The returned application gives the panel_access shared preferences where the tests save
        // tokens.
        app = Panel.start();
    }

    private static String text(PanelLoginActivity screen, String field) {
        return ((TextView) PanelBridge.get(screen, field)).getText().toString();
    }

    private static PanelLoginActivity type(String user, String password) {
        // setup runs create, start and resume, so the form views exist before they are filled;
        // callers wait for the panel's answer themselves.
        PanelLoginActivity screen = Robolectric.buildActivity(PanelLoginActivity.class).setup().get();
        ((EditText) PanelBridge.get(screen, "user")).setText(user);
        ((EditText) PanelBridge.get(screen, "password")).setText(password);
        ((Button) PanelBridge.get(screen, "enter")).performClick();
        return screen;
    }

    private static String next(PanelLoginActivity screen) {
        // Peeking leaves the intent queued, so next can be polled by Panel.until and read again
        // for the assertion; null means nothing has started yet.
        Intent started = shadowOf(screen).peekNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test public void rightPasswordGoesOnToWelcome() throws Exception {
        PanelLoginActivity screen = type("demo", "smc2026");
        Panel.until(() -> next(screen) != null);
        assertEquals("com.interactive.brasiliptv.ui.activity.WelcomeActivity", next(screen));
        // The login screen finishes itself once it has started the welcome screen.
        assertTrue(screen.isFinishing());
        assertEquals("demo", PanelAccess.username());
    }

    @Test public void wrongPasswordShowsTheServersMessageAndUnlocksTheForm() throws Exception {
        PanelLoginActivity screen = type("demo", "nope");
        Panel.until(() -> text(screen, "status").equals("Usuario o contraseña incorrectos."));
        // After a refusal the enter button is enabled again, and retry stays hidden; it appears
        // only in the unreachable-panel test below.
        assertTrue(((View) PanelBridge.get(screen, "enter")).isEnabled());
        assertEquals(View.GONE, ((View) PanelBridge.get(screen, "retry")).getVisibility());
        assertFalse(PanelAccess.isAllowed());
    }

    @Test public void emptyPasswordShowsTheHintAndSendsNothing() {
        // Comparing the server log size before and after shows that no request went out. The hint
        // is set during the click itself, so no waiting is needed.
        int before = Panel.server.log().size();
        PanelLoginActivity screen = type("demo", "");
        assertEquals("Completa el usuario y la contraseña.", text(screen, "status"));
        assertEquals(before, Panel.server.log().size());
    }

    @Test public void savedTokenResumesWithoutTyping() throws Exception {
        // A real token is fetched straight from the login API, then saved under key token so the
        // screen finds it when created and skips the form.
        String token = PanelAccess.post("login", new JSONObject().put("username", "demo").put("password", "smc2026")).getString("token");
        // commit writes synchronously, so the activity built on the next line already sees the
        // token.
        app.getSharedPreferences("panel_access", 0).edit().putString("token", token).commit();
        PanelLoginActivity screen = Robolectric.buildActivity(PanelLoginActivity.class).setup().get();
        Panel.until(() -> next(screen) != null);
        assertEquals("com.interactive.brasiliptv.ui.activity.WelcomeActivity", next(screen));
    }

    @Test public void unreachablePanelKeepsTheTokenOffersRetryAndTheTickResumes() throws Exception {
        String token = PanelAccess.post("login", new JSONObject().put("username", "demo").put("password", "smc2026")).getString("token");
        app.getSharedPreferences("panel_access", 0).edit().putString("token", token).commit();
        // Points the bridge at a local port with no panel, so the connection fails while the token
        // stays saved.
        PanelBridge.base = "http://127.0.0.1:9/admin-dashboard";
        PanelLoginActivity screen = Robolectric.buildActivity(PanelLoginActivity.class).setup().get();
        Panel.until(() -> ((View) PanelBridge.get(screen, "retry")).getVisibility() == View.VISIBLE);
        assertTrue(text(screen, "status").startsWith("No se pudo conectar"));
        // A connection failure keeps the token, unlike the refused token in
        // refusedSessionIsDropped.
        assertTrue(PanelAccess.hasToken());
        PanelBridge.base = Panel.server.base();
        // With the base restored, moving the main looper clock ahead by one second lets the
        // screen's scheduled retry run; the test relies on that tick firing within a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Panel.until(() -> next(screen) != null);
        assertEquals("com.interactive.brasiliptv.ui.activity.WelcomeActivity", next(screen));
    }

    @Test public void revealShowsAndHidesThePassword() {
        PanelLoginActivity screen = type("demo", "");
        EditText password = (EditText) PanelBridge.get(screen, "password");
        Button reveal = null;
        // The reveal button is taken from the password field's parent; if the parent held several
        // Buttons, the last one would be used.
        for (int i = 0; i < ((ViewGroup) password.getParent()).getChildCount(); i++) {
            if (((ViewGroup) password.getParent()).getChildAt(i) instanceof Button) reveal = (Button) ((ViewGroup) password.getParent()).getChildAt(i);
        }
        password.setText("secreto");
        // The first click shows the plain text and relabels the button OCULTAR; the second masks
        // it again with MOSTRAR.
        reveal.performClick();
        assertEquals("OCULTAR", reveal.getText().toString());
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        reveal.performClick();
        assertEquals("MOSTRAR", reveal.getText().toString());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test public void refusedSessionIsDropped() throws Exception {
        // A token the panel refuses must be deleted, with the expiry message shown and no retry
        // offered.
        app.getSharedPreferences("panel_access", 0).edit().putString("token", "expired").commit();
        PanelLoginActivity screen = Robolectric.buildActivity(PanelLoginActivity.class).setup().get();
        Panel.until(() -> text(screen, "status").equals("Tu sesión expiró. Inicia sesión de nuevo."));
        assertFalse(PanelAccess.hasToken());
        assertEquals(View.GONE, ((View) PanelBridge.get(screen, "retry")).getVisibility());
    }

    @Test public void belowApi24OnlyThePanelHostGetsThePinnedFactory() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 23 to take the below-24 path, and the finally block restores it so
        // later code sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            HttpsURLConnection panel = (HttpsURLConnection) new URL(PanelEndpoint.BASE_URL + "/api/login.php").openConnection();
            HttpsURLConnection other = (HttpsURLConnection) new URL("https://other.example/").openConnection();
            // The stock factory is captured before configure, so assertSame shows the other host's
            // connection was left untouched.
            Object stock = other.getSSLSocketFactory();
            PanelTls.configure(panel);
            PanelTls.configure(other);
            assertEquals("Tls12Factory", panel.getSSLSocketFactory().getClass().getSimpleName());
            assertSame(stock, other.getSSLSocketFactory());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Back at the real SDK level, even a connection to the panel host does not get
        // Tls12Factory.
        HttpsURLConnection modern = (HttpsURLConnection) new URL(PanelEndpoint.BASE_URL).openConnection();
        PanelTls.configure(modern);
        assertFalse(modern.getSSLSocketFactory().getClass().getSimpleName().equals("Tls12Factory"));
    }

    @Test public void certificateWithAnotherDigestIsRefused() throws Exception {
        KeyStore system = KeyStore.getInstance(KeyStore.getDefaultType());
        // Any certificate from the JDK's cacerts serves as a foreign one; the first alias is used.
        try (FileInputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            system.load(in, null);
        }
        byte[] other = system.getCertificate(system.aliases().nextElement()).getEncoded();
        try {
            // caManager must throw CertificateException with the message Unexpected CA instead of
            // returning a manager.
            PanelTls.caManager(new ByteArrayInputStream(other));
            fail();
        } catch (CertificateException expected) {
            assertEquals("Unexpected CA", expected.getMessage());
        }
    }
}
