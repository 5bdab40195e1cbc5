/*
 * Lets Weex script drive the shared KapuMusicPlayer and the music box UI. setMusicInfoList turns a
 * JSON playlist into MusicInfo objects and hands the list to the player. playControl maps numeric
 * commands to play, pause and stop. uiControl and musicBoxUiControl post an ExtraData event with
 * code 6 on the default EventBus. mCurTitle and mCurPageStatus remember the last uiControl values
 * so setMusicInfoList can show the box again with them.
 */
package com.tencent.weex.modules;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.common.log.Logger;
import com.tencent.kapu.event.ExtraData;
import com.tencent.kapu.music.KapuMusicPlayer;
import com.tencent.kapu.music.MusicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MusicModule extends BaseModule {

    static final String TAG = "MusicModule";

    private String mCurTitle;
    /**
     * Starts at 1 so that a playlist loaded before any uiControl call still posts page status 1.
     */
    private int mCurPageStatus = 1;

    public void initMusicInfo(String s, JSCallback jsCallback) {

    }

    /**
     * optString and optInt yield "" and 0 for absent keys, so missing fields take defaults instead
     * of throwing.
     */
    private MusicInfo parseMusicInfo(JSONObject jsonObject) {
        try {
            MusicInfo musicInfo = new MusicInfo();
            musicInfo.musicId = jsonObject.optString("musicId");
            musicInfo.singer = jsonObject.optString("singer");
            musicInfo.songName = jsonObject.optString("songName");
            musicInfo.musicUrl = jsonObject.optString("musicUrl");
            musicInfo.albumUrl = jsonObject.optString("albumUrl");
            musicInfo.playType = jsonObject.optInt("playType");
            musicInfo.isPlayForbidden = jsonObject.optInt("isPlayForbidden");
            musicInfo.seekTo = jsonObject.optInt("seekTo");
            return musicInfo;
        } catch (Throwable e) {
            Logger.error(TAG, 1, e);
        }
        return null;
    }

    @JSMethod(uiThread = false)
    public void setMusicInfoList(String paramJson, JSCallback jsCallback) {
        if (Logger.isInfoEnabled()) {
            Logger.debug(TAG, 2, "[setMusicInfoList], paramJson:" + paramJson);
        }
        try {
            ArrayList<MusicInfo> musicInfoList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(paramJson);
            // optInt makes a missing "from" 0. A missing "musicInfo" array or malformed JSON ends
            // in the catch, and the script gets "WX_FAILED". Example:
            // {"from":3,"pageId":"p","musicInfo":[{"playType":1}]} stores one entry and, since
            // that is not try mode, posts showOrHide 1 with the remembered title and status.
            int from = jsonObject.optInt("from");
            String pageId = jsonObject.optString("pageId");
            JSONArray jsonArray = jsonObject.optJSONArray("musicInfo");
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                MusicInfo musicInfo = parseMusicInfo(object);
                musicInfo.pageId = pageId;
                if (musicInfo != null) {
                    musicInfoList.add(musicInfo);
                }
            }
            KapuMusicPlayer.getInstance().setMusicInfo(from, musicInfoList);
            if (from == 3 && !isTryMode(musicInfoList)) {
                musicBoxUiControl(mCurTitle, mCurPageStatus, 1);
            }
            if (jsCallback != null) {
                jsCallback.invoke("WX_SUCCESS");
            }

        } catch (Throwable e) {
            Logger.error(TAG, 1, e);
            if (jsCallback != null) {
                jsCallback.invoke("WX_FAILED");
            }
        }
    }

    /**
     * True only for a list of exactly one entry whose playType is 2; two entries with playType 2
     * are not try mode.
     */
    private boolean isTryMode(List<MusicInfo> infos) {
        if (infos != null && infos.size() == 1) {
            MusicInfo musicInfo = infos.get(0);
            if (musicInfo != null && musicInfo.playType == 2) {
                Logger.debug(TAG, 2, "try-mode.");
                return true;
            }
        }
        return false;
    }

    @JSMethod(uiThread = false)
    public void playControl(int cmd) {
        if (Logger.isInfoEnabled()) {
            Logger.debug(TAG, 2, "[playControl], status:" + cmd);
        }
        // Commands are dropped silently while the player is not playable or a splash video is
        // playing. Values other than 1, 2 and 3 are ignored as well.
        if (!KapuMusicPlayer.getInstance().isPlayable()) {
            Logger.info(TAG, 2, "NOT allow to play music.");
            return;
        }
        if (KapuMusicPlayer.getInstance().isSplashVideoPlaying()) {
            Logger.info(TAG, 2, "Splash video is playing. Ignore cmd.");
            return;
        }
        if (cmd == 1) {
            KapuMusicPlayer.getInstance().playMusic();
        } else if (cmd == 2) {
            KapuMusicPlayer.getInstance().pauseMusic();
        } else if (cmd == 3) {
            KapuMusicPlayer.getInstance().stopMusic();
        }
    }

    /**
     * Runs on the UI thread. The values are saved before posting, so a later playlist with from 3
     * reuses this title and page status, while a parse failure keeps the previous values.
     */
    @JSMethod(uiThread = true)
    public void uiControl(String paramJson) {
        if (Logger.isInfoEnabled()) {
            Logger.debug(TAG, 2, "[uiControl], paramJson:" + paramJson);
        }
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            int pageStatus = jsonObject.optInt("pageStatus");
            int showOrHide = jsonObject.optInt("showOrHide");
            String title = jsonObject.optString("title");
            mCurPageStatus = pageStatus;
            mCurTitle = title;
            musicBoxUiControl(title, pageStatus, showOrHide);
        } catch (Throwable e) {
            Logger.error(TAG, 1, e);
        }
    }

    private void musicBoxUiControl(String title, int pageStatus, int showOrHide) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("pageStatus", pageStatus);
        params.put("showOrHide", showOrHide);
        EventBus.getDefault().post(new ExtraData(6, params));
    }
}
