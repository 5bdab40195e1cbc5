/*
 * Brackets each publish with TraceReporter trace 66. Step 1 covers preProcess, step 2 covers
 * createRequest and step 3 covers sending, and the trace ends on success or failure. The class
 * registers itself as its own observer to catch the outcome.
 */
package com.tencent.kapu.feeds.publish;

import android.content.Context;

import com.tencent.kapu.trace.TraceReporter;
import com.tencent.kapu.function.ValueConsumer;

public abstract class TracedFeedPublisher<R> extends FeedPublisher<R> implements FeedPublisher.PublishObserver {
    public TracedFeedPublisher(Context context) {
        super(context);
        // status is still 0 at this point, so registering with replay sends nothing.
        addObserver(this);
    }

    @Override
    protected void preProcess(ValueConsumer<R> r) {
        TraceReporter.start(66);
        TraceReporter.setParams(66, "", new int[] {getType()});
        TraceReporter.startStep(66, 1);
    }
    @Override
    protected void createRequest(R r, ValueConsumer<FeedPublisher<R>.RequestBuilder> callback) {
                TraceReporter.endStep(66, 1, 0, new Object[]{""});
                TraceReporter.startStep(66, 2);
    }
    @Override
    protected final
    void sendRequest(FeedPublisher<R>.RequestBuilder builder) {
        TraceReporter.endStep(66, 2, 0, new Object[]{""});
        TraceReporter.startStep(66, 3);
        TraceReporter.addStepExtra(66, 3, new Object[]{builder.toString()});
        super.sendRequest(builder);
    }

    @Override
    public void onSucceeded(FeedPublisher pub, String feedId, long time, String msg, String shareId) {
        TraceReporter.endStep(66, 3, 0, new Object[]{""});
        TraceReporter.end(66);
    }

    @Override
    public void onFailed(FeedPublisher pub, int stage, long code, String message) {
        // The failure stage maps to the open step: stage 2 ends step 1, stage 3 ends step 2 and
        // stage 4 ends step 3. The long code is narrowed to int.
        TraceReporter.endStep(66, stage - 1, (int) code, new Object[]{"type=" + getType(), message == null ? "" : message});
        TraceReporter.end(66);
    }

    @Override
    public void onStatusChanged(FeedPublisher pub, int progress) {
    }
}
