/*
 * Drives the poster image of an explore header view through a list of attempts: up to four images
 * of the shown item, then those of up to three allowed backups from PanelExploreHeaders. next()
 * starts one request at a time. When the request listener's callback named a fires, it posts a
 * further call to next(). A per-load generation counter and the active map let only the newest
 * load for a view keep advancing. Switching to a backup item rewrites the recommendation's content
 * list and rebinds the view under a thread-local flag, so the rebind does not clear or restart the
 * running load.
 */
package com.tordemex.adamantium.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/* Loads explore header images one at a time, falling back through alternative URLs and items. */
public final class PanelExploreImages {
    /**
     * Caps started requests per load at 12, even when attempts remain.
     */
    private static final int MAX_REQUESTS = 12;
    private static final Map<View, Load> active = new WeakHashMap<>();
    /**
     * Set only while next() rebinds a view, so clear() and bind() reached from that rebind leave
     * the running load alone.
     */
    private static final ThreadLocal<Boolean> rebinding = new ThreadLocal<>();

    static final class Load {
        WeakReference<View> view;
        WeakReference<ImageView> image;
        Object recommendation;
        Object current;
        List<Attempt> attempts = new ArrayList<>();
        Drawable placeholder;
        /**
         * next indexes attempts, requests counts started requests, and generation tags the newest
         * listener.
         */
        int next, requests, generation;
    }

    static final class Attempt {
        final Object item;
        final String url;
        final boolean encrypted;
        Attempt(Object item, String url, boolean encrypted) { this.item = item; this.url = url; this.encrypted = encrypted; }
    }

    static List<Attempt> attempts(Object item) {
        ArrayList<Attempt> result = new ArrayList<>();
        int image = 0;
        for (String url : PanelExploreHeaders.images(item)) {
            if (image++ >= 4) break;
            // Adult items (type 5 or an adm_ id) and panel-hosted URLs get only an unencrypted
            // attempt. Other URLs get an encrypted attempt plus, when PanelBridge.http accepts
            // them, an unencrypted retry, so one item yields at most eight attempts.
            boolean adult = "5".equals(PanelBridge.string(item, "type")) || PanelBridge.string(item, "contentId").startsWith("adm_");
            boolean encrypted = !adult && !PanelBridge.isPanelImage(url);
            result.add(new Attempt(item, url, encrypted));
            if (encrypted && PanelBridge.http(url)) result.add(new Attempt(item, url, false));
        }
        return result;
    }

    public static void clear(View view) {
        if (!Boolean.TRUE.equals(rebinding.get())) active.remove(view);
    }

    public static void bind(View view) {
        if (Boolean.TRUE.equals(rebinding.get())) return;
        try {
            Object recommendation = PanelBridge.get(view, "d");
            List<Object> backups = PanelExploreHeaders.alternatives(recommendation);
            List items = PanelExploreHeaders.list(recommendation, "contentList");
            // Handles only views whose recommendation has stored backups and exactly one content
            // item.
            if (backups == null || items.size() != 1) return;
            View imageView = view.findViewById(Class.forName("com.vod.R$id").getField("mImgPoster").getInt(null));
            if (!(imageView instanceof ImageView)) return;

            Load load = new Load();
            load.view = new WeakReference<>(view);
            load.image = new WeakReference<>((ImageView) imageView);
            load.recommendation = recommendation;
            load.current = items.get(0);
            // The drawable already shown is passed to every request through d0 and k.
            load.placeholder = ((ImageView) imageView).getDrawable();
            load.attempts.addAll(attempts(load.current));
            int used = 0;
            for (Object backup : backups) {
                if (!PanelExploreHeaders.allowed(backup)) continue;
                load.attempts.addAll(attempts(backup));
                if (++used >= 3) break;
            }
            // Registering replaces any earlier load for this view, which makes current() false for
            // the older load.
            active.put(view, load);
            next(load);
        } catch (Exception ignored) {
        }
    }

    /**
     * A load stays live only while its view exists, the view's registered load is this one, and
     * the view still holds the same recommendation.
     */
    static boolean current(Load load) {
        View view = load.view.get();
        return view != null && active.get(view) == load && PanelBridge.get(view, "d") == load.recommendation;
    }

    static boolean next(Load load) {
        if (!current(load)) return false;
        View view = load.view.get();
        ImageView target = load.image.get();
        if (target == null) return false;

        while (load.next < load.attempts.size() && load.requests < MAX_REQUESTS) {
            Attempt attempt = load.attempts.get(load.next++);
            // Attempts whose item is no longer allowed are skipped without counting as a request.
            if (!PanelExploreHeaders.allowed(attempt.item)) continue;
            try {
                // Moving to another item writes a one-element list into the recommendation and
                // calls setRcmbData with the flag set; finally removes the flag even if the call
                // throws.
                if (load.current != attempt.item) {
                    load.current = attempt.item;
                    PanelBridge.set(load.recommendation, "contentList", new ArrayList<>(Collections.singletonList(attempt.item)));
                    rebinding.set(Boolean.TRUE);
                    try {
                        view.getClass().getMethod("setRcmbData", Class.forName("com.request.result.RecommendList")).invoke(view, load.recommendation);
                    } finally {
                        rebinding.remove();
                    }
                }

                Class<?> requestManagerClass = Class.forName("com.bumptech.glide.l");
                Object manager = Class.forName("com.bumptech.glide.c").getMethod("u", Context.class).invoke(null, view.getContext().getApplicationContext());
                Object request = Class.forName("xa.b0").getMethod("g", requestManagerClass, String.class, boolean.class).invoke(null, manager, attempt.url, attempt.encrypted);
                if (load.placeholder != null) {
                    request = request.getClass().getMethod("d0", Drawable.class).invoke(request, load.placeholder);
                    request = request.getClass().getMethod("k", Drawable.class).invoke(request, load.placeholder);
                }
                // Each started request increments generation, so a late callback from an earlier
                // request sees a mismatch and does nothing.
                final int generation = ++load.generation;
                Class<?> listenerType = Class.forName("a2.g");
                Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class[]{listenerType}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] arguments) {
                        // Object methods are answered by identity so the proxy behaves in hashing
                        // and equality checks.
                        if (method.getDeclaringClass() == Object.class) {
                            if ("hashCode".equals(method.getName())) return System.identityHashCode(proxy);
                            if ("equals".equals(method.getName())) return proxy == arguments[0];
                            return "ExploreImageListener";
                        }
                        // Returns false when the method is not a, the load is stale, or attempts
                        // or the request cap are exhausted. Otherwise it schedules next() through
                        // View.post and returns whether posting succeeded.
                        if (!"a".equals(method.getName()) || !current(load) || load.generation != generation || load.next >= load.attempts.size() || load.requests >= MAX_REQUESTS) return false;
                        View activeView = load.view.get();
                        return activeView != null && activeView.post(new Runnable() { @Override public void run() { if (current(load) && load.generation == generation) next(load); } });
                    }
                });
                request = request.getClass().getMethod("t0", listenerType).invoke(request, listener);
                load.requests++;
                request.getClass().getMethod("E0", ImageView.class).invoke(request, target);
                return true;
            } catch (Exception ignored) {
                // A reflection failure clears the flag and moves on to the next attempt in the
                // same loop.
                rebinding.remove();
            }
        }
        return false;
    }
}
