/*
 * Shows one popup bubble over a tab, described by a TabBubbleInfo. showTabBubble stores the info
 * and posts showRunnable to the main handler, which checks the tab, the current tab and the text
 * before building and showing the popup. onTabClicked records the current tab and either dismisses
 * the bubble or retries the show. Clicking the bubble opens its URL and dismisses it. Any
 * dismissal queues sendAck, which tells the server the entry id. bubbleInfo, bubblePopup and
 * currentTabId are shared by these paths.
 */
package com.tencent.kapu.tabbubble;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.R;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.bubble.BubblePopup;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.util.AppEnvironment;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.HashMap;

import org.json.JSONObject;

public class TabBubbleDisplayer
{
    /**
     * Supplied by the caller and keyed by entry id; the bubble anchors to the view whose key is
     * bubbleInfo.entryId.
     */
    private HashMap<Integer, View> tabViews = null;
    private TabBubbleInfo bubbleInfo = null;
    private BubblePopup bubblePopup = null;
    /**
     * Starts at 16, so a bubble for entry 16 is held back until another tab is clicked.
     */
    private int currentTabId = 16;
    /**
     * Set after the first successful show and never cleared, so each instance shows at most one
     * bubble.
     */
    private boolean bubbleShown = false;
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            QAPMActionInstrumentation.onClickEventEnter(view, this);
            if (Logger.isDebugEnabled()) {
                Logger.debug("TabBubbleDisplayer", 2, "[onClick]");
            }
            if (TabBubbleDisplayer.this.bubbleInfo == null)
            {
                QAPMActionInstrumentation.onClickEventExit();
                return;
            }
            try
            {
                // The URL opens with a VIEW intent limited to this app's package; a parse or
                // launch failure is only logged, and the popup is still dismissed and the click
                // reported.
                Uri uri = Uri.parse(TabBubbleDisplayer.this.bubbleInfo.url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.addFlags(268435456);
                intent.setPackage(AppEnvironment.getInstance().getPackageName());
                BaseApplication.getContext().startActivity(intent);
            }
            catch (Throwable e)
            {
                Logger.exception("TabBubbleDisplayer", 1, e, new Object[0]);
            }
            if (TabBubbleDisplayer.this.bubblePopup != null) {
                TabBubbleDisplayer.this.bubblePopup.dismiss();
            }
            ReportUtils.reportCommEvent("basicFunction", null, "bubblePage", null, "clickBubble", null, String.valueOf(TabBubbleDisplayer.this.getBubbleType()), String.valueOf(TabBubbleDisplayer.this.bubbleInfo.type), null, null, null, null);
            QAPMActionInstrumentation.onClickEventExit();
        }
    };
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener()
    {
        public void onDismiss()
        {
            if (Logger.isDebugEnabled()) {
                Logger.debug("TabBubbleDisplayer", 2, "[onDismiss]");
            }
            // sendAck reads bubbleInfo when it runs, not when the popup was dismissed.
            TaskExecutor.getInstance().post(new Runnable()
            {
                public void run()
                {
                    TabBubbleDisplayer.this.sendAck();
                }
            });
        }
    };
    private Runnable showRunnable = new Runnable()
    {
        public void run()
        {
            try
            {
                if (TabBubbleDisplayer.this.bubbleShown)
                {
                    Logger.info("TabBubbleDisplayer", 1, "it's ever showed, return.");
                    return;
                }
                if (TabBubbleDisplayer.this.bubbleInfo == null) {
                    return;
                }
                View tabView = (View)TabBubbleDisplayer.this.tabViews.get(Integer.valueOf(TabBubbleDisplayer.this.bubbleInfo.entryId));
                // Visibility 8 is View.GONE; a missing or hidden tab gets no bubble.
                if ((tabView == null) || (tabView.getVisibility() == 8))
                {
                    Logger.info("TabBubbleDisplayer", 1, "entry:" + TabBubbleDisplayer.this.bubbleInfo.entryId + ",cannot show bubble, tab is gone.");
                    return;
                }
                // Held back while the user is on the bubble's own tab; onTabClicked posts this
                // runnable again when they switch.
                if (TabBubbleDisplayer.this.bubbleInfo.entryId == TabBubbleDisplayer.this.currentTabId)
                {
                    Logger.info("TabBubbleDisplayer", 1, "cur tab is room, show it later.");
                    return;
                }
                if (TextUtils.isEmpty(TabBubbleDisplayer.this.bubbleInfo.wording))
                {
                    Logger.info("TabBubbleDisplayer", 1, "wording is null");
                    return;
                }
                // A non-positive showSecs becomes 0: -5 gives 0, and 3 stays 3.
                BubblePopup.BubbleBuilder builder = BubblePopup.builder(BaseApplication.getContext()).setDuration(TabBubbleDisplayer.this.bubbleInfo.showSecs <= 0 ? 0 : TabBubbleDisplayer.this.bubbleInfo.showSecs).setText(TabBubbleDisplayer.this.bubbleInfo.wording).setTextSize(12.0F).setTextColor(-16777216).setMaxWidth(100.0F).setCancelable(true).setBackground(BaseApplication.getContext().getResources().getDrawable(R.drawable.tips_bubble));
                builder.setGravity(49);
                // The arrow builder wraps and replaces builder; build runs only if apply returned
                // one.
                builder = new BubblePopup.BubbleArrowBuilder(builder).setArrow(BaseApplication.getContext().getResources().getDrawable(R.drawable.tips_arrow_up)).setArrowSize(10, 6).apply();
                if (builder != null) {
                    TabBubbleDisplayer.this.bubblePopup = builder.build();
                }
                if (TabBubbleDisplayer.this.bubblePopup != null)
                {
                    TabBubbleDisplayer.this.bubblePopup.setOnDismissListener(TabBubbleDisplayer.this.dismissListener);
                    TabBubbleDisplayer.this.bubblePopup.setOnClickListener(TabBubbleDisplayer.this.clickListener);
                    TabBubbleDisplayer.this.bubblePopup.setAnchorGravity(82);
                    TabBubbleDisplayer.this.bubblePopup.setOffsetY(-8);
                    TabBubbleDisplayer.this.bubblePopup.show(tabView);
                    // Set only after show, so any earlier return leaves room for a later attempt.
                    TabBubbleDisplayer.this.bubbleShown = true;
                    ReportUtils.reportCommEvent("basicFunction", null, "bubblePage", null, "pageView", null, String.valueOf(TabBubbleDisplayer.this.getBubbleType()), String.valueOf(TabBubbleDisplayer.this.bubbleInfo.type), null, null, null, null);
                }
            }
            catch (Throwable e)
            {
                Logger.exception("TabBubbleDisplayer", 1, e, new Object[0]);
            }
        }
    };

    public TabBubbleDisplayer(HashMap<Integer, View> tabViews)
    {
        Logger.info("TabBubbleDisplayer", 1, "[TabBubbleDisplayer]");
        this.tabViews = tabViews;
    }

    public void onDestroy()
    {
        Logger.info("TabBubbleDisplayer", 2, "[onDestroy]");
        // Dropping the queued runnable keeps a pending show from running after destroy.
        TaskExecutor.getMainHandler().removeCallbacks(this.showRunnable);
        if ((this.bubblePopup != null) && (this.bubblePopup.isShowing())) {
            this.bubblePopup.dismiss();
        }
    }

    public void showTabBubble(TabBubbleInfo bubbleInfo)
    {
        if (Logger.isDebugEnabled()) {
            Logger.debug("TabBubbleDisplayer", 2, "[showTabBubble]");
        }
        if (bubbleInfo == null) {
            return;
        }
        this.bubbleInfo = bubbleInfo;
        // Replaces any earlier info; the checks run later on the main handler against the state at
        // that time.
        TaskExecutor.getMainHandler().post(this.showRunnable);
    }

    public void dismissBubble()
    {
        try
        {
            if (this.bubblePopup != null) {
                this.bubblePopup.dismiss();
            }
            return;
        }
        catch (Throwable e)
        {
            Logger.exception("TabBubbleDisplayer", 1, e, new Object[0]);
        }
    }

    public void onTabClicked(int entryId)
    {
        if (Logger.isDebugEnabled()) {
            Logger.log("TabBubbleDisplayer", 2, new Object[] { "[onTabClicked], entryId:", Integer.valueOf(entryId) });
        }
        // Recorded even with no bubble, so a later show still honours the current tab.
        this.currentTabId = entryId;
        if (this.bubbleInfo == null) {
            return;
        }
        // Choosing the bubble's own tab dismisses it; any other tab retries the show, which
        // returns at once if a bubble was already shown.
        if (entryId == this.bubbleInfo.entryId)
        {
            if (this.bubblePopup != null) {
                this.bubblePopup.dismiss();
            }
            return;
        }
        TaskExecutor.getMainHandler().post(this.showRunnable);
    }

    private int getBubbleType()
    {
        // Report type by entry id: 15 gives 0, 16 gives 1, 20 gives 2, 18 gives 3, 19 gives 4; any
        // other id, or no info, gives -1.
        if (this.bubbleInfo == null) {
            return -1;
        }
        if (this.bubbleInfo.entryId == 15) {
            return 0;
        }
        if (this.bubbleInfo.entryId == 16) {
            return 1;
        }
        if (this.bubbleInfo.entryId == 20) {
            return 2;
        }
        if (this.bubbleInfo.entryId == 18) {
            return 3;
        }
        if (this.bubbleInfo.entryId == 19) {
            return 4;
        }
        return -1;
    }

    private void sendAck()
    {
        if (Logger.isDebugEnabled()) {
            Logger.debug("TabBubbleDisplayer", 2, "[sendAck]");
        }
        if (this.bubbleInfo == null) {
            return;
        }
        try
        {
            // The body is {"entry_id": n} as UTF-8 bytes, for example {"entry_id":18}.
            JSONObject json = new JSONObject();
            json.put("entry_id", this.bubbleInfo.entryId);
            byte[] body = json.toString().getBytes("UTF-8");
            WnsRequestSender.getInstance().sendRequestBytes("cmshowar_message_plat.ack_entryid", body, new WnsRequestListener<byte[]>()
            {
                public int getStatus()
                {
                    return 0;
                }

                // The listener only logs; neither failure nor success changes state, and nothing
                // is retried.
                public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int eventId, long timestamp, String eventMsg, Object eventObject)
                {
                    if (Logger.isDebugEnabled()) {
                        Logger.log("TabBubbleDisplayer", 2, "onUIFailed serverCmd:cmshowar_message_plat.ack_entryid,errMsg:" + eventMsg);
                    }
                }

                public void notifyResult(WnsRequestListener.RequestFlags requestFlags, int errCode, Object bizBuffer, byte[] jceReturnObj)
                {
                    if (Logger.isDebugEnabled()) {
                        Logger.info("TabBubbleDisplayer", 2, "onUISuccess serverCmd:cmshowar_message_plat.ack_entryid");
                    }
                }
            });
            return;
        }
        catch (Throwable e)
        {
            Logger.error("TabBubbleDisplayer", 1, "request error:" + e.getMessage());
        }
    }
}
