/*
 * Takes a photo with the base camera screen, uploads the saved file, and then asks a face service
 * to process it. onMediaPathSaved hands the file path to the upload manager. When the upload
 * reports success, the uploaded file's address and the upload's session id go into a JSON body,
 * which postJson sends on the activity's OkHttp client. Both network steps are asynchronous, so
 * the screen shows its in-progress text and never blocks.
 */
package com.tencent.kapu.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.cos.PublishListener;
import com.tencent.cos.PublishRequest;
import com.tencent.cos.PublishResult;
import com.tencent.cos.PublishTaskManager;
import com.tencent.kapu.R;
import com.tencent.util.PermissionPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceActivity extends BaseCameraActivity {
    private TextView resultTips;
    private OkHttpClient httpClient;
    /** The setting that names the face service; it is on this machine unless set otherwise. */
    public static final String KEY_FACE_URL = "face_server_url";
    /**
     * Read once, when the activity object is created, so a changed setting only affects later
     * instances.
     */
    String faceUrl = (String) PermissionPrefs.get(KEY_FACE_URL, "http://127.0.0.1:8788/pinchapi/facepinch");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_face);
        FrameLayout rootView = this.findViewById(R.id.root_view);
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        super.initCameraView(rootView);
        resultTips  = this.findViewById(R.id.face_result_tips);
        resultTips.bringToFront();
        // One client per activity, with a ten-second limit each on connecting, reading and
        // writing; a service that stays silent ends in onFailure after that time.
        httpClient = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10,TimeUnit.SECONDS)
                .writeTimeout(10,TimeUnit.SECONDS).build();

    }

    @Override
    public void onMediaPathSaved(String srcPath) {
        super.onMediaPathSaved(srcPath);
        // Set before publishing, because the upload and the service call that follow both complete
        // later through callbacks.
        resultTips.setText("识别中...");
        PublishRequest cosUploadRequest = new PublishRequest();
        List localPathList = new ArrayList<String>();
        localPathList.add(srcPath);
        cosUploadRequest.filePaths = localPathList;
        cosUploadRequest.fileType = 3;
        cosUploadRequest.filePaths = localPathList;
        cosUploadRequest.cmd = "cmshowar_cos_auth.apply_upload_file";
        // The uploader allocates the request id. The same id is sent back to the face service as
        // session_id.
        PublishTaskManager.getInstance().publishFile(this, cosUploadRequest, new PublishListener() {
            @Override
            public void onPublishComplete(int sessionID, PublishResult cosUploadResult) {
                // Only a result code of 0 continues. urls is keyed by the uploaded path.
                if (cosUploadResult.code == 0) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("app_id","YOUR_APP_ID");
                        object.put("url",cosUploadResult.urls.get(srcPath));
                        object.put("gender",-1);
                        object.put("session_id",sessionID);
                        // Only JSON building errors are caught here; postJson catches its own
                        // failures, so nothing thrown while sending reaches this handler.
                        postJson(faceUrl,object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onPublishProgress(int sessionID, String filePath, int currentProgress, long allProgress) {
            }
        });

    }
    public void postJson(String url, JSONObject jsonObject){
        try {
            // The body is the object's compact string form, sent with a JSON UTF-8 content type.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            // enqueue returns at once and runs the call on OkHttp's own threads, so both callbacks
            // below run off the main thread and must not touch views directly.
            httpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Connection errors and timeouts arrive here and are only logged.
                    Log.e(TAG, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        new JSONObject(response.body().string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
    @Override
    public int getCameraType() {
        return 2;
    }

    @Override
    public int getCaptureMode() {
        return 2;
    }
}
