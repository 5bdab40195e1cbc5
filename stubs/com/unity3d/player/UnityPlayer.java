/*
 * Stands in for Unity's player as a plain FrameLayout whose lifecycle calls only keep a flag or do
 * nothing, unlike Unity's, which drive the engine.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Unity engine's player view (the engine is not part of this build): a plain
 * view with the player's calls. It loads no scene and animates nothing: its one picture is this
 * plain view. It does the part of the engine that the app waits for: once the player is created
 * and shown in a window (where the engine gets its surface), it sends the notices EngineAwake and
 * EngineStartFinished; it answers each command that carries a seq with a reply (ret 0) under the
 * name the app reads, and a screenshot command with a picture of this view, drawn at the size of
 * the window the engine renders to, written to a file. Each avatar that Avatar_Create asks for is
 * that picture: for each id, a file id.png in saveDir, its path answered under paths (for type 1,
 * the dynamic avatar that the app hands on, this stand-in renders no video: the file is that
 * picture too). It follows the app's events that it handles (notify_add_event) and, for each one
 * that the app hands it (NotifyEvent), sends the event that tells it is done (Event_Notify).
 * Notices and replies go, on the main thread, to the player's handleUnityMessage(String), which
 * the engine calls by name.
 */
public class UnityPlayer extends FrameLayout {

    /** Replies named otherwise than their command; any other command is answered under its own name. */
    private static final Map<String, String[]> REPLIES = new HashMap<>();

    static {
        REPLIES.put("Camera_ScreenShot", new String[]{"Screen_Shot"});
        REPLIES.put("SweetNest_ScreenShot", new String[]{"Screen_Shot"});
        REPLIES.put("Devices_GetUnitySystemInfo", new String[]{"Unitysystem_Info"});
        REPLIES.put("Camera_PhotoTemplateImport", new String[]{"PhotoTemplateImport"});
        REPLIES.put("SkeletonAnimation_PlayAnimation", new String[]{"AnimationStart", "AnimationComplete"});
        REPLIES.put("Bubble_Show", new String[]{"BubbleShow"});
        REPLIES.put("Bubble_Hide", new String[]{"BubbleHide"});
    }

    /** The app's events that the engine handles, and the event each one ends with. */
    private static final Map<String, String> EVENTS = new HashMap<>();

    static {
        EVENTS.put("RecommendStrangerShowHome", "RecommendStrangerComplete");
    }

    /** The engine's one player: the last one created. */
    private static UnityPlayer player;

    private final Handler main = new Handler(Looper.getMainLooper());
    private IBinder awakeIn;
    private boolean paused;

    /**
     * Unity's constructor loads the engine and its surface; this one only paints a fixed
     * background and becomes the player that UnitySendMessage answers through.
     */
    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xD8, 0xDC, 0xE8));
        player = this;
    }

    /** Sends method(arg) to the engine object gameObject; a command with a seq is answered. */
    public static void UnitySendMessage(String gameObject, String method, String arg) {
        // gameObject is never read, while Unity routes the message to the scene object of that
        // name; here only commands with a seq, or NotifyEvent for a known event, get a response.
        final UnityPlayer target = player;
        try {
            final JSONObject request = new JSONObject(arg);
            if (target != null && request.optLong("seq") != 0) {
                target.main.post(() -> target.answer(method, request));
            }
            String done = EVENTS.get(request.optString("eventName"));
            if (target != null && "NotifyEvent".equals(method) && done != null) {
                JSONObject data = new JSONObject().put("eventName", done).put("uid", request.opt("uid"));
                target.main.post(() -> target.notice("Event_Notify", data));
            }
        } catch (JSONException e) {
            Log.w("UnityPlayer", "not a command: " + arg);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The engine starts once a window gives it its surface; a new host window starts it again.
        if (awakeIn != getWindowToken()) {
            awakeIn = getWindowToken();
            main.post(() -> {
                notice("EngineAwake", null);
                notice("EngineStartFinished", null);
                for (String event : EVENTS.keySet()) {
                    notice("notify_add_event", new JSONObject(Collections.singletonMap("eventName", event)));
                }
            });
        }
    }

    /** Sends the engine's notice notification, with its notify_data when it has one. */
    private void notice(String notification, JSONObject data) {
        try {
            deliver(new JSONObject().put("cmd", "CmMsg.Base_Notification").put("notification", notification)
                    .putOpt("notify_data", data).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void answer(String method, JSONObject request) {
        try {
            JSONObject reply = new JSONObject().put("seq", request.optLong("seq")).put("ret", 0);
            try {
                if (method.endsWith("ScreenShot") || "CreateIconForArk".equals(method)) {
                    reply.put("path", picture(request, request.has("path") ? new File(request.optString("path"))
                            : new File(getContext().getCacheDir(), "unity_shot_" + request.optLong("seq") + ".png")));
                } else if ("Avatar_Create".equals(method)) {
                    JSONObject paths = new JSONObject();
                    JSONArray ids = request.optJSONArray("ids");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        paths.put(ids.optString(i), picture(request, new File(request.optString("saveDir"), ids.optString(i) + ".png")));
                    }
                    reply.put("paths", paths);
                }
            } catch (IOException e) {
                reply.put("ret", -1);
            }
            for (String name : REPLIES.containsKey(method) ? REPLIES.get(method) : new String[]{method}) {
                deliver(reply.put("cmd", "CmMsg." + name).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Draws this view, stretched to the size of the window the engine renders to (the player's
     * window, or the display before it has one), into a PNG: the region x, y, w, h of it or the
     * size width x height when asked; written to file.
     */
    private String picture(JSONObject request, File file) throws IOException {
        View window = getRootView();
        boolean shown = isAttachedToWindow() && window.getWidth() > 0 && window.getHeight() > 0;
        int width = shown ? window.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = shown ? window.getHeight() : getResources().getDisplayMetrics().heightPixels;
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.scale(width / (float) Math.max(1, getWidth()), height / (float) Math.max(1, getHeight()));
        draw(canvas);
        int x = Math.min(request.optInt("x"), picture.getWidth() - 1);
        int y = Math.min(request.optInt("y"), picture.getHeight() - 1);
        if (request.optInt("w") > 0 && request.optInt("h") > 0) {
            picture = Bitmap.createBitmap(picture, x, y, Math.min(request.optInt("w"), picture.getWidth() - x),
                    Math.min(request.optInt("h"), picture.getHeight() - y));
        }
        if (request.optInt("width") > 0 && request.optInt("height") > 0) {
            picture = Bitmap.createScaledBitmap(picture, request.optInt("width"), request.optInt("height"), true);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Hands a message to the player's handleUnityMessage, as the engine does. */
    private void deliver(String message) {
        try {
            getClass().getMethod("handleUnityMessage", String.class).invoke(this, message);
        } catch (ReflectiveOperationException e) {
            Log.w("UnityPlayer", "no receiver for " + message, e);
        }
    }

    /**
     * Unity's pause stops the engine's loop and rendering; here it only sets the flag isPaused
     * returns, and resume clears it.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Unity hands this surface to the engine to render on; here it is only checked for null.
     */
    public boolean displayChanged(int display, Surface surface) {
        return surface != null;
    }

    /**
     * Empty, while Unity passes focus changes on to the engine.
     */
    public void windowFocusChanged(boolean hasFocus) {
    }

    /**
     * Unity's quit shuts the engine down; here it calls kill, whose body is empty.
     */
    public void quit() {
        kill();
    }

    protected boolean isFinishing() {
        return false;
    }

    protected void kill() {
    }
}
