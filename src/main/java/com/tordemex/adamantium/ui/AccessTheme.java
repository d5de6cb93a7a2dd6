/*
 * Builds a full-screen form screen in code, along with the widget and drawable helpers it uses.
 * shell removes the title bar and layers a background, a tint and a scroll view. It then returns a
 * centered card, and callers add fields to it with input and buttons with action. button and field
 * return state drawables built from panel, and dp scales sizes by screen density.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

final class AccessTheme {
    /**
     * Call this before the activity sets any other content view, because requestWindowFeature is
     * only accepted before content is added. subtitle must be non-null. The returned card is
     * already in the view tree, so views added to it afterwards appear on screen.
     */
    static LinearLayout shell(Activity activity, String title, String subtitle) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The keyboard stays hidden until a field is tapped. ADJUST_RESIZE shrinks the window when
        // the keyboard opens, so the scroll view can bring the focused field into view.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Density.apply(activity.getResources(), activity);
        FrameLayout root = new FrameLayout(activity);
        // getIdentifier returns 0 when the package has no such mipmap, and that selects the solid
        // color fallback.
        int background = activity.getResources().getIdentifier("bg_home", "mipmap", activity.getPackageName());
        if (background != 0) root.setBackgroundResource(background); else root.setBackgroundColor(-16050398);
        // FrameLayout draws its children in the order they are added, so this tint sits above the
        // background and below the scrolling content.
        View shade = new View(activity);
        shade.setBackgroundColor(1694500622);
        root.addView(shade, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ScrollView scroll = new ScrollView(activity);
        // Stretches center to at least the viewport height so Gravity.CENTER can center a short
        // card vertically. Taller content still scrolls.
        scroll.setFillViewport(true);
        root.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout center = new LinearLayout(activity);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setGravity(Gravity.CENTER);
        center.setPadding(dp(activity, 22), dp(activity, 20), dp(activity, 22), dp(activity, 20));
        scroll.addView(center, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(activity, 30), dp(activity, 20), dp(activity, 30), dp(activity, 22));
        card.setBackgroundDrawable(panel(-435678949, -8744290));
        // Caps the card at 480dp while keeping 22dp free on each side. At density 2.0 on a 1000 px
        // wide screen, min(960, 1000 - 88) gives 912 px.
        int maxWidth = Math.min(dp(activity, 480), activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 44));
        center.addView(card, new LinearLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView logo = text(activity, "TORDEMEX", 17, -6705477);
        logo.setTypeface(Typeface.SERIF, Typeface.BOLD);
        card.addView(logo);
        TextView appName = text(activity, "SMC PLAYER", 30, -1443585);
        appName.setTypeface(Typeface.SERIF, Typeface.BOLD);
        appName.setShadowLayer(2.0F, 0.0F, 2.0F, Color.BLACK);
        card.addView(appName);
        View rule = new View(activity);
        rule.setBackgroundColor(-3241133);
        LinearLayout.LayoutParams ruleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 2));
        ruleParams.setMargins(dp(activity, 25), dp(activity, 8), dp(activity, 25), dp(activity, 12));
        card.addView(rule, ruleParams);
        card.addView(text(activity, title, 20, -1574657));
        if (subtitle.length() > 0) card.addView(text(activity, subtitle, 13, -5915960));
        activity.setContentView(root);
        return card;
    }

    /**
     * size is in sp, the default unit of TextView.setTextSize.
     */
    static TextView text(Activity activity, String value, int size, int color) {
        TextView label = new TextView(activity);
        label.setText(value);
        label.setTextSize(size);
        label.setTextColor(color);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, dp(activity, 5), 0, dp(activity, 5));
        return label;
    }

    /**
     * Appends a full-width 48dp button with a 12dp top gap and returns it so the caller can attach
     * a click listener. Making it focusable lets the focused state from button() show during key
     * navigation.
     */
    static Button action(Activity activity, LinearLayout parent, String value) {
        Button button = new Button(activity);
        button.setText(value);
        button.setTextSize(16.0F);
        button.setTextColor(-1573889);
        button.setBackgroundDrawable(button());
        button.setFocusable(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 48));
        params.topMargin = dp(activity, 12);
        parent.addView(button, params);
        return button;
    }

    /**
     * Adds the left-aligned caption first and the field below it, and returns only the field.
     */
    static EditText input(Activity activity, LinearLayout parent, String label) {
        TextView heading = text(activity, label, 13, -3943203);
        heading.setGravity(Gravity.LEFT);
        parent.addView(heading);
        EditText edit = new EditText(activity);
        edit.setSingleLine(true);
        edit.setTextSize(17.0F);
        edit.setTextColor(-984833);
        edit.setHintTextColor(-8547938);
        edit.setPadding(dp(activity, 14), 0, dp(activity, 14), 0);
        edit.setBackgroundDrawable(field());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 47));
        params.bottomMargin = dp(activity, 8);
        parent.addView(edit, params);
        return edit;
    }

    /**
     * A StateListDrawable uses the first entry whose states match. Pressed therefore wins over
     * focused, and the empty default must come last or it would match every state. Radius and
     * stroke here are raw pixels, not dp.
     */
    static StateListDrawable button() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, panel(-13278863, -56284));
        states.addState(new int[]{android.R.attr.state_focused}, panel(-13741213, -56284));
        GradientDrawable normal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-13416622, -15720147});
        normal.setCornerRadius(8.0F);
        normal.setStroke(2, -7365211);
        states.addState(new int[0], normal);
        return states;
    }

    static StateListDrawable field() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_focused}, panel(-267311822, -56284));
        states.addState(new int[0], panel(-385412837, -10259325));
        return states;
    }

    static GradientDrawable panel(int fill, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(12.0F);
        drawable.setStroke(2, stroke);
        return drawable;
    }

    /**
     * Rounds to the nearest pixel, so 22dp at density 1.5 gives 33 px.
     */
    static int dp(Activity activity, float value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
