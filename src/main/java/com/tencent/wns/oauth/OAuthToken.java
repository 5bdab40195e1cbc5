/*
 * Token value with a creation time and a lifetime in milliseconds, which converts to and from the
 * text value#createTime#ttl.
 */
package com.tencent.wns.oauth;

import com.tencent.wns.debug.WnsLog;

public class OAuthToken implements Cloneable {

    public String value;
    public long ttl; // ms
    public long createTime;
    /**
     * Transient and derived as createTime + ttl; the expiry checks below recompute from createTime
     * instead of reading it.
     */
    public transient long expireTime;

    public OAuthToken(String token) {
        // value+#+createTime+#+ttl
        String[] narr = token.split("#");
        // Any other part count, such as a value containing #, leaves every field at its default.
        // Example: abc#1000#500 gives expireTime 1500; a non-number in a time part throws
        // NumberFormatException.
        if (narr.length == 3) {
            value = narr[0];
            createTime = Long.parseLong(narr[1]);
            ttl = Long.parseLong(narr[2]);
            expireTime = createTime + ttl;
        }
    }

    public OAuthToken(String value, long ttl) {
        this(value, ttl, System.currentTimeMillis());
    }
    public OAuthToken(String value, long ttl, long createTime) {
        this.value = value;
        this.ttl = ttl;
        this.createTime = createTime;
        this.expireTime = createTime + ttl;
    }

    public boolean isExpired() {
        WnsLog.verbose("OAuthToken", "ttl=" + ttl + ",System.currentTimeMillis()=" + System.currentTimeMillis() + ", createTime=" + createTime + ",ttl=" + ttl);
        // Expired once the elapsed time reaches ttl; with createTime 1000 and ttl 500, it is
        // expired from 1500 on.
        return ((System.currentTimeMillis() - createTime) >= ttl);
    }

    public boolean hasExpired(long skewMilisecond) {
        // Compares the elapsed time against the given span instead of ttl.
        return ((System.currentTimeMillis() - createTime) >= skewMilisecond);
    }
    
    public String toString() {
        return value + "#" + createTime + "#" + ttl;
    }
    
    public String toDigestString() {
        // Writes the value's length, or 0 for a null value, in place of the value.
        return (value == null ? "0" : value.length()) + "#" + createTime + "#" + ttl;
    }


}
