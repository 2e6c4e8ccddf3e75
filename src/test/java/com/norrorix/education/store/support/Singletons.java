/*
 * Clears static fields by reflection, so each Robolectric test starts without instances left over
 * from an earlier application.
 */
package com.norrorix.education.store.support;

import java.lang.reflect.Field;

/** The app keeps its DAOs and helpers in static fields; each Robolectric test gets a new application. */
public final class Singletons {
    private Singletons() {
    }

    /** Sets the named static fields of each class back to null, e.g. reset(DatabaseHelper.class, "instance"). */
    public static void reset(Class<?> type, String... fields) {
        // Fields are cleared in order, and the first missing or unsettable one throws, leaving the
        // earlier ones already null. A missing name or a static final field ends in an
        // AssertionError.
        try {
            for (String name : fields) {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
