/*
 * Holds one cookie as public serializable string fields and renders it as a single cookie string.
 */
package com.tencent.hybrid.cookie;

import android.text.TextUtils;

import java.io.Serializable;

public class Cookie2 implements Serializable {
    public String key = "";
    public String value = "";
    public String path = "";
    public String domain = "";
    public String extra = "";

    public Cookie2(String key, String value, String path, String domain) {
        // The four-argument form stores an empty extra, which toString then leaves out.
        this(key, value, path, domain, "");
    }

    public Cookie2(String key, String value, String path, String domain, String extra) {
        this.key = key;
        this.value = value;
        this.path = path;
        this.domain = domain;
        this.extra = extra;
    }

    @Override
    public String toString() {
        // A null or empty key yields an empty string; otherwise a missing value prints blank and a
        // missing path or domain prints "/".
        if (!TextUtils.isEmpty(this.key)) {
            StringBuilder sb = new StringBuilder("");
            sb.append(this.key);
            sb.append("=");
            sb.append(TextUtils.isEmpty(this.value) ? "" : this.value);
            sb.append("; PATH=");
            sb.append(TextUtils.isEmpty(this.path) ? "/" : this.path);
            sb.append("; DOMAIN=");
            sb.append(TextUtils.isEmpty(this.domain) ? "/" : this.domain);
            sb.append("; ");
            // Extra text gets "; " after it unless it already ends with ";" (then only a space is
            // added), e.g. key a, value b, extra secure gives "a=b; PATH=/; DOMAIN=/; secure; ".
            if (!TextUtils.isEmpty(this.extra)) {
                sb.append(this.extra);
                if (sb.toString().endsWith(";")) {
                    sb.append(" ");
                } else if (!sb.toString().endsWith("; ")) {
                    sb.append("; ");
                }
            }
            return sb.toString();
        }
        return "";
    }
}
