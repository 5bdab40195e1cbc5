/*
 * Reports whether a non-null aim equals any non-null element via equals; a null array or aim gives
 * false.
 */
package com.tencent.util;

/**
 * 数组工具类
 */

public class ArrayUtils {

    public static <T> boolean contains(T[] sources, T aim) {
        if (sources == null || aim == null) {
            return false;
        }
        for (T item : sources) {
            if (item == null) continue;
            if (item.equals(aim)) {
                return true;
            }
        }
        return false;
    }
}
