/*
 * Keeps a reference to the login activity; its onClick has an empty body.
 */
package com.tordemex.adamantium.ui;

import android.view.View;

class PanelLoginClickListener implements View.OnClickListener {
    final PanelLoginActivity activity;
    PanelLoginClickListener(PanelLoginActivity activity) { this.activity = activity; }
    @Override public void onClick(View view) {}
}
