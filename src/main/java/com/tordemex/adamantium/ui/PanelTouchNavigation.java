/*
 * touch keeps one gesture per activity to decide whether a touch on a poster should start playback
 * directly. On ACTION_DOWN it records the poster under the finger and its content id, then feeds
 * later moves into a PanelNavigationPolicy.Tap. On ACTION_UP it plays only if the tap was never
 * cancelled, the same poster is still under the finger and its content id is unchanged.
 * suppressClick reads this per-activity state to hold back clicks after a cancelled gesture, key
 * discards it on any key press, and player activities are routed to PanelPlayerTouch instead.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.WeakHashMap;

public final class PanelTouchNavigation {
    /**
     * Weak keys let an activity's gesture go with the activity; each ACTION_DOWN replaces the
     * previous gesture for that activity.
     */
    private static final WeakHashMap<Activity, Gesture> gestures = new WeakHashMap<Activity, Gesture>();

    /**
     * Resolves a static method by reflection and calls it with the grid and fixed arguments; a
     * missing class or method, or a grid of the wrong type, surfaces as an exception to the
     * caller.
     */
    public static void configureCatalog(View grid) throws Exception {
        Class<?> owner = Class.forName("xa.b0");
        Method configure = owner.getMethod(
            "k",
            Class.forName("com.open.leanback.widget.a"), boolean.class, boolean.class,
            Class.forName("me.l"));
        configure.invoke(null, grid, true, false, null);
    }

    public static void key(Activity activity, KeyEvent event) {
        // Any key press drops the gesture, so suppressClick then returns false and later moves or
        // ups are ignored until the next down.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            gestures.remove(activity);
        }
    }

    public static boolean suppressClick(View view) {
        Activity activity = view == null ? null : PanelHomePolish.activity(view.getContext());
        Gesture gesture = gestures.get(activity);
        // Suppresses only after a cancelled tap, while the finger is still down or for 750 ms of
        // uptime after it lifted. For example, ended at 10000 suppresses a click at 10500 but not
        // one at 10800.
        return gesture != null && gesture.tap.cancelled
            && (!gesture.released || SystemClock.uptimeMillis() - gesture.ended < 750L);
    }

    public static boolean touch(Activity activity, MotionEvent event) {
        if (activity == null || event == null) return false;
        // Player activities skip this tracking entirely, so no gesture is stored for them.
        if (PanelPlayerTouch.player(activity)) return PanelPlayerTouch.touch(activity, event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            View root = activity.getWindow().getDecorView();
            PanelBridge.trackTouch(root, (int) event.getRawX(), (int) event.getRawY());
            Gesture gesture = new Gesture(activity, event,
                poster(root, event.getRawX(), event.getRawY()));
            // The |= keeps a cancellation already set in the Gesture constructor. It also cancels
            // when any ancestor of the deepest view under the finger is mid-scroll.
            gesture.tap.cancelled |= scrolling(deepest(root, event.getRawX(), event.getRawY()));
            gestures.put(activity, gesture);
            // A down is never reported as handled; it only records state.
            return false;
        }
        Gesture gesture = gestures.get(activity);
        // Events with no recorded down, for example after key cleared it, are ignored.
        if (gesture == null) return false;
        // Both a second finger and a cancel cancel the tap, but only a cancel marks the gesture as
        // ended. After a second finger, suppression therefore lasts until the final up plus 750
        // ms.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_DOWN) {
            gesture.tap.cancelled = true;
            if (action == MotionEvent.ACTION_CANCEL) {
                gesture.released = true;
                gesture.ended = event.getEventTime();
            }
            return false;
        }
        // The up event goes through movement too, so its final position is checked against the
        // slop.
        movement(gesture.tap, event, gesture.pointer);
        if (action != MotionEvent.ACTION_UP) return false;
        gesture.released = true;
        gesture.ended = event.getEventTime();
        View target = gesture.target.get();
        // When Tap.release rejects the tap, given the long-press timeout, the gesture is cancelled
        // so the following click is suppressed.
        if (!gesture.tap.release(event.getRawX(), event.getRawY(), event.getEventTime(),
                ViewConfiguration.getLongPressTimeout())) {
            gesture.tap.cancelled = true;
            return false;
        }
        if (target == null) return false;
        // Hit-tests again at the release point, and the poster found must be the very view
        // captured at down.
        View current = poster(activity.getWindow().getDecorView(), event.getRawX(), event.getRawY());
        if (current != target) {
            gesture.tap.cancelled = true;
            return false;
        }
        Object content = PanelBridge.posterContent(target);
        // The content id captured at down must equal the current one, so a poster view rebound to
        // other content meanwhile does not play.
        if (!gesture.contentId.equals(PanelBridge.first(content, "contentId"))) {
            gesture.tap.cancelled = true;
            return false;
        }
        // Reports handled only when there is content and PanelBridge.play succeeds.
        return content != null && PanelBridge.play(target, content);
    }

    static void movement(PanelNavigationPolicy.Tap tap, MotionEvent event, int pointer) {
        // Any extra pointer, or a pointer id different from the one captured at down, cancels the
        // tap.
        if (event.getPointerCount() != 1 || event.getPointerId(0) != pointer) {
            tap.cancelled = true;
            return;
        }
        // Historical coordinates are view-relative, so each is shifted by the current
        // raw-minus-local offset; for example raw 500 and local 100 give 400, so historical 90
        // becomes 490.
        float xOffset = event.getRawX() - event.getX();
        float yOffset = event.getRawY() - event.getY();
        for (int index = 0; index < event.getHistorySize(); index++) {
            tap.move(event.getHistoricalX(index) + xOffset, event.getHistoricalY(index) + yOffset);
        }
        tap.move(event.getRawX(), event.getRawY());
    }

    /**
     * Walks from the view up through its ancestors and reflectively calls a public getScrollState;
     * any non-zero numeric state counts as scrolling, views without that method are skipped, and
     * null input returns false.
     */
    static boolean scrolling(View view) {
        View current = view;
        while (current != null) {
            try {
                Object state = current.getClass().getMethod("getScrollState").invoke(current);
                if (state instanceof Number && ((Number) state).intValue() != 0) return true;
            } catch (Exception ignored) { }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    /**
     * A hit test in screen coordinates with a half-open box, x in [left, left + width). Children
     * are searched from last to first, so the topmost drawn child wins. Only the exact PosterView
     * class name matches, and hidden or gone subtrees are skipped.
     */
    private static View poster(View view, float x, float y) {
        if (view.getVisibility() != View.VISIBLE) return null;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (x < location[0] || y < location[1]
            || x >= location[0] + view.getWidth()
            || y >= location[1] + view.getHeight()) {
            return null;
        }
        if (view.getClass().getName().equals("com.vod.view.PosterView")) return view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int index = group.getChildCount() - 1; index >= 0; index--) {
            View result = poster(group.getChildAt(index), x, y);
            if (result != null) return result;
        }
        return null;
    }

    /**
     * Uses the same hit test as poster but returns the deepest visible view that contains the
     * point, falling back to the group itself when no child does.
     */
    private static View deepest(View view, float x, float y) {
        if (view.getVisibility() != View.VISIBLE) return null;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (x < location[0] || y < location[1]
            || x >= location[0] + view.getWidth()
            || y >= location[1] + view.getHeight()) {
            return null;
        }
        if (!(view instanceof ViewGroup)) return view;
        ViewGroup group = (ViewGroup) view;
        for (int index = group.getChildCount() - 1; index >= 0; index--) {
            View result = deepest(group.getChildAt(index), x, y);
            if (result != null) return result;
        }
        return view;
    }

    private static final class Gesture {
        final PanelNavigationPolicy.Tap tap;
        final WeakReference<View> target;
        final String contentId;
        /**
         * Pointer id of the first pointer at down; movement cancels the tap on any other id.
         */
        final int pointer;
        boolean released;
        long ended;

        Gesture(Activity activity, MotionEvent event, View view) {
            tap = new PanelNavigationPolicy.Tap(event.getRawX(), event.getRawY(),
                ViewConfiguration.get(activity).getScaledTouchSlop(), event.getEventTime());
            target = new WeakReference<View>(view);
            pointer = event.getPointerId(0);
            // Uses an empty id when no poster was hit; touch then returns earlier on the null
            // target, before comparing ids.
            contentId = view == null
                ? "" : PanelBridge.first(PanelBridge.posterContent(view), "contentId");
            // scrolling(null) returns false, so a down away from any poster starts uncancelled.
            tap.cancelled = scrolling(view);
        }
    }
}
