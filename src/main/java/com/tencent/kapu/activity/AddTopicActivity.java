/*
 * Lets the user pick a topic. A topic rank request is sent once at creation, and its response
 * fills a recommended section and a hot section with topic chips. Each chip carries its Topic as
 * its view tag; onClick reads the tag back and returns it to the caller as the "TopicData" result
 * extra. A cancel button is shown only when the launching intent carried a "TopicData" extra, and
 * it returns a null topic; the close button returns RESULT_OK with no data. The remaining
 * overrides wrap lifecycle and key callbacks in QAPM instrumentation calls.
 */
package com.tencent.kapu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.managers.TopicManager;
import com.tencent.kapu.ssomodel.feeds.GetTopicRankV2Req;
import com.tencent.kapu.ssomodel.feeds.GetTopicRankV2Rsp;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.util.DisplayUtil;
import com.tencent.util.NotchUtils;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.ArrayList;

@QAPMInstrumented
public class AddTopicActivity extends BaseTitleBarActivity implements View.OnClickListener {

    private View cancelButton;
    ViewGroup recommendsContainer;
    FlexboxLayout recommendsLayout;
    FlexboxLayout hotsLayout;

    /**
     * The two title-bar flags are assigned before super.onCreate. Tracing starts first, and
     * activityCreateEndIns closes the create measurement once the views and data are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        immersive = true;
        titleBarShadow = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_topic);
        initViews();
        initData();
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        NotchUtils.adaptNotch(this, this, findViewById(R.id.view_notch));

        // The left text is hidden so only the close image remains. Tapping it reports RESULT_OK
        // with no data intent.
        titleBar.getLeftText().setVisibility(View.GONE);
        titleBar.setTitleText(R.string.select_topic);
        titleBar.setLeftImage(R.drawable.common_black_close);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                setResult(RESULT_OK);
                finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        recommendsContainer = findViewById(R.id.layout_recommends);
        recommendsLayout = findViewById(R.id.flexbox_recommends);
        hotsLayout = findViewById(R.id.flexbox_hots);
        cancelButton = findViewById(R.id.btn_cancel);
        // With a null intent the cancel button keeps its layout visibility and gets no click
        // listener.
        Intent intent = getIntent();
        if (intent != null) {
            Object obj = intent.getSerializableExtra("TopicData");
            // No topic was passed in, so there is nothing to clear, and the cancel button is
            // hidden.
            if (obj == null) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QAPMActionInstrumentation.onClickEventEnter(v, this);
                        // Cancelling returns RESULT_OK with a null "TopicData" extra, unlike the
                        // close button, which sends no data.
                        returnSelectedTopic(null);
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
    }

    /**
     * The topic table fetch is started with no callback, and the rank request is sent right away
     * without waiting for it.
     */
    private void initData() {
        TopicManager.getInstance().fetchTopicTable(null);
        requestTopicRank();
    }

    protected void requestTopicRank() {
        GetTopicRankV2Req req = new GetTopicRankV2Req();
        req.count = -1L;
        req.index = 0;
        WnsRequestSender.getInstance().sendRequestJce(true, false,
                "cmshowar_srf_proxy.HomePage_GetTopicRankV2", req, GetTopicRankV2Rsp.class, new WnsRequestListener() {
                    @Override
                    public void notifyResult(WnsRequestListener.RequestFlags eventCmd, int appErrorCode, Object reqObj, Object rspObj) {
                        if (Logger.isDebugEnabled())
                            Logger.log(TAG, 2, "onUISuccess rspObj:" + rspObj);
                        // A reply may arrive after the activity has started finishing; its views
                        // are then left untouched.
                        if (isFinishing()) {
                            return;
                        }
                        // The reply is used only when both the request and the response have the
                        // expected types; otherwise nothing is shown.
                        if (reqObj instanceof GetTopicRankV2Req) {
                            if (rspObj instanceof GetTopicRankV2Rsp) {
                                GetTopicRankV2Rsp rsp = (GetTopicRankV2Rsp) rspObj;
                                ArrayList<TopicManager.Topic> recommendsList = TopicManager.getInstance().filterTopics(rsp.recmd_list);
                                // A null or empty recommended list hides its whole container. The
                                // hot section has no container toggle, so it simply stays empty.
                                if (recommendsList == null || recommendsList.size() <= 0) {
                                    recommendsContainer.setVisibility(View.GONE);
                                } else {
                                    recommendsContainer.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < recommendsList.size(); i++) {
                                        View view = createTopicView(AddTopicActivity.this, recommendsList.get(i));
                                        view.setOnClickListener(AddTopicActivity.this);
                                        if (view != null) {
                                            recommendsLayout.addView(view);
                                        }
                                    }
                                }
                                // The hot topics go through the same filterTopics step and become
                                // chips in hotsLayout, in list order.
                                ArrayList<TopicManager.Topic> topicList = TopicManager.getInstance().filterTopics(rsp.topic_list);
                                if (topicList != null && topicList.size() > 0) {
                                    for (int i = 0; i < topicList.size(); i++) {
                                        View view = createTopicView(AddTopicActivity.this, topicList.get(i));
                                        view.setOnClickListener(AddTopicActivity.this);
                                        if (view != null) {
                                            hotsLayout.addView(view);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void notifyEvent(WnsRequestListener.RequestFlags eventCmd, int dataSource, long errorCode, String errorMsg, Object reqObj) {
                        if (Logger.isDebugEnabled())
                            Logger.log(TAG, 2, "onUIFailed retCode:" + errorCode + " errMsg:" + errorMsg);
                    }

                    @Override
                    public int getStatus() {
                        return 0;
                    }
                });
    }

    /**
     * Returns null if either argument is null. Otherwise the chip is 30dp tall with wrap-content
     * width and 12dp right and bottom margins. Because it is inflated without a parent, these
     * layout params are set explicitly.
     */
    public static View createTopicView(Activity activity, TopicManager.Topic topic) {
        if (topic == null || activity == null) {
            return null;
        }
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DisplayUtil.dpToPx(BaseApplication.getContext(), 30.0F));
        params.rightMargin = params.bottomMargin = DisplayUtil.dpToPx(BaseApplication.getContext(), 12.0F);

        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.activity_create_works_topic, null);
        // The Topic is stored as the view tag, and onClick reads it back from there.
        contentView.setTag(topic);

        TextView textView = contentView.findViewById(R.id.topic_content);
        textView.setText(topic.mTitle);

        View deleteView = contentView.findViewById(R.id.topic_delete);
        // The delete icon of the shared chip layout is hidden, so the chip shows only the title.
        deleteView.setVisibility(View.GONE);

        contentView.setLayoutParams(params);
        return contentView;
    }

    /**
     * Only taps on views with id layout_topic whose tag is a Topic return a result; any other tap
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.layout_topic) {
            Object object = v.getTag();
            if (object instanceof TopicManager.Topic) {
                returnSelectedTopic((TopicManager.Topic) object);
            }
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Sends RESULT_OK with the topic, or null, under "TopicData", then closes the screen.
     */
    private void returnSelectedTopic(TopicManager.Topic topic) {
        Intent data = new Intent();
        data.putExtra("TopicData", topic);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public int getStatuBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isTitleBarHidden() {
        return false;
    }

    /**
     * This and the following overrides only surround the base-class call with QAPM begin and end,
     * or state, notifications.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        QAPMActionInstrumentation.onKeyDownAction(i, getClass().getName());
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    protected void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
