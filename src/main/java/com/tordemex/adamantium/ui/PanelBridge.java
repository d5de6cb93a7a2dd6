package com.tordemex.adamantium.ui;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/* Shared state of the panel layer and the reflection helpers that reach the host's objects. */
public final class PanelBridge {
    static volatile String base = PanelEndpoint.BASE_URL;
    static volatile Context context;
    /**
     * Panel items and overrides of native items. Replaced, never edited, when the catalog changes:
     * readers compare them by reference.
     */
    static volatile JSONArray additions = new JSONArray(), overrides = new JSONArray();
    /** Override rows by native content id; read and written under the class lock. */
    static final Map<String, JSONObject> known = new HashMap<>();
    /** Image URLs of the original package's items; read and written under the class lock. */
    static final Set<String> originalImages = new HashSet<>();
    private static WeakReference<View> touchRoot = new WeakReference<>(null);
    private static int touchX, touchY;

    private PanelBridge() {}

    /** Keeps the first application context; later calls change nothing. */
    public static synchronized void init(Context start) {
        if (context != null || start == null) return;
        Context application = start.getApplicationContext();
        context = application != null ? application : start;
        ScopedStorage.init(context);
        PanelEndpoint.init(context);
    }

    private static Field field(Object target, String name) {
        for (Class<?> type = target == null ? null : target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /** The field's value, or null for a null target or a missing field. */
    static Object get(Object target, String name) {
        Field field = field(target, name);
        try {
            return field == null ? null : field.get(target);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = field(target, name);
        if (field == null) throw new NoSuchFieldException(name);
        field.set(target, value);
    }

    static String string(Object target, String name) {
        Object value = get(target, name);
        return value == null ? "" : String.valueOf(value);
    }

    /** The first of the fields that is not empty, or "". */
    static String first(Object target, String... names) {
        for (String name : names) {
            String value = string(target, name);
            if (!value.isEmpty()) return value;
        }
        return "";
    }

    static boolean http(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** Images that the panel itself serves. */
    static boolean isPanelImage(String url) {
        return url != null && url.startsWith(base + "/");
    }

    /** The override row of a native item, or null. */
    static JSONObject findOverride(Object item) {
        synchronized (PanelBridge.class) {
            return known.get(first(item, "contentId"));
        }
    }

    static Object nativeObject(JSONObject data, String className) throws Exception {
        Class<?> gsonClass = Class.forName("com.google.gson.Gson");
        Object gson = gsonClass.newInstance();
        return gsonClass.getMethod("fromJson", String.class, Class.class).invoke(gson, data.toString(), Class.forName(className));
    }

    /** Remembers where the last touch went down and on which screen. */
    static void trackTouch(View root, int x, int y) {
        touchRoot = new WeakReference<>(root);
        touchX = x;
        touchY = y;
    }

    /** The item that a PosterView shows: the first of its RecommendList's contents. */
    static Object posterContent(View poster) {
        Object items = get(get(poster, "d"), "contentList");
        return items instanceof List && !((List) items).isEmpty() ? ((List) items).get(0) : null;
    }

    /** Plays a panel item that has a stream URL; anything else gives false so the normal click runs. */
    static boolean play(View view, Object item) {
        String id = first(item, "contentId");
        JSONObject row = id.startsWith("adm_") ? PanelAdultCatalog.item(id) : null;
        String url = row == null ? "" : PanelArtwork.url(row, "stream_url");
        if (!http(url)) return false;
        String title = row.optString("title", first(item, "name"));
        view.getContext().startActivity(PanelNativePlayer.intent(view.getContext(), id, url, title));
        return true;
    }
}
