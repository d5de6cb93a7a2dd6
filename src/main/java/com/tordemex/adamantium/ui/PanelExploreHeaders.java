/*
 * Rebuilds the header rows of the explorar section. Each source item with a header layout has its
 * slots re-resolved into edited ContentList objects, and any empty slot is filled from a pool of
 * allowed content gathered from all rows. Results are cached per presenter until the source list,
 * PanelBridge.additions or PanelBridge.overrides change, or a cached child stops being allowed.
 * Each rebuilt slot also records its unused pool items as backups, which alternatives() hands out
 * later by recommendation identity.
 */
package com.tordemex.adamantium.ui;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/* Rebuilds explore header rows from allowed content, filling empty slots from a shared pool. */
public final class PanelExploreHeaders {
    /**
     * Weak keys let a presenter's cached output be collected along with the presenter.
     */
    private static final Map<Object, Cache> caches = new WeakHashMap<>();
    /**
     * Shared by all presenters; after each rebuild, entries whose recommendation was collected are
     * dropped, then the oldest entries are removed until at most 256 remain.
     */
    private static final List<Header> alternatives = new ArrayList<>();

    private static final class Cache {
        ArrayList source, output;
        JSONArray additions, overrides;
    }

    private static final class Header {
        /**
         * Held weakly so this list does not keep rows alive; lookups compare it by identity.
         */
        WeakReference<Object> recommendation;
        List<Object> backups;
        Header(Object recommendation, List<Object> backups) {
            this.recommendation = new WeakReference<>(recommendation);
            this.backups = backups;
        }
    }

    static List list(Object object, String field) {
        Object value = PanelBridge.get(object, field);
        return value instanceof List ? (List) value : Collections.emptyList();
    }

    static int layout(Object item) {
        Object value = PanelBridge.get(item, "b");
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * Layouts 1, 2 and 3 give 4, 5 and 6 slots; any other value, including the 0 that layout()
     * returns for a missing number, marks a non-header item.
     */
    static int slots(int layout) {
        return layout >= 1 && layout <= 3 ? layout + 3 : 0;
    }

    /**
     * Duplicate-detection key; type 1 with contentId 42 gives "1:42".
     */
    static String key(Object item) {
        return PanelBridge.string(item, "type") + ':' + PanelBridge.string(item, "contentId");
    }

    /**
     * File types are scanned in this priority order, so banners come before posters and icons. The
     * LinkedHashMap keeps each URL at its first position and ignores repeats, and the four direct
     * URL fields come after all poster entries.
     */
    static List<String> images(Object item) {
        Map<String, String> urls = new LinkedHashMap<>();
        String[] types = {"banner", "special_topic_banner", "background", "stage", "topic", "special_topic", "poster", "icon", "1", "2"};
        for (String type : types) {
            for (Object resource : list(item, "posterList")) {
                if (type.equalsIgnoreCase(PanelBridge.string(resource, "fileType").trim())) {
                    String url = PanelBridge.string(resource, "fileUrl").trim();
                    if (!url.isEmpty()) urls.put(url, url);
                }
            }
        }
        for (String field : new String[]{"posterUrl", "showPosterUrl", "mIconPosterUrl", "showIconUrl"}) {
            String url = PanelBridge.string(item, field).trim();
            if (!url.isEmpty()) urls.put(url, url);
        }
        return new ArrayList<>(urls.values());
    }

    /**
     * Rejects null, adult, removed items, a missing contentId or any channelCode. adm_ ids then go
     * straight to the header policy; other items are rejected for a live, channel or tv program
     * type, and AssetList instances are accepted without the policy check.
     */
    static boolean allowed(Object item) {
        if (item == null || PanelAdultCatalog.adultObject(item) || PanelCatalogSync.removed(item)) return false;
        String id = PanelBridge.string(item, "contentId");
        if (id.isEmpty() || !PanelBridge.string(item, "channelCode").isEmpty()) return false;
        if (id.startsWith("adm_")) return PanelHeaderPolicy.visible(item, "explorar");
        String programType = PanelCatalog.normalized(PanelBridge.string(item, "programType"));
        if ("live".equals(programType) || "channel".equals(programType) || "tv".equals(programType)) return false;
        if ("com.request.result.AssetList".equals(item.getClass().getName())) return true;
        return PanelHeaderPolicy.visible(item, "explorar");
    }

    /**
     * Serializes with Gson loaded by class name, then reparses the text into an org.json object so
     * it can be edited.
     */
    static JSONObject json(Object item) throws Exception {
        Class<?> gsonClass = Class.forName("com.google.gson.Gson");
        Object gson = gsonClass.newInstance();
        String text = (String) gsonClass.getMethod("toJson", Object.class).invoke(gson, item);
        return new JSONObject(text);
    }

    /**
     * Returns null for a disallowed item or one with no image URL.
     */
    static Object content(Object item) throws Exception {
        if (!allowed(item)) return null;
        List<String> urls = images(item);
        if (urls.isEmpty()) return null;
        JSONObject data = json(item);
        if ("com.request.result.AssetList".equals(item.getClass().getName())) data.put("type", "1");
        if (data.optString("name").isEmpty()) data.put("name", PanelBridge.first(item, "name", "mShowName", "alias"));
        JSONArray original = data.optJSONArray("posterList");
        JSONArray posters = original != null ? original : new JSONArray();

        JSONArray ordered = new JSONArray();
        // The first image becomes a single synthetic banner, sized 1280*720, at position 0. A
        // banner entry with the same URL is dropped, and other banner entries are copied and
        // relabelled background, so exactly one banner remains.
        ordered.put(new JSONObject().put("fileType", "banner").put("fileUrl", urls.get(0)).put("name", data.optString("name")).put("size", "1280*720"));
        for (int i = 0; i < posters.length(); i++) {
            JSONObject poster = posters.optJSONObject(i);
            if (poster == null) continue;
            if ("banner".equalsIgnoreCase(poster.optString("fileType").trim())) {
                if (!urls.get(0).equals(poster.optString("fileUrl").trim())) {
                    ordered.put(new JSONObject(poster.toString()).put("fileType", "background"));
                }
            } else {
                ordered.put(poster);
            }
        }
        data.put("posterList", ordered);
        // The edited JSON is handed to PanelBridge.nativeObject with the ContentList class name.
        return PanelBridge.nativeObject(data, "com.request.result.ContentList");
    }

    static void add(Map<String, Object> target, Object item) throws Exception {
        if (!allowed(item)) return;
        Object result = content(item);
        // The first item for a key wins; later duplicates are ignored.
        if (result != null && !target.containsKey(key(result))) target.put(key(result), result);
    }

    /**
     * Header-row children are added before children from non-header items, so they come first in
     * the pool, which matters because choose() takes the earliest unused entry.
     */
    static List<Object> pool(List source) throws Exception {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Object item : source) {
            if (slots(layout(item)) == 0) continue;
            for (Object row : list(item, "c")) {
                for (Object child : list(row, "contentList")) add(result, child);
            }
        }
        for (Object item : source) {
            if (slots(layout(item)) != 0) continue;
            for (Object child : list(item, "e")) add(result, child);
        }
        return new ArrayList<>(result.values());
    }

    /**
     * Prefers the first unused pool item. Once every key is used it cycles by used.size(): a pool
     * of 3 with 7 used keys returns index 1. It returns null only for an empty pool.
     */
    static Object choose(List<Object> pool, Set<String> used) {
        for (Object candidate : pool) {
            if (!used.contains(key(candidate))) return candidate;
        }
        return pool.isEmpty() ? null : pool.get(used.size() % pool.size());
    }

    /**
     * Cached output is reused only while every header child is still allowed, so content that is
     * newly removed or newly restricted forces a rebuild.
     */
    static boolean valid(ArrayList output) {
        for (Object item : output) {
            int slots = slots(layout(item));
            if (slots == 0) continue;
            for (Object row : list(item, "c")) {
                for (Object child : list(row, "contentList")) {
                    if (!allowed(child)) return false;
                }
            }
        }
        return true;
    }

    /**
     * Synchronized because caches and alternatives are shared static state. Presenters outside
     * explorar get source back unchanged.
     */
    public static synchronized ArrayList repair(Object presenter, ArrayList source) {
        if (source == null || !"explorar".equals(PanelCatalog.sectionFor(PanelBridge.string(presenter, "c")))) return source;
        Cache cache = caches.get(presenter);
        // A cache hit needs the same list instance and the same additions and overrides objects,
        // compared by identity rather than content.
        if (cache != null && cache.source == source && cache.additions == PanelBridge.additions && cache.overrides == PanelBridge.overrides && valid(cache.output)) return cache.output;
        try {
            List<Object> pool = pool(source);
            // With nothing to fill empty slots, the source is returned as is.
            if (pool.isEmpty()) return source;
            boolean containsHeaders = false;
            for (Object item : source) if (slots(layout(item)) > 0) containsHeaders = true;
            // When source holds no header items, the header rows come from the presenter's e list,
            // and the whole source is appended after them at the end.
            List base = containsHeaders ? source : list(presenter, "e");

            // Seeding with the keys already shown keeps fallbacks from repeating content that
            // occupies another slot.
            Set<String> used = new HashSet<>();
            for (Object item : source) {
                if (slots(layout(item)) == 0) continue;
                for (Object row : list(item, "c")) {
                    for (Object child : list(row, "contentList")) if (allowed(child)) used.add(key(child));
                }
            }
            ArrayList output = new ArrayList();
            for (Object sourceItem : base) {
                int slots = slots(layout(sourceItem));
                if (slots == 0) {
                    if (containsHeaders) output.add(sourceItem);
                    continue;
                }
                List oldRows = list(sourceItem, "c");
                ArrayList rows = new ArrayList();
                // Every layout slot gets a row even when the old item had fewer rows; missing rows
                // start with a null oldRow.
                for (int row = 0; row < slots; row++) {
                    Object oldRow = row < oldRows.size() ? oldRows.get(row) : null;
                    ArrayList items = new ArrayList();
                    for (Object child : list(oldRow, "contentList")) {
                        Object resolved = content(child);
                        if (resolved != null) items.add(resolved);
                    }
                    // A slot whose children were all rejected or missing receives one pool item,
                    // which is then marked as used.
                    if (items.isEmpty()) {
                        Object fallback = choose(pool, used);
                        if (fallback != null) {
                            items.add(fallback);
                            used.add(key(fallback));
                        }
                    }
                    Object recommendation = PanelCatalog.recommendation(oldRow, items);
                    // Backups are every pool item whose key differs from all items chosen for this
                    // slot.
                    ArrayList<Object> backups = new ArrayList<>();
                    for (Object candidate : pool) {
                        boolean active = false;
                        for (Object chosen : items) if (key(chosen).equals(key(candidate))) active = true;
                        if (!active) backups.add(candidate);
                    }
                    alternatives.add(new Header(recommendation, backups));
                    rows.add(recommendation);
                }
                output.add(PanelCatalog.row(layout(sourceItem), rows, null, null));
            }
            if (!containsHeaders) output.addAll(source);
            Cache next = new Cache();
            next.source = source; next.output = output; next.additions = PanelBridge.additions; next.overrides = PanelBridge.overrides;
            caches.put(presenter, next);
            // Pruning walks backwards so removals do not shift entries that are still to be
            // checked.
            for (int i = alternatives.size() - 1; i >= 0; i--) {
                if (alternatives.get(i).recommendation.get() == null) alternatives.remove(i);
            }
            while (alternatives.size() > 256) alternatives.remove(0);
            return output;
        } catch (Exception ignored) {
            return source;
        }
    }

    /**
     * Returns a copy, so callers cannot alter the stored backups; null means the recommendation
     * has no entry, either never recorded or already pruned.
     */
    static synchronized List<Object> alternatives(Object recommendation) {
        for (Header header : alternatives) {
            if (header.recommendation.get() == recommendation) return new ArrayList<>(header.backups);
        }
        return null;
    }
}
