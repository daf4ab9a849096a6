// Stand-in for the EBPP platform's string helpers.
package com.valritix.ebpp;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A new list without the null and blank entries. */
    public static List<String> removeAllBlank(List<String> list) {
        List<String> result = new ArrayList<String>();
        for (String s : list) {
            if (!isBlank(s)) result.add(s);
        }
        return result;
    }

    /** True when a non-blank entry is shorter than length; a null list, null and blank entries do not count. */
    public static boolean isLessThan(List<String> list, int length) {
        if (list == null) return false;
        for (String s : removeAllBlank(list)) {
            if (s.length() < length) return true;
        }
        return false;
    }
}
