/*
 * Keeps an inflated ImageView gone, unfocusable and disabled for its whole life. The overrides
 * below discard whatever value callers or layout code pass and re-send the fixed one to super.
 */
package com.tordemex.adamantium.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HiddenImageView extends ImageView {
    public HiddenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling super skips the overrides. Clickable is only forced false when setClickable
        // itself is called later.
        super.setVisibility(GONE); super.setFocusable(false); super.setEnabled(false);
    }
    @Override public void setVisibility(int visibility) { super.setVisibility(GONE); }
    @Override public void setFocusable(boolean focusable) { super.setFocusable(false); }
    @Override public void setFocusableInTouchMode(boolean focusable) { super.setFocusableInTouchMode(false); }
    @Override public void setEnabled(boolean enabled) { super.setEnabled(false); }
    @Override public void setClickable(boolean clickable) { super.setClickable(false); }
}
