/*
 * An EditText that handles D-pad up, D-pad down and Back/Escape itself and moves focus to the
 * views given to navigation. Focus moves on the release of a press that started in this field; all
 * other keys get the normal EditText handling.
 */
package com.tordemex.adamantium.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/* A field whose D-pad up and down and Back/Escape move focus to the given views. */
public class PanelFeedbackEditText extends EditText {
    /**
     * A target left null lets that key pass through to EditText unchanged.
     */
    private View up, down, back;
    /** Key pressed without repeat; focus moves only when that same key is released. */
    private int held = -1;

    public PanelFeedbackEditText(Context context) {
        super(context);
    }

    public PanelFeedbackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void navigation(View up, View down, View back) {
        this.up = up;
        this.down = down;
        this.back = back;
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        View destination = key == KeyEvent.KEYCODE_DPAD_UP ? up
                : key == KeyEvent.KEYCODE_DPAD_DOWN ? down
                : key == KeyEvent.KEYCODE_BACK || key == KeyEvent.KEYCODE_ESCAPE ? back : null;
        if (destination == null) return super.dispatchKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) held = key;
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // Example: if Back was pressed in another view, only its release arrives here, held is
            // -1, and focus stays put. A canceled release does nothing either.
            boolean released = held == key && !event.isCanceled();
            held = -1;
            if (released && destination.isShown() && destination.isEnabled()) destination.requestFocus();
        }
        // Both the press and the release are consumed, so these keys never reach the default Back
        // or focus search.
        return true;
    }
}
