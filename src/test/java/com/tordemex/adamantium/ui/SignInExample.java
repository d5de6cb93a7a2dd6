/*
 * Walks through a sign-in against a local panel server as a user would. It starts the server,
 * points PanelBridge at it and builds PanelLoginActivity. It then fills the first two visible edit
 * fields as user and password and clicks the button whose text is INICIAR SESIÓN. It prints every
 * shown text view before and after the panel answers, then the class of the activity the screen
 * started.
 */
package com.tordemex.adamantium.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import panel.PanelServer;

/**
 * The start: does the host's part (the panel stand-in, PanelBridge.init) and signs in on
 * PanelLoginActivity as a user would. Run: mvn -q test -Dtest=SignInExample
 */
@RunWith(RobolectricTestRunner.class)
public class SignInExample {
    @Test public void signIn() throws Exception {
        PanelServer server = PanelServer.start();
        PanelBridge.init(RuntimeEnvironment.getApplication());
        PanelBridge.base = server.base();
        PanelLoginActivity screen = Robolectric.buildActivity(PanelLoginActivity.class).setup().get();
        List<TextView> texts = new ArrayList<>();
        // collect walks the view tree depth first, so the edit fields keep layout order. Fewer
        // than two shown edit fields makes fields.get throw IndexOutOfBoundsException.
        collect(screen.getWindow().getDecorView(), texts);
        List<EditText> fields = new ArrayList<>();
        for (TextView text : texts) if (text instanceof EditText) fields.add((EditText) text);
        fields.get(0).setText("demo");
        fields.get(1).setText("smc2026");
        // Only a Button whose text equals INICIAR SESIÓN exactly is clicked; if none matches,
        // nothing is sent and the wait below never ends.
        for (TextView text : texts) {
            if (text instanceof Button && "INICIAR SESIÓN".contentEquals(text.getText())) text.performClick();
        }
        print("Pantalla", texts);
        // peekNextStartedActivity only looks at the queued intent without removing it, so the same
        // intent can be read again below.
        Panel.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        print("Tras la respuesta del panel", texts);
        Intent next = shadowOf(screen).peekNextStartedActivity();
        System.out.println("Siguiente pantalla: " + next.getComponent().getClassName());
        server.stop();
    }

    private static void collect(View view, List<TextView> texts) {
        // isShown also checks every ancestor, so text inside a hidden container is skipped;
        // Buttons and EditTexts are TextView subclasses and land in the list too.
        if (view instanceof TextView && view.isShown()) texts.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void print(String heading, List<TextView> texts) {
        System.out.println("== " + heading);
        for (TextView text : texts) {
            // For an edit field with a transformation, the displayed form is printed, so the
            // password shows masked rather than as typed.
            String shown = text instanceof EditText && text.getTransformationMethod() != null
                    ? String.valueOf(text.getTransformationMethod().getTransformation(text.getText(), text)) : text.getText().toString();
            // An empty text prints the hint in brackets instead, so an untouched field shows what
            // it asks for.
            System.out.println("  " + text.getClass().getSimpleName() + ": " + (shown.isEmpty() ? "[" + text.getHint() + "]" : shown));
        }
    }
}
