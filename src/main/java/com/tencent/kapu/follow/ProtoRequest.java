/*
 * Sends a protobuf command over WNS in three asynchronous steps supplied by subclasses.
 * prepareRequest builds the request and passes it to a consumer. That consumer sends it, with
 * newResponse() as the message the reply is decoded into. handleResponse then turns that reply
 * into a result and passes it on to onSuccess.
 */
package com.tencent.kapu.follow;

import com.google.protobuf.GeneratedMessageLite;

import com.tencent.kapu.function.ValueConsumer;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

public abstract class ProtoRequest<Request extends GeneratedMessageLite, Response extends GeneratedMessageLite, Result>
        implements CommandRequest<Result> {

    public void send(final Callback<Result> callback) {
        prepareRequest(new ValueConsumer<Request>() {
            @Override
            public void accept(Request request) {
                WnsRequestSender.getInstance().sendRequest(getCommand(), request, newResponse(), new WnsRequestListener<Response>() {
                    @Override
                    public void notifyResult(WnsRequestListener.RequestFlags requestFlags, int reqSeq, Object cookie, Response response) {
                        // onSuccess fires only if handleResponse calls accept; if it never does,
                        // the caller gets no callback at all.
                        handleResponse(response, new ValueConsumer<Result>() {
                            @Override
                            public void accept(Result result) {
                                callback.onSuccess(result);
                            }
                        });
                    }

                    @Override
                    public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int reqSeq, long event, String detail, Object cookie) {
                        // Failure events skip handleResponse and go straight to onFailure.
                        callback.onFailure(event, detail);
                    }

                    @Override
                    public int getStatus() {
                        return 0;
                    }
                });
            }
        });
    }

    protected abstract void handleResponse(Response response, ValueConsumer<Result> callback);

    protected abstract Response newResponse();

    protected abstract void prepareRequest(ValueConsumer<Request> callback);
}
