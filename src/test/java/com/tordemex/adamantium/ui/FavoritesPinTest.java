/*
 * Covers two helpers. One toggles channel favourites from a player control bar; the other wires
 * D-pad focus for PIN entry, both in the four-field native layout and in AlertDialog PIN prompts.
 * The control bar is built in code from only the heart and status view ids, and each favourites
 * test first sets the channel now playing on f_2.a_5.playing.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.request.result.ContentList;
import com.tordemex.smcplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import c8.f_2;

@RunWith(RobolectricTestRunner.class)
public class FavoritesPinTest {
    private Application app;
    private Activity screen;

    @Before public void setUp() throws Exception {
        // No sign-in is needed here; saved state is queried through the Application that start
        // returns.
        app = Panel.start();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private LinearLayout controller() {
        // The heart gets a white left drawable so that the test can check whether the toggle
        // applies or clears a colour filter on it.
        LinearLayout bar = new LinearLayout(screen);
        Button heart = new Button(screen);
        heart.setId(R.id.mBtnFav);
        heart.setCompoundDrawablesWithIntrinsicBounds(new ColorDrawable(0xFFFFFFFF), null, null, null);
        ImageView status = new ImageView(screen);
        status.setId(R.id.mInfoFav);
        bar.addView(heart);
        bar.addView(status);
        return bar;
    }

    private static ContentList channel(String code) {
        ContentList item = new ContentList();
        item.channelCode = code;
        return item;
    }

    private static void press(View view, int key) {
        // Sends a full press, down then up, so handlers bound to either action see it.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    @Test public void heartSavesAndUnsavesTheChannelNowPlaying() {
        f_2.a_5.playing = channel("ch7");
        LinearLayout bar = controller();
        Button heart = bar.findViewById(R.id.mBtnFav);
        ImageView status = bar.findViewById(R.id.mInfoFav);
        // The first toggle saves ch7 and marks the bar: the status view gets a tinted drawable,
        // and the heart is enabled, activated and tinted.
        PanelPlayerFavorites.toggle(bar);
        assertTrue(PanelChannelFavorites.saved(app, "ch7"));
        assertNotNull(status.getDrawable());
        assertNotNull(status.getColorFilter());
        assertTrue(heart.isEnabled() && heart.isActivated());
        assertNotNull(heart.getCompoundDrawables()[0].getColorFilter());
        // The second toggle undoes every mark, leaving no status drawable and no tint.
        PanelPlayerFavorites.toggle(bar);
        assertFalse(PanelChannelFavorites.saved(app, "ch7"));
        assertNull(status.getDrawable());
        assertFalse(heart.isActivated());
        assertNull(heart.getCompoundDrawables()[0].getColorFilter());
    }

    @Test public void anItemThatIsNoChannelSavesNothing() {
        // An empty channel code disables the heart and stores nothing.
        f_2.a_5.playing = channel("");
        LinearLayout bar = controller();
        PanelPlayerFavorites.toggle(bar);
        assertFalse(bar.findViewById(R.id.mBtnFav).isEnabled());
        assertFalse(PanelChannelFavorites.saved(app, ""));
    }

    @Test public void refreshResyncsRegisteredControllers() {
        f_2.a_5.playing = channel("ch9");
        LinearLayout bar = controller();
        // sync registers the bar and shows the unsaved state, so the heart starts inactive.
        PanelPlayerFavorites.sync(bar);
        assertFalse(bar.findViewById(R.id.mBtnFav).isActivated());
        // Saving through PanelChannelFavorites does not touch the bar by itself; refresh pushes
        // the new state to each registered bar.
        PanelChannelFavorites.toggle(app, f_2.a_5.playing);
        PanelPlayerFavorites.refresh();
        assertTrue(bar.findViewById(R.id.mBtnFav).isActivated());
    }

    @Test public void nativePinFieldsTakeOneDigitAndMoveFocusByKey() {
        LinearLayout root = new LinearLayout(screen);
        int[] ids = {R.id.mEditFirst, R.id.mEditSecond, R.id.mEditThird, R.id.mEditFourth};
        EditText[] fields = new EditText[4];
        for (int i = 0; i < 4; i++) {
            fields[i] = new EditText(screen);
            fields[i].setId(ids[i]);
            root.addView(fields[i]);
        }
        // The hidden confirm button sits next to the visible two-button confirm; focus must go to
        // the visible one.
        Button hidden = new Button(screen), confirm = new Button(screen), cancel = new Button(screen);
        hidden.setId(R.id.mButtonConfirm);
        hidden.setVisibility(View.GONE);
        confirm.setId(R.id.mButtonTwoConfirm);
        cancel.setId(R.id.mButtonCancel);
        root.addView(hidden);
        root.addView(confirm);
        root.addView(cancel);
        screen.setContentView(root);
        PanelPinNavigation.bindNative(root, true);
        // Typing two digits leaves only the first one in the field.
        fields[0].setText("12");
        assertEquals("1", fields[0].getText().toString());
        // Right from the last field leads to the visible confirm, and left from the first field
        // stays on that field.
        assertEquals(confirm.getId(), fields[3].getNextFocusRightId());
        assertEquals(fields[1].getId(), fields[0].getNextFocusRightId());
        assertEquals(fields[0].getId(), fields[0].getNextFocusLeftId());
        fields[1].requestFocus();
        // Down from a field moves to confirm, and up moves to cancel.
        press(fields[1], KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(confirm.hasFocus());
        fields[2].requestFocus();
        press(fields[2], KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(cancel.hasFocus());
    }

    private AlertDialog dialog(EditText... fields) {
        LinearLayout box = new LinearLayout(screen);
        for (EditText field : fields) box.addView(field);
        // The dialog is shown with OK and Cancelar buttons, so bind works on real dialog buttons
        // that it can relabel and use as focus targets.
        AlertDialog dialog = new AlertDialog.Builder(screen).setView(box)
                .setPositiveButton("OK", null).setNegativeButton("Cancelar", null).create();
        dialog.show();
        return dialog;
    }

    @Test public void pinDialogLabelsItsButtonAndMovesDownToIt() {
        PanelFeedbackEditText pin = new PanelFeedbackEditText(screen);
        AlertDialog single = dialog(pin);
        // Single-field mode relabels the positive button Entrar and sends down from the field to
        // it.
        PanelPinNavigation.bind(single, pin, null, false);
        Button positive = single.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Entrar", positive.getText().toString());
        pin.requestFocus();
        press(pin, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(positive.hasFocus());

        PanelFeedbackEditText first = new PanelFeedbackEditText(screen), second = new PanelFeedbackEditText(screen);
        AlertDialog changing = dialog(first, second);
        // Change mode labels the positive button Guardar; down moves from the first field to the
        // second, and Escape on the second moves focus to the negative button.
        PanelPinNavigation.bind(changing, first, second, true);
        assertEquals("Guardar", changing.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        first.requestFocus();
        press(first, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(second.hasFocus());
        press(second, KeyEvent.KEYCODE_ESCAPE);
        assertTrue(changing.getButton(DialogInterface.BUTTON_NEGATIVE).hasFocus());
    }
}
