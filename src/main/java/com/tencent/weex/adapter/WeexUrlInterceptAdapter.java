/*
 * Checks each bundle URL before Weex loads it: web URLs whose host is not on the list are logged
 * and refused.
 */
package com.tencent.weex.adapter;

import android.net.Uri;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.IWXUrlInterceptAdapter;
import com.tencent.common.log.Logger;
import com.tencent.weex.JsonConverter;

/** Stops a page bundle from the web unless it comes from one of the app's hosts. */
public class WeexUrlInterceptAdapter implements IWXUrlInterceptAdapter {
    @Override
    public boolean intercept(WXSDKInstance instance, String url) {
        // Only http and https are checked; local or asset schemes, and URLs with no scheme, pass
        // with false.
        String scheme = Uri.parse(url).getScheme();
        if (("http".equals(scheme) || "https".equals(scheme)) && !JsonConverter.isAllowedUrl(url)) {
            Logger.error("WeexUrlIntercept", 1, "blocked bundle url:" + url);
            return true;
        }
        return false;
    }
}
