/*
 * Block check that always reports false, whatever the list holds.
 */
package com.tencent.kapu.hook;

import java.util.ArrayList;

public class BlockList {

    private static ArrayList<String> entries;

    public static boolean isBlocked() {
        return false;
    }
}
