package com.open.leanback.widget;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/* Stand-in for the host's leanback grid view. */
public class a extends RecyclerView {
    public a(Context context) { super(context); }
}
