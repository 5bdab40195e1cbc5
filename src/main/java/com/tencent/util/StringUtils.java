/*
 * Maps any string to a name made only of ASCII letters, digits, '_', '.' and '-', with one output
 * character for each input character.
 */
package com.tencent.util;

import android.text.TextUtils;

/**
 * Database names from account ids: only letters, digits, '_', '.' and '-' stay, so that the name
 * is a safe file name; encoding an encoded name changes nothing.
 */
public class StringUtils {
    private static final String GUEST = "guest";

    public static String encode(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Any other character, including non-ASCII letters and spaces, becomes '_': "12 34@x"
            // gives "12_34_x". Ids that differ only in such characters get the same name.
            boolean safe = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '.' || c == '-';
            sb.append(safe ? c : '_');
        }
        return sb.toString();
    }

    /**
     * The database name of an account; no account is the guest's.
     */
    public static String normalize(String uin) {
        // A null, empty or blank id maps to "guest". Other ids are trimmed before encoding, so "
        // 123 " and "123" share a name.
        return TextUtils.isEmpty(uin) || TextUtils.isEmpty(uin.trim()) ? encode(GUEST) : encode(uin.trim());
    }
}
