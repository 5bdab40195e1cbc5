/*
 * Serves JS requests that change the hosting screen: opening pages, cropping the Weex view into an
 * image file, toasts, status bar font, back-button state, main-page tab events and an overlay
 * button. Most calls act on the context or fragment behind the inherited mWXSDKInstance. The tab
 * methods instead post ExtraData events to the default EventBus and get no reply.
 */
package com.tencent.weex.modules;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.util.BitmapUtils;
import com.tencent.util.StatusBarHelper;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.activity.BaseActivity;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.activity.WeexPageActivity;
import com.tencent.kapu.event.ExtraData;
import com.tencent.kapu.fragment.AbsWeexFragment;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.weex.WeexInstance;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UIModule extends BaseModule {

    @JSMethod(uiThread = true)
    public void openPage(String pageJson, JSCallback callback) {
        JumpUtils.openPageFromJson(1, this.mWXSDKInstance.getContext(), pageJson, callback);
    }

    /**
     * Crops a frame of the Weex view's drawing cache and saves it, answering JS with a map:
     * retCode 0 with path, or -1 bad size, -5 no view, -4 no bitmap, -2 frame outside the view, -3
     * save failed. Any throwable, such as one from bad JSON, is only logged and JS is not called.
     */
    @JSMethod(uiThread = true)
    public void captureWeexViewInFrame(String reqJson, final JSCallback callback) {
        Logger.info(this.TAG, 1, "captureWeexViewInFrame reqJson:" + reqJson);
        try {
            JSONObject json = new JSONObject(reqJson);
            final int x = json.optInt("x");
            final int y = json.optInt("y");
            final int width = json.optInt("width");
            final int height = json.optInt("height");
            if (width <= 0 || height <= 0) {
                HashMap hashMap = new HashMap();
                hashMap.put("retCode", -1);
                hashMap.put("msg", "width or height < 0");
                callback.invoke(hashMap);
                return;
            }
            View view = null;
            // The view is found only when the instance is a WeexInstance; any other instance
            // leaves view null and yields retCode -5.
            if (this.mWXSDKInstance instanceof WeexInstance) {
                view = ((WeexInstance) this.mWXSDKInstance).getFragment().getWeexView();
            }
            if (view == null) {
                HashMap hashMap2 = new HashMap();
                hashMap2.put("retCode", -5);
                hashMap2.put("msg", "view is null");
                callback.invoke(hashMap2);
                return;
            }
            final long hashCode = (long) view.hashCode();
            // The earlier cache setting is saved so the view can be put back as it was; a cache is
            // built on demand only when none exists.
            Bitmap drawingCache = view.getDrawingCache();
            boolean isDrawingCacheEnabled = view.isDrawingCacheEnabled();
            if (drawingCache == null) {
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                drawingCache = view.getDrawingCache();
            }
            if (drawingCache == null) {
                HashMap hashMap3 = new HashMap();
                hashMap3.put("retCode", -4);
                hashMap3.put("msg", "bitmap is null");
                callback.invoke(hashMap3);
                return;
            }
            // Check the frame before cropping; createBitmap throws for a frame outside the view.
            if (width + x > drawingCache.getWidth() || y + height > drawingCache.getHeight()) {
                // Example: a 720-pixel-wide cache with x 700 and width 40 gives 740 > 720, so
                // retCode -2; x 680 with width 40 fits exactly.
                view.setDrawingCacheEnabled(isDrawingCacheEnabled);
                HashMap hashMap4 = new HashMap();
                hashMap4.put("retCode", -2);
                hashMap4.put("msg", "width or height > view size");
                callback.invoke(hashMap4);
                return;
            }
            final Bitmap bitmap = Bitmap.createBitmap(drawingCache, x, y, width, height);
            view.setDrawingCacheEnabled(isDrawingCacheEnabled);
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The file name joins the view's hash code and the frame. For example, hash
                    // 123 with x 0, y 10, width 200 and height 100 gives 123_0_10_200_100.jpg
                    // under StoragePaths.imageCacheDir. The same frame of the same view therefore
                    // maps to the same name.
                    String path = StoragePaths.imageCacheDir + hashCode + "_" + x + "_" + y + "_" + width + "_" + height + ".jpg";
                    boolean saved = BitmapUtils.saveAsJpeg(bitmap, Bitmap.CompressFormat.PNG, 100, path);
                    HashMap hashMap = new HashMap();
                    // The callback is invoked from this executor task, not from the UI-thread call
                    // that started the capture.
                    if (saved) {
                        hashMap.put("retCode", 0);
                        hashMap.put("path", path);
                        callback.invoke(hashMap);
                        return;
                    }
                    hashMap.put("retCode", -3);
                    hashMap.put("msg", "build Image failed");
                    callback.invoke(hashMap);
                }
            });
        } catch (Throwable t) {
            Logger.error(this.TAG, 1, t, new Object[0]);
        }
    }

    @JSMethod(uiThread = true)
    public void showTips(String text, int type) {
        // type maps to toastType as 1→2 and 2→1; 3, or any value outside 1 to 3, maps to 0. Empty
        // text shows nothing.
        int toastType = 0;
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (type <= 3 && type >= 1) {
            if (type == 2) {
                toastType = 1;
            } else if (type == 1) {
                toastType = 2;
            }
        }
        ToastHelper.makeText(BaseApplication.getContext().getApplicationContext(), toastType, text, 0).showToast();
    }

    @JSMethod(uiThread = true)
    public void statusBarDarkFont(boolean dark) {
        // Requires the value of mWXSDKInstance.getContext() to be a BaseActivity. Anything else throws
        // ClassCastException.
        StatusBarHelper.applyDarkFont(((BaseActivity) this.mWXSDKInstance.getContext()).getWindow(), dark);
    }

    /**
     * Each context check is independent; a context that is neither a WeexPageActivity nor a
     * CmShowActivity makes this a no-op.
     */
    @JSMethod(uiThread = false)
    public void setGoBackState(boolean enabled) {
        if (this.mWXSDKInstance.getContext() instanceof WeexPageActivity) {
            ((WeexPageActivity) this.mWXSDKInstance.getContext()).backEnabled = enabled;
        }
        if (this.mWXSDKInstance.getContext() instanceof CmShowActivity) {
            ((CmShowActivity) this.mWXSDKInstance.getContext()).setCanGoBack(enabled);
        }
    }

    /**
     * Posts event code 1 with the tab value; the outcome of handling it is not reported back to
     * JS.
     */
    @JSMethod(uiThread = false)
    public void changeMainPageTabState(int tab) {
        EventBus.getDefault().post(new ExtraData(1, tab));
    }

    /**
     * Alpha and the disable flag travel together in one map under "alpha" and "isDisableTab",
     * posted as event code 3.
     */
    @JSMethod(uiThread = false)
    public void setMainPageTabAlpah(float alpha, boolean disableTab) {
        HashMap hashMap = new HashMap();
        hashMap.put("alpha", Float.valueOf(alpha));
        hashMap.put("isDisableTab", Boolean.valueOf(disableTab));
        EventBus.getDefault().post(new ExtraData(3, hashMap));
    }

    /**
     * Only WeexInstance hosts are handled. For any other instance nothing happens and nothing is
     * logged, while a WeexInstance with no fragment logs an error.
     */
    @JSMethod(uiThread = false)
    public void setWeexPageRightBtn(boolean show, String text, String icon, String extra) {
        if (this.mWXSDKInstance instanceof WeexInstance) {
            AbsWeexFragment fragment = ((WeexInstance) this.mWXSDKInstance).getFragment();
            if (fragment != null) {
                fragment.showOverlay(show, text, icon, extra);
            } else {
                Logger.error(this.TAG, 1, "setWeexPageRightBtn absWeexFragment==null");
            }
        }
    }
}
