/*
 * Builds and drives the top action bar of a web page. init creates the bar with a back action,
 * updateIntent sets up the back and share buttons from intent extras, onResult shows the page
 * title, and refresh clears the background. updateIntent uses the bar without a null check, so
 * init must run first. The height is computed once and cached, and the share dialog is created on
 * first use and then reused.
 */
package com.tencent.kapu.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tencent.common.log.Logger;
import com.tencent.hybrid.ui.BaseTitleBar;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.util.DisplayUtil;
import com.tencent.view.ActionBar;

public class WebViewTitleBar extends BaseTitleBar
{
    private ActionBar actionBar;
    private int actionBarHeight;
    private WebviewShareDialog shareDialog;

    public WebViewTitleBar(int style)
    {
        super(style);
    }

    @Override
    public View getView()
    {
        return actionBar;
    }

    @Override
    public int getHeight()
    {
        // A value of 0 means not yet computed; the result is 44 dp of bar plus the status bar
        // height, and later calls reuse it.
        if (actionBarHeight == 0)
        {
            actionBarHeight = DisplayUtil.dpToPx(KapuApp.getContext(), 44.0F) + WebViewUtil.getStatusBarHeight(activity);
        }
        return actionBarHeight;
    }

    @Override
    public void init(final Activity activity, Intent intent, final View.OnClickListener onClickListener)
    {
        actionBar = new ActionBar(activity);
        actionBar.setId(R.id.webview_action_bar);
        actionBar.setOnLeftClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The back button hands control to the activity's own back handling.
                QAPMActionInstrumentation.onClickEventEnter(view, this); activity.onBackPressed(); QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void updateIntent(Intent intent, final String url)
    {
        if (intent.getBooleanExtra("hideBackBtn", false))
        {
            actionBar.getLeftText().setVisibility(View.GONE);
        }

        // Top padding equal to the status bar height keeps the bar content below the status bar,
        // matching the extra height counted in getHeight.
        actionBar.setPadding(0, WebViewUtil.getStatusBarHeight(activity), 0, 0);
        // With hideShareBtn set, the method returns before any share icon or right-click listener
        // is set.
        if (intent.getBooleanExtra("hideShareBtn", false))
        {
            return;
        }

        actionBar.setMoreButtonImageResource(R.drawable.webview_share_btn);
        actionBar.setOnRightClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Share info is reloaded on each click for the url captured when updateIntent ran.
                QAPMActionInstrumentation.onClickEventEnter(view, this); if (shareDialog == null)
                {
                    shareDialog = new WebviewShareDialog(actionBar.getContext(), page);
                }

                shareDialog.setShareInfo(ShareInfo.get(url), url);

                // A dialog that is already showing is left as is, and the exit hook still runs on
                // this path.
                if (shareDialog.isShowing())
                {
                    QAPMActionInstrumentation.onClickEventExit();
                    return;
                }

                // A failure to show is logged, not thrown.
                try
                {
                    shareDialog.show();
                }
                catch (Exception e)
                {
                    Logger.error("WebViewTitleBar", 1, "show dialog exception=", e);
                }

                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onResult(String title)
    {
        if (actionBar != null)
        {
            actionBar.setTitleText(title);
        }

        // The title is also stored in the static WebViewUtil.title, even when no bar exists.
        WebViewUtil.title = title;
    }

    @Override
    public void refresh()
    {
        super.refresh();
        if (actionBar != null)
        {
            // Colour 0 is fully transparent.
            actionBar.setBackgroundColor(0);
        }
    }
}
