/*
 * Sends a JSON-encoded command over WNS and hands the parsed reply to a callback. Subclasses fill
 * the body in buildBody and convert the reply in parseResponse. send runs both around a single
 * sendRequestBytes call made under getCommand().
 */
package com.tencent.kapu.follow;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

public abstract class JsonRequest<R> implements CommandRequest<R> {
    public void send(final Callback<R> callback) {
        try {
            JSONObject requestJson = new JSONObject();
            buildBody(requestJson);
            byte[] requestBytes = requestJson.toString().getBytes("UTF-8");
            WnsRequestListener<byte[]> listener = new WnsRequestListener<byte[]>() {
                @Override
                public void notifyResult(WnsRequestListener.RequestFlags requestFlags, int reqSeq,
                                         Object cookie, byte[] body) {
                    R result = null;
                    try {
                        String ret = new String(body, "UTF-8");
                        JSONObject replyJson = new JSONObject(ret);
                        // A JSONException or encoding failure leaves result null, yet onSuccess is
                        // still called, so callers must accept a null result.
                        result = parseResponse(replyJson);
                    } catch (JSONException e) {
                        // ignored
                    } catch (UnsupportedEncodingException e) {
                        // ignored
                    }
                    callback.onSuccess(result);
                }

                @Override
                public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int reqSeq, long event, String detail, Object cookie) {
                    // Transport events go straight to onFailure with the event code and detail
                    // text.
                    callback.onFailure(event, detail);
                }

                @Override
                public int getStatus() {
                    return 0;
                }
            };
            // If buildBody or encoding throws, the exception is swallowed before sending and the
            // callback is never called.
            WnsRequestSender.getInstance().sendRequestBytes(getCommand(), requestBytes, listener);
        } catch (UnsupportedEncodingException e) {
            // ignored
        } catch (JSONException e) {
            // ignored
        }
    }

    protected abstract void buildBody(JSONObject message) throws JSONException;

    protected abstract R parseResponse(JSONObject message) throws JSONException;
}
