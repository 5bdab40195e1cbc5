/*
 * Shows a screen-sized transparent popup holding a PraiseContentView placed just above an anchor
 * view. show() fills the content with at most five emoji configs from ResourceCacheManager. It
 * refuses to open, with a toast, if there are none or any image is not ready. Touches captured by
 * another view come in through onTouchDelegate, shifted into content coordinates by offsets set in
 * show(). A chosen item, or a root-layout click that reports a null item, goes to the caller's
 * listener and closes the popup by posting message 10 to a main-looper handler.
 */
package com.tencent.kapu.feeds.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tencent.common.log.Logger;
import com.tencent.kit.util.InputMethodUtil;
import com.tencent.kapu.R;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.utils.SafeHandler;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.rscdata.EmojiConfig;
import com.tencent.rscdata.ResourceCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞表情PopupWindow
 */
@QAPMInstrumented
public class PraiseWindow implements Handler.Callback, View.OnClickListener
{
    private PopupWindow popupWindow;
    private FrameLayout rootLayout;
    private PraiseContentView contentView;
    private int contentWidth;
    private int contentHeight;
    private Context context;
    /**
     * Bound to the main looper, so message 10, the close request, is handled on the UI thread.
     * dismiss() clears any pending one.
     */
    private SafeHandler handler = new SafeHandler(Looper.getMainLooper(), this);

    private int touchOffsetX;
    private int touchOffsetY;
    private PraiseWindowListener listener;

    private ImageView placeHolderView;
    private int[] mAnchorLocation;

    public PraiseWindow(Context context)
    {
        this.context = context;
        initViews();
    }

    private void initViews()
    {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        rootLayout = new FrameLayout(context);
        rootLayout.setOnClickListener(this);

        contentView = new PraiseContentView(context);
        // The content box is 536 x 190 on a 750-unit-wide design, which gives 536 x 190 pixels on
        // a 750-pixel screen.
        contentWidth = 536 * screenWidth / 750;
        contentHeight = 190 * screenWidth / 750;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(contentWidth, contentHeight);
        rootLayout.addView(contentView, layoutParams);

        popupWindow = new PopupWindow(rootLayout, screenWidth, ProfileNavigator.getScreenHeight());
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.praise_style);

        this.placeHolderView = new ImageView(context);

        // -2 is WRAP_CONTENT. The placeholder is added after the content view, so it draws above
        // it. It starts invisible and non-clickable.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        placeHolderView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        placeHolderView.setImageResource(R.drawable.feed_cell_no_prase);

        placeHolderView.setClickable(false);
        placeHolderView.setVisibility(View.INVISIBLE);
        rootLayout.addView(placeHolderView, params);
    }

    /**
     * attachedLocation is only stored; placement uses the anchor's own on-screen location. The
     * listener field is replaced only after the emoji checks pass, so a refused show leaves the
     * previous listener in place.
     */
    public void show(View anchor, PraiseWindowListener listener, int[] attachedLocation)
    {
        // Copies the map's values, so the order, and which five are kept, follow the map's
        // iteration order.
        List<EmojiConfig> items =  new ArrayList<>(ResourceCacheManager.getInstance().faceCommentMap.values());

        if (items.isEmpty())
        {
            InputMethodUtil.showToast("表情json未下载或点赞表情为空");
            Logger.error("feed_PraiseWindow", 1, "show items == null || items.isEmpty()");
            return;
        }

        if (items.size() > 5)
        {
            items = items.subList(0, 5);
        }

        boolean rscOK = true;
        for (EmojiConfig item : items)
        {
            boolean result = ProfileNavigator.checkResourceReady(item.url, null);
            // &= rather than && so every item is checked and logged even after one fails.
            rscOK &= result;

            if (Logger.isDebugEnabled())
            {
                Logger.log("feed_PraiseWindow", 2, "show rscOK:" + rscOK + " url:" + item.url);
            }
        }

        if (!rscOK)
        {
            Logger.error("feed_PraiseWindow", 1, "!rscOK");
            InputMethodUtil.showToast("表情图片未下载完");
            return;
        }

        contentView.setPraiseTypes(items, new PraiseWindowListener()
        {
            @Override
            public void onShown()
            {

            }

            @Override
            public void onItemSelected(EmojiConfig item, int touchViewX, int touchViewY)
            {
                // Reads the outer field when the callback fires, so it sees the listener set later
                // in show(). The touch position comes from contentView, not from the arguments.
                if (PraiseWindow.this.listener != null)
                {
                    PraiseWindow.this.listener.onItemSelected(item, contentView.getTouchViewX(), contentView.getTouchViewY());
                }

                // Removing before sending keeps at most one close request pending if selection
                // fires twice.
                handler.removeMessages(10);
                handler.sendEmptyMessage(10);
                contentView.resetGifs();
            }

            @Override
            public void onPositionChanged(float startX, float startY)
            {
                if (PraiseWindow.this.listener != null)
                {
                    PraiseWindow.this.listener.onPositionChanged(startX, startY);
                }
            }
        });

        this.mAnchorLocation = attachedLocation;

        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        // leftMargin works out to screen width minus contentWidth whatever the anchor's x: at 750
        // pixels, 750 - 536 = 214. With the anchor at x 600 the offset is 750 - 600 - 536 = -386.
        touchOffsetX = ProfileNavigator.getScreenWidth() - anchorLocation[0] - contentWidth;
        touchOffsetY = -contentHeight;

        this.listener = listener;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        params.leftMargin = anchorLocation[0] + touchOffsetX;
        // The content's bottom meets the anchor's top. The params are changed before
        // showAtLocation lays the window out.
        params.topMargin = anchorLocation[1] - contentHeight;
        // Gravity 0 at (0, 0) puts the screen-sized popup at the top-left corner.
        popupWindow.showAtLocation(anchor, 0, 0, 0);

        if (this.listener != null)
        {
            this.listener.onShown();
        }
    }

    public void dismiss()
    {
        if (popupWindow != null)
        {
            popupWindow.dismiss();
        }

        // Clearing the handler drops a pending message 10, so it cannot dismiss again later.
        handler.removeCallbacksAndMessages(null);
    }

    public void onTouchDelegate(ImageView touchDelegate, MotionEvent event)
    {
        if (Logger.isDebugEnabled())
        {
            Logger.log("feed_PraiseWindow", 2, "onTouchDelagete event:" + event);
        }

        if (!popupWindow.isShowing())
        {
            return;
        }

        if (!contentView.isShown())
        {
            return;
        }

        if (touchDelegate == null)
        {
            return;
        }

        // Event coordinates are taken as measured from the anchor's top-left, and subtracting the
        // offsets gives content coordinates. With touchOffsetX -386, an event at x 20 becomes x
        // 406. The y offset adds contentHeight back.
        contentView.handleTouchEvent(event.getAction(), event.getX() - touchOffsetX, event.getY() - touchOffsetY);
    }

    @Override
    public void onClick(View onClick){
        QAPMActionInstrumentation.onClickEventEnter(onClick, this);
        // A click that reaches the root layout acts as a cancel: the popup closes and the listener
        // gets a null item with the last touch position.
        if (onClick == rootLayout){
            handler.removeMessages(10);
            handler.sendEmptyMessage(10);
            contentView.resetGifs();
            if(listener != null) {
                listener.onItemSelected(null, contentView.getTouchViewX(), contentView.getTouchViewY());
            }
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean handleMessage(Message msg){
        // Returning false leaves the message not marked as handled by this callback.
        if(msg.what == 10) {
            popupWindow.dismiss();
        }
        return false;
    }


    public interface PraiseWindowListener
    {
        void onShown();

        /**
         * item is null when the root layout was clicked instead of an emoji.
         */
        void onItemSelected(EmojiConfig item, int touchViewX, int touchViewY);

        void onPositionChanged(float startX, float startY);
    }
}
