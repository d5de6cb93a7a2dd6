package com.bumptech.glide;

import android.content.Context;

/* Stand-in for the host's image loader entry point. */
public final class c {
    public static l u(Context context) { return new l(context); }
}
