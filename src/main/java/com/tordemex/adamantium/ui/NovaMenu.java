/*
 * Produces a filtered copy of a menu list and leaves the input list unchanged.
 */
package com.tordemex.adamantium.ui;

import d9.w_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NovaMenu {
    // Copies the list, leaving out w_2 entries whose d() is 8.
    public static List filter(List source) {
        ArrayList filtered = new ArrayList();
        // A null source gives an empty list rather than null, so callers can iterate the result
        // without checking.
        if (source == null) return filtered;
        Iterator rows = source.iterator();
        while (rows.hasNext()) {
            Object row = rows.next();
            // Elements of other types, including null, fall through and are kept.
            if ((row instanceof w_2) && ((w_2) row).d() == 8) continue;
            filtered.add(row);
        }
        return filtered;
    }
}
