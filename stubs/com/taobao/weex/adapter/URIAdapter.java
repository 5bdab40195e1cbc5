/* Stand-in for the Weex SDK (not served; an engine): loads no JS, registers what the app registers and lets its modules and components be created and called as the engine would. */
package com.taobao.weex.adapter;

import android.net.Uri;

import com.taobao.weex.WXSDKInstance;

/** Rewrites a URI that a page names (an image, a link) before it is used. */
public interface URIAdapter {
    String IMAGE = "image";
    String LINK = "link";
    String BUNDLE = "bundle";

    Uri rewrite(WXSDKInstance instance, String type, Uri uri);
}
