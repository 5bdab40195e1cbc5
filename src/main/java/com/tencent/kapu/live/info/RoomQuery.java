/*
 * Sends one HTTP request to a fixed URL on a TaskExecutor task and hands the parsed JSON reply to
 * a callback. A non-null param turns the request into a POST with the JSON as its body, and a null
 * param sends the connection's default GET. The callback gets the response code and JSON object on
 * HTTP 200, and the code with null on other statuses. When anything in the request or parsing
 * throws, it gets -1 with null.
 */
package com.tencent.kapu.live.info;

import android.text.TextUtils;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class RoomQuery {
    private String url;

    public interface QueryCallback {
        void onResult(RoomQuery roomQuery, int respCode, JSONObject response);
    }

    public RoomQuery(String url) {
        this.url = url;
    }

    public void query(final JSONObject param, final QueryCallback callback) {
        // An empty URL or a null callback makes the call return without starting a task, so no
        // result ever arrives.
        if (!TextUtils.isEmpty(this.url) && callback != null) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection urlConnection = null;
                    InputStream inputStream = null;
                    ByteArrayOutputStream result = null;
                    Logger.info("live_LiveQueryTask", 1, "query mUrl:" + RoomQuery.this.url);
                    try {
                        urlConnection = (HttpURLConnection) QAPMInstrumentation.openConnection(new URL(RoomQuery.this.url).openConnection());
                        urlConnection.setRequestProperty("Content-type", "application/json");
                        if (param != null) {
                            urlConnection.setDoOutput(true);
                            urlConnection.setUseCaches(false);
                            urlConnection.setRequestMethod("POST");
                            // getOutputStream opens the connection itself, so the later connect()
                            // only matters for GET. The body is encoded with the platform default
                            // charset.
                            urlConnection.getOutputStream().write(param.toString().getBytes());
                        }
                        urlConnection.connect();
                        int respCode = urlConnection.getResponseCode();
                        Logger.info("live_LiveQueryTask", 1, "query mUrl:" + RoomQuery.this.url + " respCode:" + respCode);
                        // Only 200 counts as success, so another 2xx code such as 201 goes back
                        // with a null body.
                        if (respCode != 200) {
                            callback.onResult(RoomQuery.this, respCode, null);
                            return;
                        }
                        inputStream = urlConnection.getInputStream();
                        result = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        // Reads 4096-byte chunks until read returns -1 at end of stream.
                        while (true) {
                            int bytes = inputStream.read(buffer);
                            if (bytes == -1) {
                                break;
                            }
                            result.write(buffer, 0, bytes);
                        }
                        // The body is decoded with the default charset, and invalid JSON throws
                        // and is reported as -1 below.
                        callback.onResult(RoomQuery.this, respCode, new JSONObject(result.toString()));
                    } catch (Throwable e) {
                        Logger.exception("live_LiveQueryTask", 1, e, new Object[0]);
                        callback.onResult(RoomQuery.this, -1, null);
                    } finally {
                        // Cleanup failures are only logged, after the callback has already been
                        // called.
                        try {
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (result != null) {
                                result.close();
                            }
                        } catch (Exception e) {
                            Logger.exception("live_LiveQueryTask", 1, e, new Object[0]);
                        }
                    }
                }
            });
        }
    }
}
