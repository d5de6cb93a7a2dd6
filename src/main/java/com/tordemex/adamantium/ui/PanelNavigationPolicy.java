/*
 * Holds two helpers that share no state. Tap decides whether a touch counts as a tap from its
 * start point, movement and timing. canonical turns JSON values into a string that is the same for
 * equal content whatever the key order.
 */
package com.tordemex.adamantium.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PanelNavigationPolicy {
    // Un toque se cancela si se mueve más allá de slop y sólo vale si se suelta antes del límite.
    static final class Tap {
        final float x, y, slop;
        final long time;
        boolean cancelled;

        Tap(float x, float y, float slop, long time) {
            this.x = x;
            this.y = y;
            this.slop = slop;
            this.time = time;
        }

        void move(float currentX, float currentY) {
            float dx = currentX - x, dy = currentY - y;
            // Compares squared distances to avoid a square root; with slop 10, a move of (6, 8) is
            // exactly 10 and keeps the tap, while (7, 8) gives 113 > 100 and cancels it for good.
            if (dx * dx + dy * dy > slop * slop) cancelled = true;
        }

        boolean release(float currentX, float currentY, long now,
                long maxMilliseconds) {
            move(currentX, currentY);
            // The final position is checked once more, a clock earlier than the start is rejected,
            // and the limit is exclusive; with time 1000 and a limit of 300, 1299 counts and 1300
            // does not.
            return !cancelled && now >= time && now - time < maxMilliseconds;
        }
    }

    // Serializa JSON con las claves ordenadas para obtener una forma estable.
    static String canonical(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<String>();
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) keys.add(iterator.next());
            // Sorted keys make {"b":1,"a":2} and {"a":2,"b":1} both give {"a":2,"b":1,}; every
            // entry, the last included, is followed by a comma, and arrays likewise, so [1,2]
            // gives [1,2,].
            Collections.sort(keys);
            StringBuilder builder = new StringBuilder("{");
            for (String key: keys) {
                builder.append(JSONObject.quote(key)).append(':')
                        .append(canonical(object.opt(key))).append(',');
            }
            return builder.append('}').toString();
        }
        if (value instanceof JSONArray) {
            StringBuilder builder = new StringBuilder("[");
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                builder.append(canonical(array.opt(i))).append(',');
            }
            return builder.append(']').toString();
        }
        // null and JSONObject.NULL both become "null", and strings are quoted with JSON escaping.
        // Other values use String.valueOf, so 1 and 1.0 differ ("1" and "1.0").
        if (value == null || value == JSONObject.NULL) return "null";
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }

    private PanelNavigationPolicy() {}
}
