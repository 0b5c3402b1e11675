/*
 * Offers null-tolerant checks for strings, collections and references, so callers get a plain
 * boolean or size without guarding against null themselves.
 */
package de.valvidex.core.util;

import java.util.Collection;
import java.util.List;

public final class ValueChecks {

    public static boolean isBlank(CharSequence cs) {
        int length;

        // Null, empty, or all whitespace per Character.isWhitespace counts as blank: "   " is
        // blank, " a " is not.
        if (cs == null || (length = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
      return !isBlank(cs);
    }

    public static <T> boolean isNotNull(final T value){
        return !(value == null);
    }

    public static boolean isEmptyString(final String str) {
        return (str == null || str.isEmpty());
    }

    public static <T> boolean isEmptyCollection(final Collection<T> collection) {
        return (collection == null || collection.isEmpty());
    }

    public static <T> int sizeOf(final List<T> list) {
        // A null list reports size 0 instead of throwing.
        return (isEmptyCollection(list)) ? 0 : list.size();
    }
}
