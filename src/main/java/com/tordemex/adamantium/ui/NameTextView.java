/*
 * Always displays "SMC PLAYER". The text passed to setText(CharSequence, BufferType) is discarded,
 * and only the buffer type is kept.
 */
package com.tordemex.adamantium.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NameTextView extends TextView {
    public NameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override public void setText(CharSequence text, BufferType type) {
        super.setText("SMC PLAYER", type);
    }
}
