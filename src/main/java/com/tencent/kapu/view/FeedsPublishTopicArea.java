/*
 * Shows either a topic row with the topic title or a placeholder when no topic is set, swapping
 * the two inflated child views in setTopic. The view starts with no topic.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.kapu.R;
import com.tencent.kapu.managers.TopicManager;

public class FeedsPublishTopicArea extends FrameLayout {

    private View presentView;
    private View absentView;

    private TopicManager.Topic topic;
    private TextView topicText;

    public FeedsPublishTopicArea(Context context) {
        super(context);
        initView();
    }

    public FeedsPublishTopicArea(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.feeds_publish_topic_area, this);
        presentView = findViewById(R.id.topic_present);
        absentView = findViewById(R.id.topic_absent);

        topicText = findViewById(R.id.topic_content);

        setTopic(null);
    }

    /**
     * Passing null hides the topic row and shows the placeholder, leaving the old title text in
     * place.
     */
    public void setTopic(TopicManager.Topic topic) {
        this.topic = topic;
        if (this.topic == null) {
            absentView.setVisibility(View.VISIBLE);
            presentView.setVisibility(View.GONE);
        } else {
            absentView.setVisibility(View.GONE);
            presentView.setVisibility(View.VISIBLE);
            topicText.setText(this.topic.mTitle);
        }
    }

    public TopicManager.Topic getTopic() {
        return topic;
    }

}
