// Part of the JCE codec stand-in (see JceStruct).
package com.qq.taf.jce;

public final class JceUtil {
    private JceUtil() {
    }

    public static boolean equals(long l, long r) {
        return l == r;
    }

    public static boolean equals(boolean l, boolean r) {
        return l == r;
    }

    public static boolean equals(double l, double r) {
        return l == r;
    }

    public static boolean equals(Object l, Object r) {
        return l == null ? r == null : l.equals(r);
    }
}
