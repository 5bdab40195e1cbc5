/*
 * Static helpers shared by the web container. applyQueryFlags turns the numeric _kwv query
 * parameter of a URL into boolean intent extras, which WebViewTitleBar.updateIntent later reads.
 * getStatusBarHeight measures the top inset once and caches it for the rest of the process. title
 * holds the last page title set by a title bar.
 */
package com.tencent.kapu.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.util.NotchUtils;

public class WebViewUtil
{
    /**
     * -1 marks "not measured yet", because 0 is a valid cached height.
     */
    private static int statusBarHeight = -1;
    /**
     * 当前页面的标题，由标题栏设置
     */
    public static String title;

    /**
     * 通过url里的_kwv标志设置action bar的隐藏
     * @param intent 传递参数的对象
     * @param url 将要打开的地址
     */
    public static void applyQueryFlags(Intent intent, String url)
    {
        if ((intent == null) || (TextUtils.isEmpty(url)))
        {
            return;
        }
        Uri uri = Uri.parse(url);
        // Non-hierarchical URIs (such as a mailto: address) have no query to read, so the intent
        // is left unchanged.
        if (uri.isHierarchical())
        {
            String flagStr = uri.getQueryParameter("_kwv");
            if (flagStr != null)
            {
                try
                {
                    // The flag is parsed as base 10 and read as a bit mask. For example, _kwv=5
                    // sets bits 1 and 4, so the back button is hidden and the title is marked
                    // transparent, while the share button stays visible.
                    long flag = Long.parseLong(flagStr, 10);
                    if ((flag & 0x1) != 0L)
                    {
                        intent.putExtra("hideBackBtn", true);
                    }
                    if ((flag & 0x2) != 0L)
                    {
                        intent.putExtra("hideShareBtn", true);
                    }
                    if ((flag & 0x4) != 0L)
                    {
                        intent.putExtra("isTransparentTitle", true);
                    }
                }
                catch (NumberFormatException e)
                {
                    // A non-numeric value such as "abc" is only logged, and no extras are added.
                    Logger.error("WebViewUtil", 1, "parser _kwv param(" + flagStr + ") error:", e);
                }
            }
        }
    }

    public static int getStatusBarHeight(Activity activity)
    {
        // Measured on the first call only; later calls return the cached value even for a
        // different activity.
        if (statusBarHeight == -1)
        {
            // This one device model is given a height of 0 instead of the measured notch height.
            if ("PCT-AL10".equals(Build.MODEL))
            {
                statusBarHeight = 0;
            }
            else
            {
                statusBarHeight = NotchUtils.getNotchHeight(BaseApplication.getContext(), activity);
            }
        }
        return statusBarHeight;
    }
}
