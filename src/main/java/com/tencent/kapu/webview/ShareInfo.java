/*
 * Keeps a process-wide, thread-safe map from page URL to share fields. put ignores a null URL or a
 * null info, and a later put for the same URL replaces the earlier one. Nothing here removes
 * entries.
 */
package com.tencent.kapu.webview;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** What a web page wants shared (title, text, image, link), kept by page URL. */
public class ShareInfo {
    private static final Map<String, ShareInfo> sByPage = new ConcurrentHashMap<>();

    public final String title;
    public final String desc;
    public final String imageUrl;
    public final String shareUrl;

    public ShareInfo(String title, String desc, String imageUrl, String shareUrl) {
        this.title = title;
        this.desc = desc;
        this.imageUrl = imageUrl;
        this.shareUrl = shareUrl;
    }

    public static void put(String pageUrl, ShareInfo info) {
        if (pageUrl != null && info != null) {
            sByPage.put(pageUrl, info);
        }
    }

    /** The page's share info; null when the page set none. */
    public static ShareInfo get(String pageUrl) {
        return pageUrl == null ? null : sByPage.get(pageUrl);
    }
}
