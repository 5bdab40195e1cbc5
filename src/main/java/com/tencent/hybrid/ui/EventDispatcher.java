/*
 * Sends a JSON event from one page to the other registered pages that are alive. register stores
 * each WebView under its web id through a WeakReference, so registering does not keep a page
 * alive, and a page with the same id replaces the earlier one. dispatch skips the sender's own id,
 * pages already collected, pages whose real context is not an Activity or whose Activity is
 * finishing, and pages with no URL. When a host list is given, it also skips pages whose host is
 * not on that list. Every remaining page gets sendJsonEvent with the data and config.
 */
package com.tencent.hybrid.ui;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import com.tencent.hybrid.HybridFacade;
import com.tencent.hybrid.webview.EventReporter;
import com.tencent.hybrid.webview.HybridWebView;

import org.json.JSONObject;

public class EventDispatcher {
    /**
     * A concurrent map lets dispatch iterate while pages are registered or removed.
     */
    private ConcurrentHashMap<String, WeakReference<HybridWebView>> pages = new ConcurrentHashMap<String, WeakReference<HybridWebView>>();

    public void register(HybridWebView page) {
        if (page != null) {
            // ConcurrentHashMap rejects null keys, so a null web id makes put throw
            // NullPointerException.
            pages.put(page.getWebId(), new WeakReference<>(page));
        }
    }

    public void unregister(HybridWebView page) {
        if (page != null) {
            // remove also throws NullPointerException for a null web id.
            pages.remove(page.getWebId());
        }
    }

    public void dispatch(String id, String eventName, JSONObject data, JSONObject config, List<String> eventHosts) {
        EventReporter logger = HybridFacade.getLogger();
        logger.reportWarning("EventDispatcher", "dispatchEvent, id=" + id + " , event=" + eventName);
        if (pages != null && pages.size() > 0) {
            logger.reportWarning("EventDispatcher", "dispatchEvent, dispatcher count=" + pages.size());
            for (WeakReference<HybridWebView> ref : pages.values()) {
                // Entries whose page was collected stay in the map; they are only logged.
                if (ref != null && ref.get() != null) {
                    HybridWebView page = ref.get();
                    // TextUtils.equals treats two nulls as equal, so a null sender id skips pages
                    // whose id is null as well.
                    if (TextUtils.equals(id, page.getWebId())) {
                        logger.reportDebug("EventDispatcher", "avoid dispatch self event");
                        continue;
                    }
                    Activity activity = null;
                    if (page.getRealContext() instanceof Activity) {
                        activity = (Activity) page.getRealContext();
                    }

                    if (activity == null || activity.isFinishing()) {
                        continue;
                    }

                    String pageUrl = page.getUrl();
                    if (pageUrl == null) {
                        logger.reportDebug("EventDispatcher", "avoid dispatch empty page event");
                        continue;
                    }

                    // When a host list is given, only pages whose host is in the list receive the event.
                    if (eventHosts != null && !eventHosts.isEmpty()) {
                        // A URL with no host part parses to a null host, and that page is skipped.
                        String pageHost = Uri.parse(pageUrl).getHost();
                        if (pageHost == null || !eventHosts.contains(pageHost)) {
                            logger.reportDebug("EventDispatcher", "avoid dispatch event to host not in list");
                            continue;
                        }
                    }

                    logger.reportWarning("EventDispatcher", "real dispatchEvent, id=" + id + " , event=" + eventName);
                    page.sendJsonEvent(eventName, data, config);
                } else {
                    logger.reportDebug("EventDispatcher", "dispatch wrong, webView is recycle");
                }
            }
        }
    }
}
