package com.bumptech.glide;

import android.content.Context;

/* Stand-in for the host's image request manager. */
public class l {
    final Context context;

    public l(Context context) { this.context = context; }
}
