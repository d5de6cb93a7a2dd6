/*
 * Builds the login screen in code, then either signs in with username and password or resumes a
 * saved token. Once access is granted it opens a welcome activity by class name. submit and
 * resumeSession both go through setBusy and a shared callback, and the busy flag allows only one
 * request in flight. The callback either continues or shows the error and a retry button. While
 * the screen is in the foreground, reconnectTick polls every second, so a saved token that becomes
 * allowed later moves on by itself. The continuing flag makes that hand-off happen at most once.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

// Pantalla de acceso: reanuda la sesión guardada y muestra el mensaje recibido en el intent.
public final class PanelLoginActivity extends Activity {
    private EditText user, password;
    private Button enter, retry;
    private TextView status;
    /**
     * busy blocks new requests while one is pending; foreground is true between onResume and
     * onPause; continuing is set once the welcome activity has been started.
     */
    private boolean busy, foreground, continuing;
    private final Handler reconnectHandler = new Handler();
    // While a saved token is not yet allowed, retries the session every second.
    private final Runnable reconnectTick = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop: in the background, while finishing, after
            // continuing, or with no saved token; onResume starts it again.
            if (!foreground || isFinishing() || continuing || !PanelAccess.hasToken()) return;
            if (PanelAccess.isAllowed()) continueToApp();
            else {
                // A verify starts only when no request is pending and PanelAccess reports a retry
                // is due; the tick reschedules itself either way.
                if (!busy && PanelAccess.retryDue()) resumeSession();
                reconnectHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PanelBridge.init(getApplication());

        LinearLayout container = AccessTheme.shell(this, "Bienvenido", "Accede con tu usuario y contraseña");
        user = AccessTheme.input(this, container, "Usuario");
        // The visible-password variation shows the username as typed while keeping the keyboard
        // from offering suggestions for it.
        user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        user.setHint("Tu usuario");
        user.setText(PanelAccess.username());
        user.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        password = AccessTheme.input(this, container, "Contraseña");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        password.setHint("Tu contraseña");
        password.setImeOptions(EditorInfo.IME_ACTION_GO);
        // The password field is moved into a horizontal row so the reveal button sits beside it;
        // the field takes the leftover width (width 0, weight 1) and the button a fixed 116 dp.
        container.removeView(password);
        LinearLayout passwordRow = new LinearLayout(this);
        passwordRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AccessTheme.dp(this, 48));
        rowParams.bottomMargin = AccessTheme.dp(this, 8);
        container.addView(passwordRow, rowParams);
        passwordRow.addView(password, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        Button revealPassword = new Button(this);
        revealPassword.setText("MOSTRAR");
        revealPassword.setTextSize(13);
        revealPassword.setTextColor(0xFFE7FBFF);
        revealPassword.setBackgroundDrawable(AccessTheme.button());
        revealPassword.setFocusable(true);
        revealPassword.setContentDescription("Mostrar contraseña");
        LinearLayout.LayoutParams revealParams = new LinearLayout.LayoutParams(
                AccessTheme.dp(this, 116), LinearLayout.LayoutParams.MATCH_PARENT);
        revealParams.leftMargin = AccessTheme.dp(this, 8);
        passwordRow.addView(revealPassword, revealParams);
        revealPassword.setOnClickListener(new View.OnClickListener() {
            private boolean visible;
            @Override public void onClick(View view) {
                // Alterna la visibilidad conservando la selección actual.
                int selectionStart = password.getSelectionStart(), selectionEnd = password.getSelectionEnd();
                visible = !visible;
                password.setTransformationMethod(visible
                        ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Each end of the saved selection is clamped to 0..length; for example 3..7 on a
                // 5-character text becomes 3..5, and -1 (no selection) becomes 0.
                password.setSelection(
                        Math.max(0, Math.min(selectionStart, password.length())),
                        Math.max(0, Math.min(selectionEnd, password.length())));
                revealPassword.setText(visible ? "OCULTAR" : "MOSTRAR");
                revealPassword.setContentDescription(visible ? "Ocultar contraseña" : "Mostrar contraseña");
            }
        });

        enter = AccessTheme.action(this, container, "INICIAR SESIÓN");
        enter.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { submit(); }
        });
        String intentMessage = getIntent().getStringExtra("message");
        // A "message" extra in the intent replaces the default status text, so a caller can
        // explain why the user landed here.
        status = AccessTheme.text(this, intentMessage == null
                ? "Tu acceso se valida de forma segura." : intentMessage, 13, 0xFFA9BFCB);
        status.setMinHeight(AccessTheme.dp(this, 35));
        container.addView(status);
        retry = AccessTheme.action(this, container, "REINTENTAR CONEXIÓN");
        // Retry stays hidden until a request fails while a token is still saved.
        retry.setVisibility(View.GONE);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { resumeSession(); }
        });
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the Go action and a hardware Enter key-down submit; any other action
                // returns false so default handling applies.
                if (actionId == EditorInfo.IME_ACTION_GO || (event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submit();
                    return true;
                }
                return false;
            }
        });

        // With a saved token the screen verifies it at once instead of waiting for input.
        if (PanelAccess.hasToken()) resumeSession();
        else user.requestFocus();
    }

    @Override protected void onResume() {
        super.onResume();
        foreground = true;
        // post runs the tick immediately, so coming back to the screen re-checks access without a
        // one-second wait.
        reconnectHandler.post(reconnectTick);
    }

    @Override protected void onPause() {
        foreground = false;
        reconnectHandler.removeCallbacks(reconnectTick);
        super.onPause();
    }

    @Override protected void onDestroy() {
        reconnectHandler.removeCallbacks(reconnectTick);
        super.onDestroy();
    }

    /**
     * Disables every input and both buttons while a request is pending and puts message in the
     * status line; passing false re-enables them.
     */
    private void setBusy(boolean value, String message) {
        busy = value;
        enter.setEnabled(!value);
        retry.setEnabled(!value);
        user.setEnabled(!value);
        password.setEnabled(!value);
        status.setText(message);
    }

    private void submit() {
        if (busy) return;
        // The username is trimmed, while the password is kept exactly as typed.
        String username = user.getText().toString().trim(), secret = password.getText().toString();
        if (username.length() == 0 || secret.length() == 0) {
            status.setText("Completa el usuario y la contraseña.");
            return;
        }
        setBusy(true, "Validando tu acceso…");
        PanelAccess.login(username, secret, callback());
    }

    private void resumeSession() {
        if (busy) return;
        setBusy(true, "Reconectando con tu sesión guardada…");
        PanelAccess.verify(callback());
    }

    /**
     * Shared by login and verify. On success it clears the password and releases busy without
     * re-enabling the form, and it continues only in the foreground; otherwise the tick posted by
     * onResume continues once access is allowed. On failure it re-enables the form, shows the
     * message, and shows retry only if a token remains.
     */
    private PanelAccess.Callback callback() {
        return new PanelAccess.Callback() {
            @Override public void done(boolean ok, String message) {
                // Results that arrive after the activity began finishing are ignored.
                if (isFinishing()) return;
                if (ok) {
                    password.setText("");
                    busy = false;
                    if (foreground) continueToApp();
                } else {
                    setBusy(false, message);
                    retry.setVisibility(PanelAccess.hasToken() ? View.VISIBLE : View.GONE);
                }
            }
        };
    }

    private void continueToApp() {
        // isAllowed is checked again so a successful callback alone does not open the app, and
        // continuing stops the tick and the callback from both starting it.
        if (continuing || !PanelAccess.isAllowed()) return;
        continuing = true;
        Intent welcome = new Intent();
        welcome.setClassName(this, "com.interactive.brasiliptv.ui.activity.WelcomeActivity");
        startActivity(welcome);
        // Finishing removes the login screen, so back from the welcome screen does not return
        // here.
        finish();
    }

    @Override public void onBackPressed() {
        // Minimiza la app en lugar de cerrar esta pantalla.
        moveTaskToBack(true);
    }
}
