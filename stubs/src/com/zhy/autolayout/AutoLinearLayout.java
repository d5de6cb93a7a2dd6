package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/* Stand-in for the host's auto-scaling LinearLayout (its library is served by no registry). */
public class AutoLinearLayout extends LinearLayout {
    public AutoLinearLayout(Context context, AttributeSet attrs) { super(context, attrs); }
}
