/*
 * Sets up keyboard and D-pad focus movement for PIN entry. bind handles an AlertDialog with one or
 * two PanelFeedbackEditText fields. bindNative handles a layout with four single-character fields
 * plus confirm and cancel buttons. Both style their fields and buttons with the same
 * state-dependent background, set next-focus ids so focus cycles between fields and buttons, and
 * finish with linkButtons. Key-driven moves go through move, which hides the soft keyboard and
 * then requests focus on the target.
 */
package com.tordemex.adamantium.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tordemex.smcplayer.R;

public final class PanelPinNavigation {
    private PanelPinNavigation() {
    }

    /**
     * When changing is true, first and second form a pair of fields; otherwise second is replaced
     * by first. The method returns without touching anything unless the dialog already has both a
     * negative and a positive button. Both fields are cast to PanelFeedbackEditText without a
     * check, so they must be of that type.
     */
    public static void bind(AlertDialog dialog, EditText first, EditText second, boolean changing) {
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button save = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (cancel == null || save == null) return;
        // Explicit ids let the buttons' setNextFocus*Id calls in linkButtons refer to these
        // fields, so the two ids set here must stay distinct.
        first.setId(0x00AD1701);
        field(first, 4);
        button(cancel);
        button(save);
        save.setText(changing ? "Guardar" : "Entrar");
        if (changing) {
            second.setId(0x00AD1702);
            field(second, 4);
            PanelFeedbackEditText confirm = (PanelFeedbackEditText) first;
            PanelFeedbackEditText repeat = (PanelFeedbackEditText) second;
            confirm.navigation(cancel, second, cancel);
            repeat.navigation(first, save, cancel);
            // The first field's IME action is Next and the second's is Done, so the keyboard's
            // action key steps through the pair and then finishes.
            first.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
            second.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        } else {
            PanelFeedbackEditText pin = (PanelFeedbackEditText) first;
            pin.navigation(cancel, save, cancel);
            first.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            // Aliasing second to first makes linkButtons treat the single field as both the first
            // and last field, so both buttons move up and down to it.
            second = first;
        }
        linkButtons(save, cancel, first, second);
    }

    /**
     * settingPin picks which set of four field ids to look up. All lookups happen before any view
     * is changed. A missing or non-EditText field, or a missing confirm or cancel button, leaves
     * the layout untouched.
     */
    public static void bindNative(View root, boolean settingPin) {
        int[] ids = settingPin
                ? new int[]{R.id.mEditFirst, R.id.mEditSecond,
                R.id.mEditThird, R.id.mEditFourth}
                : new int[]{R.id.mEditPasswordFirst, R.id.mEditPasswordSecond,
                R.id.mEditPasswordThird, R.id.mEditPasswordFourth};
        EditText[] fields = new EditText[ids.length];
        for (int i = 0; i < ids.length; i++) {
            View view = root.findViewById(ids[i]);
            if (!(view instanceof EditText)) return;
            fields[i] = (EditText) view;
        }
        Button confirm = root.findViewById(R.id.mButtonConfirm);
        // If mButtonConfirm exists but is not visible, mButtonTwoConfirm is used instead. If
        // mButtonConfirm is absent, confirm stays null and the check below returns.
        if (confirm != null && confirm.getVisibility() != View.VISIBLE) {
            confirm = root.findViewById(R.id.mButtonTwoConfirm);
        }
        Button cancel = root.findViewById(R.id.mButtonCancel);
        if (confirm == null || cancel == null) return;
        Button save = confirm;
        button(save);
        button(cancel);
        for (int index = 0; index < fields.length; index++) {
            EditText field = fields[index];
            field.setFocusable(true);
            field.setFocusableInTouchMode(true);
            // Each field holds one character, unlike the dialog fields in bind, which allow four.
            field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            field.setNextFocusDownId(save.getId());
            field.setNextFocusUpId(cancel.getVisibility() == View.VISIBLE
                    ? cancel.getId() : save.getId());
            // Math.max makes the first field's left neighbour itself. Right and forward from the
            // last field go to save.
            field.setNextFocusLeftId(fields[Math.max(0, index - 1)].getId());
            field.setNextFocusRightId(index == fields.length - 1
                    ? save.getId() : fields[index + 1].getId());
            field.setNextFocusForwardId(index == fields.length - 1
                    ? save.getId() : fields[index + 1].getId());
            // Done is chosen for index 3, which is the last field because ids has four entries in
            // both branches.
            field.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | (index == 3 ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT));
            final int current = index;
            field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                    // Only Next, Done and Previous are consumed; any other action returns false
                    // and gets the default handling.
                    if (action != EditorInfo.IME_ACTION_NEXT
                            && action != EditorInfo.IME_ACTION_DONE
                            && action != EditorInfo.IME_ACTION_PREVIOUS) return false;
                    // With a null event, focus moves at once. With a key event, only a
                    // non-cancelled up moves it, and the down is still consumed. Example: Next on
                    // field 1 goes to fields[2], Next or Done on field 3 goes to save, and
                    // Previous on field 0 stays on fields[0].
                    if (event == null || (event.getAction() == KeyEvent.ACTION_UP
                            && !event.isCanceled())) {
                        move(view, action == EditorInfo.IME_ACTION_PREVIOUS
                                ? fields[Math.max(0, current - 1)]
                                : current == 3 ? save : fields[current + 1]);
                    }
                    return true;
                }
            });
            field.setOnKeyListener(new View.OnKeyListener() {
                // Key pressed without repeat; focus moves only when that same key is released.
                private int held = -1;

                // Handled keys return true on both down and up, so the framework's own focus
                // search never runs for them. Shift with Right or Tab goes to the previous field
                // instead of the next.
                @Override public boolean onKey(View view, int key, KeyEvent event) {
                    View destination;
                    if (key == KeyEvent.KEYCODE_DPAD_DOWN) {
                        destination = save;
                    } else if (key == KeyEvent.KEYCODE_DPAD_UP
                            || key == KeyEvent.KEYCODE_BACK
                            || key == KeyEvent.KEYCODE_ESCAPE) {
                        destination = cancel.getVisibility() == View.VISIBLE
                                ? cancel : save;
                    } else if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
                        destination = fields[Math.max(0, current - 1)];
                    } else if (key == KeyEvent.KEYCODE_DPAD_RIGHT
                            || key == KeyEvent.KEYCODE_TAB) {
                        destination = event.isShiftPressed()
                                ? fields[Math.max(0, current - 1)]
                                : current == 3 ? save : fields[current + 1];
                    } else return false;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getRepeatCount() == 0) held = key;
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Example: DPAD_RIGHT down with repeat count 0 sets held, and its up then
                        // moves to fields[current + 1] and resets held to -1. An up arriving
                        // without a matching down on this field moves nothing.
                        boolean released = held == key && !event.isCanceled();
                        held = -1;
                        if (released) move(view, destination);
                    }
                    return true;
                }
            });
        }
        // Both buttons go up to the fourth field and down to the first.
        linkButtons(save, cancel, fields[0], fields[fields.length - 1]);
    }

    /**
     * Both buttons go up to last and down to first. While secondary is visible, the two buttons
     * point left, right and primary's forward at each other; otherwise primary's forward wraps to
     * first. secondary's forward is set to first in either case.
     */
    private static void linkButtons(Button primary, Button secondary, EditText first, EditText last) {
        primary.setNextFocusUpId(last.getId());
        secondary.setNextFocusUpId(last.getId());
        primary.setNextFocusDownId(first.getId());
        secondary.setNextFocusDownId(first.getId());
        if (secondary.getVisibility() == View.VISIBLE) {
            primary.setNextFocusLeftId(secondary.getId());
            primary.setNextFocusRightId(secondary.getId());
            primary.setNextFocusForwardId(secondary.getId());
            secondary.setNextFocusLeftId(primary.getId());
            secondary.setNextFocusRightId(primary.getId());
        } else {
            primary.setNextFocusForwardId(first.getId());
        }
        secondary.setNextFocusForwardId(first.getId());
    }

    private static void move(View current, View destination) {
        // A null, hidden or disabled destination leaves focus where it is, and the keyboard stays
        // as it was.
        if (destination == null || !destination.isShown() || !destination.isEnabled()) return;
        InputMethodManager input = (InputMethodManager) current.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (input != null) input.hideSoftInputFromWindow(current.getWindowToken(), 0);
        destination.requestFocus();
    }

    private static void field(EditText view, int length) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        // background() builds new drawables on each call, so no two views share one drawable.
        view.setBackgroundDrawable(background());
        // Padding is 10 density-independent pixels converted to pixels and rounded; at density 2.0
        // that is 20 px on each side.
        int padding = Math.round(view.getResources().getDisplayMetrics().density * 10);
        view.setPadding(padding, padding, padding, padding);
    }

    private static void button(Button view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setTextColor(Color.WHITE);
        view.setBackgroundDrawable(background());
        // Requesting focus on touch down makes a tapped button show the focused look; returning
        // false leaves click handling unchanged.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    view.requestFocus();
                }
                return false;
            }
        });
    }

    /**
     * Focused and pressed both map to the active shape. The empty state set is added last because
     * StateListDrawable uses the first matching entry, so idle applies only when neither state is
     * set.
     */
    private static StateListDrawable background() {
        GradientDrawable active = new GradientDrawable();
        active.setColor(0xFF422633);
        active.setCornerRadius(8);
        active.setStroke(3, 0xFFFF2424);
        GradientDrawable idle = new GradientDrawable();
        idle.setColor(0xFF132B3C);
        idle.setCornerRadius(8);
        idle.setStroke(1, 0xFF4E7E99);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_focused}, active);
        selector.addState(new int[]{android.R.attr.state_pressed}, active);
        selector.addState(new int[0], idle);
        return selector;
    }
}
