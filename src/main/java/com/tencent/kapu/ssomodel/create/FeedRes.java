/*
 * Describes one media resource of a feed and converts it to and from JCE tags 0 to 6, and from a
 * JSON string. FeedDisplay.fromJson calls fromJson for each res entry and drops the entry when the
 * result is null.
 */
package com.tencent.kapu.ssomodel.create;

import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.common.log.Logger;

import org.json.JSONObject;

public final class FeedRes extends JceStruct {
    public int type = 0;
    public String url = "";
    public String cover = "";
    public int duration = 0;
    public int width = 0;
    public int height = 0;
    /**
     * resFilePath and coverFilePath have no tag in writeTo or readFrom and no JSON key. They are
     * set only by callers and never travel with the struct.
     */
    public String resFilePath = "";
    public String coverFilePath = "";
    /**
     * Starts null, so writeTo omits tag 6 until a value is assigned; fromJson always assigns it.
     */
    public String thumbnail;

    public FeedRes() {
    }

    /**
     * width, height and thumbnail are not parameters and keep their defaults of 0, 0 and null.
     */
    public FeedRes(int type, String url, String cover, int duration) {
        this.type = type;
        this.url = url;
        this.cover = cover;
        this.duration = duration;
    }

    public void writeTo(JceOutputStream paramJceOutputStream) {
        paramJceOutputStream.write(this.type, 0);
        if (null != this.url) {
            paramJceOutputStream.write(this.url, 1);
        }
        if (null != this.cover) {
            paramJceOutputStream.write(this.cover, 2);
        }
        paramJceOutputStream.write(this.duration, 3);
        paramJceOutputStream.write(this.width, 4);
        paramJceOutputStream.write(this.height, 5);
        if(thumbnail != null) {
            paramJceOutputStream.write(thumbnail, 6);
        }
    }

    public void readFrom(JceInputStream paramJceInputStream) {
        this.type = paramJceInputStream.read(this.type, 0, false);
        this.url = paramJceInputStream.readString(1, false);
        this.cover = paramJceInputStream.readString(2, false);
        this.duration = paramJceInputStream.read(this.duration, 3, false);
        this.width = paramJceInputStream.read(this.width, 4, false);
        this.height = paramJceInputStream.read(this.height, 5, false);
        thumbnail = paramJceInputStream.readString(6, false);
    }

    /**
     * Returns null for empty input, for JSON that fails to parse, or when url ends up empty. That
     * last case covers a missing url key, because optString falls back to an empty string. Other
     * keys may be absent and default to 0 or an empty string.
     */
    public static FeedRes fromJson(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                FeedRes feedRes = new FeedRes();
                feedRes.type = json.optInt("type");
                feedRes.url = json.optString("url");
                feedRes.cover = json.optString("cover");
                feedRes.duration = json.optInt("duration");
                feedRes.width = json.optInt("width");
                feedRes.height = json.optInt("height");
                feedRes.thumbnail = json.optString("thumbnail");
                if (TextUtils.isEmpty(feedRes.url)) {
                    Logger.log("FeedRes", 1, "fromJson check error, json:" + jsonStr);
                    return null;
                }
                return feedRes;
            } catch (Throwable e) {
                Logger.log("FeedRes", 1, "fromJson error:" + e + " json:" + jsonStr);
            }
        }
        return null;
    }
}
