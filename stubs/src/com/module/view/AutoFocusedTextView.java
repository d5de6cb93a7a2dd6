package com.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/* Stand-in for the host app's marquee text view. */
public class AutoFocusedTextView extends TextView {
    public AutoFocusedTextView(Context context, AttributeSet attrs) { super(context, attrs); }
}
