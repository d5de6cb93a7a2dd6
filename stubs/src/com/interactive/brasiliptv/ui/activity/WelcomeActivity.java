package com.interactive.brasiliptv.ui.activity;

import android.app.Activity;

/* Stand-in for the host app's first screen after sign-in. */
public class WelcomeActivity extends Activity {
}
