/*
 * Turns scheme-less URIs from pages into absolute ones, resolving them against the page's own
 * bundle URL when that URL has a scheme.
 */
package com.tencent.weex.adapter;

import android.net.Uri;
import android.text.TextUtils;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.URIAdapter;
import com.tencent.weex.JsonConverter;

/**
 * Makes the image (and link) URIs a page names loadable: "//host/a.png" gets https, a relative
 * path is taken against the page's bundle URL (or the Weex base URL); others are kept.
 */
public class WeexImageUriAdapter implements URIAdapter {
    @Override
    public Uri rewrite(WXSDKInstance instance, String type, Uri uri) {
        String url = uri.toString();
        if (TextUtils.isEmpty(url) || !TextUtils.isEmpty(uri.getScheme())) {
            return uri;
        }
        if (url.startsWith("//")) {
            return Uri.parse("https:" + url);
        }
        // A bundle URL without a scheme, such as a local path, cannot serve as the base, so the
        // fixed base address is used instead.
        String base = instance != null && instance.getBundleUrl() != null
                && !TextUtils.isEmpty(Uri.parse(instance.getBundleUrl()).getScheme())
                ? instance.getBundleUrl() : JsonConverter.getBaseUrl();
        Uri baseUri = Uri.parse(base);
        if (url.startsWith("/")) {
            // An absolute path keeps only the base's scheme and host: with base path /x/p/i.js?q=1
            // on host h, /img/a.png gives h/img/a.png, and the base query is dropped.
            return baseUri.buildUpon().encodedPath(url).encodedQuery(null).build();
        }
        String basePath = baseUri.getEncodedPath() == null ? "/" : baseUri.getEncodedPath();
        String dir = basePath.substring(0, basePath.lastIndexOf('/') + 1);
        // A relative path goes under the base file's directory: img/a.png with that same base
        // gives h/x/p/img/a.png.
        return Uri.parse(baseUri.getScheme() + "://" + baseUri.getEncodedAuthority() + dir + url);
    }
}
