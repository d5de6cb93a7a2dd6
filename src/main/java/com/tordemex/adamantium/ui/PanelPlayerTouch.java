/*
 * Turns a single tap on the video surface of LocalPlayActivity, launched with the
 * adamantium_native_vod extra, into toggling the mInfoBar view. touch must see each MotionEvent of
 * the activity. ACTION_DOWN inside mIvvPlayer and outside the blocking views starts a Gesture,
 * later events go to PanelTouchNavigation.movement, and ACTION_UP ends it. One gesture per
 * activity is kept in a weak map, removed on up or cancel and replaced on the next down. touch
 * returns true only after invoking U or A0 on the info bar.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.WeakHashMap;

public final class PanelPlayerTouch {
    private static final WeakHashMap<Activity, Gesture> gestures =
            new WeakHashMap<Activity, Gesture>();

    static boolean player(Activity activity) {
        Intent intent = activity.getIntent();
        return activity.getClass().getName().equals("com.download.activity.LocalPlayActivity")
                && intent != null && intent.getBooleanExtra("adamantium_native_vod", false);
    }

    private static View view(Activity activity, String name) {
        // Views are found by resource name at run time, so these names must match ids in the
        // activity's layout.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return activity.findViewById(id);
    }

    private static boolean hit(View view, MotionEvent event) {
        if (view == null || !view.isShown()) return false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Raw screen coordinates are compared with the view's on-screen box, excluding the right
        // and bottom edges. Example: for a view at (100, 50) sized 200x100, raw (299, 149) hits
        // and (300, 149) does not.
        return event.getRawX() >= location[0]
                && event.getRawY() >= location[1]
                && event.getRawX() < location[0] + view.getWidth()
                && event.getRawY() < location[1] + view.getHeight();
    }

    private static boolean occupied(Activity activity, MotionEvent event) {
        View settings = view(activity, "mPlaySettingView");
        // A shown settings view blocks taps anywhere on screen; the other listed views block only
        // touches inside their bounds.
        if (settings != null && settings.isShown()) return true;
        String[] ignored = {"mRlInfoBar", "mIvArrowDown", "mAllKeyExit", "mPauseAdView"};
        for (String name : ignored) {
            if (hit(view(activity, name), event)) return true;
        }
        return false;
    }

    public static boolean touch(Activity activity, MotionEvent event) {
        if (!player(activity)) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Any earlier gesture is dropped on down so it cannot complete later; down itself is
            // never consumed.
            gestures.remove(activity);
            View video = view(activity, "mIvvPlayer");
            if (hit(video, event) && !occupied(activity, event)) {
                gestures.put(activity, new Gesture(activity, event));
            }
            return false;
        }
        Gesture gesture = gestures.get(activity);
        if (gesture == null) return false;
        if (action == MotionEvent.ACTION_CANCEL) {
            gestures.remove(activity);
            return false;
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger sets the tap's cancelled flag before the movement is recorded.
            gesture.tap.cancelled = true;
        }
        PanelTouchNavigation.movement(gesture.tap, event, gesture.pointer);
        if (action != MotionEvent.ACTION_UP) return false;
        gestures.remove(activity);
        // The info bar is toggled only when Tap.release, given the long-press timeout, returns
        // true and the release point is not over a blocking view.
        if (!gesture.tap.release(event.getRawX(), event.getRawY(), event.getEventTime(),
                ViewConfiguration.getLongPressTimeout()) || occupied(activity, event)) {
            return false;
        }
        try {
            View info = view(activity, "mInfoBar");
            if (info == null) return false;
            // l0 is called by reflection; if it returns Boolean.TRUE, U is invoked, otherwise A0.
            // Any reflection failure is caught and the event is reported as not handled.
            Object visible = info.getClass().getMethod("l0").invoke(info);
            info.getClass()
                    .getMethod(Boolean.TRUE.equals(visible) ? "U" : "A0")
                    .invoke(info);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static final class Gesture {
        final PanelNavigationPolicy.Tap tap;
        final int pointer;

        Gesture(Activity activity, MotionEvent event) {
            tap = new PanelNavigationPolicy.Tap(
                    event.getRawX(),
                    event.getRawY(),
                    ViewConfiguration.get(activity).getScaledTouchSlop(),
                    event.getEventTime());
            // The id of the first pointer at down is kept and passed to movement on every later
            // event.
            pointer = event.getPointerId(0);
        }
    }
}
