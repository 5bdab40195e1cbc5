/*
 * Builds and shows top-of-screen toasts with a style-based icon, colors and message, choosing per
 * device between a full-width custom window and a plainer fallback. Callers configure an instance
 * through the make* factories or setters, then showToast runs buildToast, which inflates the
 * layout and sets colors, tint, text size, gravity and a tap-to-dismiss listener from style and
 * isCustomViewSupported. CustomToast hides itself on its own timer and, depending on
 * canUseCustomToast, either uses the platform show or drives the Toast's internal mTN object by
 * reflection. A static main-thread handler drains a shared queue of owner-bound records, one toast
 * per slot.
 */
package com.tencent.kapu.view;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ToastHelper {

    private static final String TAG = "QQToast";
    /**
     * Sentinel for buildToast's topMargin: only equality with it is checked, and it selects the
     * status-bar offset on devices without the custom view.
     */
    private static final int GRAVITY_TOP = 6316128;

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;

    private Drawable icon = null;

    /**
     * Style code: 1 selects the caution icon and colors, 2 the success icon, and 0 or any other
     * value the info look.
     */
    private int style = 0;

    private CharSequence message = null;
    /**
     * Passed to Toast.setDuration and also read by ToastHandler, which treats 0 as a 2000 ms slot
     * and anything else as 3500 ms.
     */
    private int duration = 0;

    private boolean multiLine = false;
    /**
     * When set, buildToast scales the text down so its measured width fits the width limit.
     */
    boolean shrinkText = false;
    /**
     * Cached result of getNotificationStatus; -1 means it has not been queried yet.
     */
    private static int sCustomToastState = -1;

    /**
     * Both are written by the show methods; cancelledByTouch is also set by the touch listener
     * when a tap dismisses the toast.
     */
    private long lastShownTime = 0;
    private boolean cancelledByTouch = false;
    private static boolean sUnused;

    /**
     * Shared by all instances; ToastHandler polls it on the main thread, one record per show
     * message.
     */
    private static BlockingQueue<ToastRecord> sToastQueue = new LinkedBlockingQueue<>();

    /**
     * Created at class load on the main looper, so queued toasts are always shown from the main
     * thread.
     */
    private static ToastHandler sHandler = new ToastHandler(Looper.getMainLooper());


    public ToastHelper(Context context) {
        // Keeping only the application context means a helper does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.resources = this.context.getResources();
        this.inflater = LayoutInflater.from(this.context);
    }

    private static Class sAppOpsManagerClass;
    private static Method sCheckOpNoThrowMethod;
    private static Field sOpPostNotificationField;

    /**
     * 获取系统的Notification权限，主要通过反射来获取AppOpsManager中的权限
     *
     * @return 2:获取失败或者不支持；1:开启; 0:关闭
     */
    @TargetApi(19)
    public static int getNotificationStatus() {
        int NOTIFICATION_UNKNOW = 2;
        try {
            if (Build.VERSION.SDK_INT >= 19) {

                AppOpsManager appOpsManager = (AppOpsManager) BaseApplication.getContext().getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = BaseApplication.getContext().getApplicationInfo();
                String pkg = BaseApplication.getContext().getApplicationContext().getPackageName();
                int uid = appInfo.uid;

                if (sAppOpsManagerClass == null) {
                    sAppOpsManagerClass = Class.forName(AppOpsManager.class.getName());
                }
                if (sCheckOpNoThrowMethod == null) {
                    sCheckOpNoThrowMethod = sAppOpsManagerClass.getMethod("checkOpNoThrow",
                            new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                }
                if (null == sCheckOpNoThrowMethod) {
                    return NOTIFICATION_UNKNOW;
                }
                if (sOpPostNotificationField == null) {
                    sOpPostNotificationField = sAppOpsManagerClass.getDeclaredField("OP_POST_NOTIFICATION");
                }
                // The op code read from the field is passed to checkOpNoThrow with this app's uid
                // and package name; only MODE_ALLOWED counts as enabled.
                int opPostNotificationValue = (int) sOpPostNotificationField.get(Integer.class);

                boolean isEnabled = (int) sCheckOpNoThrowMethod.invoke(appOpsManager, opPostNotificationValue, uid, pkg) == AppOpsManager.MODE_ALLOWED;
                if (Logger.isDebugEnabled()) {
                    Logger.info("PushOpenNotify", 2, "isNotificationEnabled,  isEnabled, ", isEnabled);
                }

                return isEnabled ? 1 : 0;
            }
        } catch (Throwable ex) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("PushOpenNotify", 2, " isNotificationEnabled, get except, " + ex.getMessage());
            }
            return NOTIFICATION_UNKNOW;
        }

        return NOTIFICATION_UNKNOW;
    }



    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIconResource(int resId) {
        setIcon(this.resources.getDrawable(resId));
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Unlike the other setters it returns this, so it can be chained after a make* factory.
     */
    public ToastHelper setMultiLine() {
        this.multiLine = true;
        return this;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setMessageResource(int resId) {
        setMessage(this.resources.getString(resId));
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Styles 0, 2 and any unknown style share one result: white when the custom view is supported,
     * bgColor otherwise; style 1 has its own fixed pair of values.
     */
    public static int getBackgroundColor(int style) {
        int bgColor = -452984832;
        switch (style) {
            case 0:
                return isCustomViewSupported() ? Color.WHITE : bgColor;
            case 2:
                return isCustomViewSupported() ? Color.WHITE : bgColor;
            case 1:
                return isCustomViewSupported() ? -103316 : -436310932;
        }
        return isCustomViewSupported() ? Color.WHITE : bgColor;
    }

    /**
     * Paired with getBackgroundColor: black text on the white custom background, white text on the
     * fallback, and style 1 is white in both cases.
     */
    private static int getTextColor(int style) {
        int textColor = Color.BLACK;
        switch (style) {
            case 0:
                return !isCustomViewSupported() ? Color.WHITE : textColor;
            case 2:
                return !isCustomViewSupported() ? Color.WHITE : textColor;
            case 1:
                return Color.WHITE;
        }
        return !isCustomViewSupported() ? Color.WHITE : textColor;
    }

    /**
     * Re-queries the notification status on first use or when needMessage is true, otherwise
     * reuses the cache. Any status but 1 returns true, so 0 and 2 make CustomToast drive mTN
     * directly while 1 makes it use the platform show; below API 11 it is always false.
     */
    public static boolean canUseCustomToast(boolean needMessage) {
        if (Build.VERSION.SDK_INT < 11) {
            return false;
        }
        if ((sCustomToastState == -1) || (needMessage)) {
            sCustomToastState = ToastHelper.getNotificationStatus();
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, 2, "canUseCustomToast = " + sCustomToastState);
            }
        }
        return sCustomToastState != 1;
    }

    /**
     * True from API 19 up, except on five specific brand and model pairs, which get the plainer
     * layout.
     */
    public static boolean isCustomViewSupported() {
        return (Build.VERSION.SDK_INT >= 19) && !(Build.BRAND.equals("Meizu") && Build.MODEL.equals("U20")) &&
                !(Build.BRAND.equals("Meizu") && Build.MODEL.equals("M3s")) &&
                !(Build.BRAND.equals("xiaolajiao") && Build.MODEL.equals("HLJ-GM-Q1")) &&
                !(Build.BRAND.equals("UOOGOU") && Build.MODEL.equals("UOOGOU")) &&
                !(Build.BRAND.equals("samsung") && Build.MODEL.equals("SM-A9000"));
    }

    public Toast createToast(int topMargin) {
        return buildToast(topMargin, R.layout.toast_main_layout);
    }

    /**
     * Any layout passed here must contain toast_icon, and toast_msg when a message is set; the
     * background, toast_main and bottom_line views are optional.
     */
    public Toast buildToast(int topMargin, int xmlRes) {
        // CustomToast replaces the platform show and cancel paths; final so the touch listener can
        // cancel it.
        final Toast toast = new CustomToast(this.context);
        View toastView = this.inflater.inflate(xmlRes, null);
        View background = toastView.findViewById(R.id.toast_background);

        View separatedView = toastView.findViewById(R.id.bottom_line);
        if (background != null) {
            background.setBackgroundColor(getBackgroundColor(this.style));
        }
        View toastMain = toastView.findViewById(R.id.toast_main);
        // The custom window is placed at the very top with a y offset of 0, so the content is
        // pushed down by the status bar height and the separator line is shown.
        if (isCustomViewSupported()) {
            if ((toastMain != null) && (separatedView != null)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) toastMain.getLayoutParams();
                layoutParams.topMargin = getStatusBarHeight();
                toastMain.setLayoutParams(layoutParams);
                separatedView.setVisibility(View.VISIBLE);
            }
        } else if (separatedView != null) {
            separatedView.setVisibility(View.GONE);
        }
        if (this.icon != null) {
            ImageView iconview = (ImageView) toastView.findViewById(R.id.toast_icon);
            iconview.setImageDrawable(this.icon);
            iconview.setColorFilter(getIconTint(this.style), PorterDuff.Mode.MULTIPLY);
        } else {
            ((ImageView) toastView.findViewById(R.id.toast_icon)).setVisibility(View.GONE);
        }
        if (this.message != null) {
            TextView textView = (TextView) toastView.findViewById(R.id.toast_msg);
            textView.setTextColor(getTextColor(this.style));
            textView.setText(this.message);
            if (this.multiLine) {
                textView.setSingleLine(false);
                textView.setMaxLines(10);
            }

            String message = this.message.toString();

            TextPaint paint = textView.getPaint();
            float oriWidth = paint.measureText(message);
            DisplayMetrics dm = resources.getDisplayMetrics();
            // Padding is 50 times the density bucket from integer division, subtracted from the
            // screen width; densityDpi 480 gives 3 * 50 = 150 px, so a 1080 px screen allows 930
            // px of text.
            float screenWidth = dm.densityDpi / 160 * 50;
            float widthLimit = dm.widthPixels - screenWidth;
            if (oriWidth > widthLimit) {
                // Text too wide for the limit is shrunk once to five sixths of its pixel size,
                // then converted back to sp via density; 48 px at density 3 becomes 40 px, set as
                // about 13.3 sp.
                float targetTextSize = (float) (textView.getTextSize() * 5 / 6);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, targetTextSize / dm.density);
            }

            // Measured again because setTextSize updates this same paint; the size is then scaled
            // by limit over width so the line just fits, e.g. 1200 px of text at 40 px with a 930
            // px limit gives 31 px.
            if (this.shrinkText) {
                float textWidth = paint.measureText(message);
                if (textWidth > widthLimit) {
                    float targetTextSize = textView.getTextSize() * widthLimit / textWidth;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, targetTextSize / dm.scaledDensity);
                }
            }
        }
        // Non-custom devices place the toast below the status bar only for the GRAVITY_TOP
        // sentinel; any other topMargin, including 0, uses the navigation bar height as the y
        // offset.
        if (isCustomViewSupported()) {
            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        } else {
            if (topMargin == GRAVITY_TOP) {
                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, getStatusBarHeight());
            } else {
                int navigationBarHeight = getNavigationBarHeight();
                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, navigationBarHeight);
            }
        }
        toast.setView(toastView);
        toast.setDuration(this.duration);
        // Only the custom window gets a tap-to-dismiss listener; a tap cancels the toast and
        // consumes the down event.
        if (isCustomViewSupported()) {
            toastView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(TAG, 2, "start to cancel toast");
                        }
                        toast.cancel();
                        cancelledByTouch = true;
                        return true;
                    }
                    return false;
                }
            });
        }
        return toast;
    }

    /**
     * Matches any board name containing mx2; such boards get showToast's status bar height passed
     * as topMargin.
     */
    public static boolean isMx2Board() {
        if (Build.BOARD.contains("mx2")) {
            return true;
        }
        return false;
    }

    public int getStatusBarHeight() {
        int height = 0;
        try {
            // getIdentifier returns 0 when the dimension is missing, which makes
            // getDimensionPixelSize throw and triggers the fallback.
            int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
            height = Resources.getSystem().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            // Fallback of 25 dp rounded to pixels: at density 3, 25 * 3 + 0.5 = 75.5 becomes 75.
            height = 25;
            double dp = height * this.resources.getDisplayMetrics().density + 0.5D;
            height = (int) dp;
        }
        return height;
    }

    public int getNavigationBarHeight() {
        int height = 0;
        try {
            int resourceId = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
            height = Resources.getSystem().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            height = 44;
            double dp = height * this.resources.getDisplayMetrics().density + 0.5D;
            height = (int) dp;
        }
        return height;
    }

    /**
     * Builds a new Toast from the current settings on every call, shows it, then clears
     * cancelledByTouch and stamps lastShownTime.
     */
    public Toast showToast() {
        Toast toast;
        if (isMx2Board()) {
            toast = createToast(getStatusBarHeight());
            toast.show();
        } else {
            toast = createToast(0);
            toast.show();
        }
        cancelledByTouch = false;
        lastShownTime = System.currentTimeMillis();
        return toast;
    }

    public Toast showToastWithOffset(int topMargin) {
        Toast toast = createToast(topMargin);
        toast.show();
        lastShownTime = System.currentTimeMillis();
        cancelledByTouch = false;
        return toast;
    }

    /**
     * Factory that fills icon, style, message and duration; nothing is shown until showToast or
     * showToastWithOffset is called.
     */
    public static ToastHelper makeText(Context context, int style, CharSequence msg, int duration) {
        ToastHelper helper = new ToastHelper(context);
        int iconRes = getIconResource(style);
        helper.setIconResource(iconRes);
        helper.setStyle(style);
        helper.setMessage(msg);
        helper.setDuration(duration);

        return helper;
    }

    public static ToastHelper makeTextResource(Context context, int style, int msg, int duration) {
        ToastHelper helper = new ToastHelper(context);
        int iconRes = getIconResource(style);
        helper.setIconResource(iconRes);
        helper.setStyle(style);
        helper.setMessageResource(msg);
        helper.setDuration(duration);

        return helper;
    }

    public static ToastHelper makeInfoText(Context context, String msg, int duration) {
        return makeText(context, 0, msg, duration);
    }

    public static ToastHelper makeInfoTextResource(Context context, int msg, int duration) {
        return makeTextResource(context, 0, msg, duration);
    }

    /**
     * Style 1 maps to the caution icon, 2 to success, and 0 or any unknown style to the info icon.
     */
    public static int getIconResource(int style) {
        switch (style) {
            case 1:
                return R.drawable.commo_black_tips_icon_caution;
            case 2:
                return R.drawable.commo_black_tips_icon_success;
            case 0:
                return R.drawable.common_black_tips_icon_info;
        }
        return R.drawable.common_black_tips_icon_info;
    }

    /**
     * Icon tint per style, applied with MULTIPLY in buildToast; unknown styles get the same fixed
     * color as style 0.
     */
    public static int getIconTint(int style) {
        switch (style) {
            case 1:
                return Color.WHITE;
            case 2:
                return -7745469;
            case 0:
                return -15550475;
        }
        return -15550475;
    }

    /**
     * Replaces the mHandler of Toast's mTN object on API 25, so any throwable raised during
     * dispatch is logged instead of propagating.
     */
    private static class SafeHandler extends Handler {
        private Handler target;

        /**
         * The no-argument Handler constructor binds it to the looper of the thread that calls
         * show.
         */
        public SafeHandler(Handler handler) {
            this.target = handler;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Throwable t) {
                Logger.warn(TAG, 1, ("SafeHandler dispatchMessage " + t));
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }

    /**
     * Reflection handles are static and shared by every instance, filled lazily on first show and
     * reused afterwards.
     */
    static class CustomToast extends Toast {

        private static Field tnField;
        private static Field nextViewField;
        private static Class tnClass;
        private static Method tnShowMethod;
        private static Method tnHideMethod;
        private static WindowManager.LayoutParams tnLayoutParams;
        private static Field tnHandlerField;
        /**
         * Posted by show to end the toast on its own timer, and removed again by cancel.
         */
        public Runnable cancelRunnable = new Runnable() {
            @Override
            public void run() {
                CustomToast.this.cancel();
            }
        };

        public CustomToast(Context context) {
            super(context);
        }

        @Override
        public void show() {
            try {
                if (getView() == null) {
                    // Caught by the surrounding catch, which only logs it, so a toast without a
                    // view is not shown.
                    throw new RuntimeException("setView must have been called");
                }
                if (tnField == null) {
                    tnField = Toast.class.getDeclaredField("mTN");
                    tnField.setAccessible(true);
                }
                Object tn = tnField.get(this);
                // mTN's handler is swapped for a SafeHandler wrapping it only on API 25.
                if (Build.VERSION.SDK_INT == 25) {
                    if (tnHandlerField == null) {
                        try {
                            tnHandlerField = tnField.getType().getDeclaredField("mHandler");
                            tnHandlerField.setAccessible(true);
                        } catch (Throwable t) {
                            Logger.error(TAG, 1, ("mTN_HandlerField error" + t));
                        }
                    }
                    if (tnHandlerField != null) {
                        Handler preHandler = (Handler) tnHandlerField.get(tn);
                        tnHandlerField.set(tn, new SafeHandler(preHandler));
                    }
                }
                // On custom-view devices the mTN layout params are rewritten: assigning flags
                // replaces any flags already there, and a custom window animation style is set.
                if (isCustomViewSupported()) {
                    Field paramsField = tn.getClass().getDeclaredField("mParams");
                    paramsField.setAccessible(true);
                    tnLayoutParams = (WindowManager.LayoutParams) paramsField.get(tn);
                    tnLayoutParams.flags =
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    tnLayoutParams.windowAnimations = R.style.toast_custom_animation;
                }
                // Self-timed hide of 1900 ms, or 900 ms for text under 6 characters; it is posted
                // before the path is chosen, so it also applies when the platform show is used.
                long hideTime = 1900L;
                TextView tv = (TextView) this.getView().findViewById(R.id.toast_msg);
                if (tv != null && tv.getText().length() < 6) {
                    hideTime -= 1000L;
                }
                TaskExecutor.getInstance().postDelayed(cancelRunnable, hideTime);

                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, 2, "show");
                }
                // A cached notification status of 1 uses the platform show; otherwise the view is
                // put into mTN's mNextView and its show method is invoked.
                if (!ToastHelper.canUseCustomToast(false)) {
                    super.show();
                    return;
                }
                if (tnClass == null) {
                    tnClass = Class.forName("android.widget.Toast$TN");
                }
                if (nextViewField == null) {
                    nextViewField = tnClass.getDeclaredField("mNextView");
                    nextViewField.setAccessible(true);
                }
                nextViewField.set(tn, getView());
                if (tnShowMethod == null) {
                    tnShowMethod = tnClass.getDeclaredMethod("show");
                    tnShowMethod.setAccessible(true);
                }
                tnShowMethod.invoke(tn);
            } catch (Throwable t) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, 2, "", t);
                }
                // Only a missing method falls back to the platform show; other failures leave the
                // toast unshown.
                if (t instanceof NoSuchMethodException) {
                    super.show();
                }
            }
        }

        @Override
        public void cancel() {
            try {
                if (Logger.isDebugEnabled()) {
                    Logger.info(TAG, 2, "", "cancel!");
                }
                // Removing the pending runnable keeps the timer from cancelling again after a
                // manual cancel.
                TaskExecutor.getInstance().remove(cancelRunnable);
                if (!ToastHelper.canUseCustomToast(false)) {
                    super.cancel();
                    return;
                }
                // tnField and tnClass are set only by show, so this path needs a prior show;
                // otherwise the resulting exception is caught and logged.
                Object tn = tnField.get(this);
                if (tnHideMethod == null) {
                    tnHideMethod = tnClass.getDeclaredMethod("hide");
                    tnHideMethod.setAccessible(true);
                }
                tnHideMethod.invoke(tn);
            } catch (Throwable t) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, 2, "", t);
                }
            }
        }
    }

    /**
     * Implemented by whoever queues a toast; isValid tells whether that owner can still have its
     * toast shown.
     */
    public interface ToastOwner {
        boolean isValid();
    }

    private static class ToastRecord {
        private WeakReference<ToastOwner> ownerRef;
        private ToastHelper toast;

        /**
         * Toast的弹出者是否还在
         */
        private boolean isOwnerValid() {
            ToastOwner owner = ownerRef.get();
            return owner != null && owner.isValid();
        }

        /**
         * Returns null once the owner is collected or reports invalid, and ToastHandler then skips
         * the toast.
         */
        ToastHelper getToast() {
            if (isOwnerValid()) {
                return toast;
            }
            return null;
        }
    }

    private static class ToastHandler extends Handler {

        /**
         * Time at which the last shown toast runs out; the next one waits until 100 ms after it.
         */
        private long nextShowTime = 0;

        private ToastHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, 2, "MSG_SHOW_TOAST received");
                }
                long now = System.currentTimeMillis();
                // Too early: the check is retried after the remaining time plus 100 ms, e.g.
                // nextShowTime 10000 and now 9000 give a delay of 1100 ms.
                if (now > (nextShowTime + 100L)) {
                    ToastRecord nextRecord = sToastQueue.poll();
                    if (nextRecord != null) {
                        showNext(nextRecord);
                    } else {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(TAG, 2, "MSG_SHOW_TOAST but no message to show");
                        }
                    }
                } else {
                    scheduleNext(nextShowTime - now + 100L);
                }
            }
        }

        private void showNext(ToastRecord record) {
            ToastHelper nextToast = record.getToast();
            long now = 0;
            long howLong = 0;
            boolean scheduleNext = false;
            if (nextToast != null) {
                nextToast.showToast();
                // duration 0 reserves 2000 ms, any other value 3500 ms.
                howLong = (nextToast.duration == 0) ? 2000L : 3500L;
                now = System.currentTimeMillis();
                nextShowTime = now + howLong;
                scheduleNext = true;
            }
            // A skipped stale record leads to an immediate retry with delay 0; after a shown toast
            // the next one waits its full slot, e.g. 2100 ms for a short toast.
            if (!sToastQueue.isEmpty()) {
                //至少隔100ms
                scheduleNext(scheduleNext ? (howLong + 100L) : 0);
            }
        }

        private void scheduleNext(long delay) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, 2, "scheduleNextToast to " + delay);
            }
            // Clearing pending show messages first keeps at most one scheduled, so the latest
            // delay replaces any earlier one.
            removeMessages(1);
            sendEmptyMessageDelayed(1, delay);
        }
    }
}
