/*
 * Holds a fixed list of official account uids, checked by exact string match; null gives false.
 */
package com.tencent.kapu.official;

import java.util.Arrays;
import java.util.List;

public class OfficialAccounts {
    private static final List<String> OFFICIAL_UIDS = Arrays.asList("907710162823", "407720167833");

    public static boolean isOfficial(String uid) {
        return OFFICIAL_UIDS.contains(uid);
    }
}
