package com.tencent.hybrid.cookie;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A single cookie; every field defaults to "" rather than null.
 */
public class Cookie2 implements Serializable {
    public String key = "";
    public String value = "";
    public String path = "";
    public String domain = "";
    public String extra = "";

    public Cookie2(String key2, String value2, String path2, String domain2) {
        this(key2, value2, path2, domain2, "");
    }

    public Cookie2(String key2, String value2, String path2, String domain2, String extra2) {
        this.key = key2;
        this.value = value2;
        this.path = path2;
        this.domain = domain2;
        this.extra = extra2;
    }

    @Override
    public String toString() {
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
            if (!TextUtils.isEmpty(this.extra)) {
                sb.append(this.extra);
                // Extra that already ends with ";" only gets a space, and extra ending with "; "
                // is left as is, so there is never a doubled separator.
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
