/*
 * Calls methods and finds views of the host player by name, for members that cannot be referenced
 * directly.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Method;

/* Reaches the host player's methods and views by name. */
final class PanelNativeUi {
    private PanelNativeUi() {}

    static Object call(Object target, String name) throws Exception {
        return call(target, name, new Class[0]);
    }

    /** Finds the method up the class chain, non-public ones too. */
    static Object call(Object target, String name, Class[] types, Object... arguments) throws Exception {
        // Walks from the runtime class up to Object and uses the first declared method whose
        // parameter types match exactly; a null target throws.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method.invoke(target, arguments);
            } catch (NoSuchMethodException ignored) {
            }
        }
        // Thrown only when no class in the chain declares the method; an exception from the method
        // itself comes out wrapped by invoke.
        throw new NoSuchMethodException(name);
    }

    static View view(Activity activity, String idName) {
        // getIdentifier gives 0 for an unknown name, which becomes null rather than a failed
        // lookup.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }
}
