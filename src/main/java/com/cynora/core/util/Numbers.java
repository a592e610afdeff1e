/*
 * True for null as well as for 0, so callers can treat a missing count like a zero one.
 */
package com.cynora.core.util;

public class Numbers {

    public static boolean isEmpty(Integer number) {
        return number == null || number == 0;
    }
}
