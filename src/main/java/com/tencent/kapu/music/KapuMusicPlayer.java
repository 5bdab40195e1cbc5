/*
 * Keeps one shared music player built on a MediaPlayerWrapper and a synchronized play list.
 * setMusicInfo replaces the list and picks the track to load, and playMusicAt jumps to an index.
 * Event 6 from the wrapper moves on to the next track, wrapping round to the start of the list.
 * playMusic and pauseMusic act only while the current track is playable, and their timestamps add
 * listened time to totalPlayTime, which reportStayTime sends and then clears. Splash-video calls
 * pause the music when a launch video starts and play it again when the video ends.
 */
package com.tencent.kapu.music;

import android.text.TextUtils;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.event.ExtraData;
import com.tencent.kapu.event.MapPayload;
import com.tencent.kapu.utils.ReportUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class KapuMusicPlayer implements MusicPlaybackListener {

    /**
     * Created lazily by several methods and set to null by destroy, so most uses check it for null
     * first.
     */
    private MediaPlayerWrapper player;
    public boolean autoPlay = false;
    private MusicInfo currentMusic;
    /**
     * Position of currentMusic in playList; try mode and stopMusic leave it unchanged.
     */
    private int currentIndex;
    /**
     * Milliseconds of listening, summed over play/pause and play/stop pairs; playStartTime is 0
     * while no timed run is open.
     */
    private long totalPlayTime = 0;
    private long playStartTime = 0;

    /**
     * Each single call is synchronized on the list, and getPlayList hands out this same object.
     */
    private List<MusicInfo> playList = Collections.synchronizedList(new ArrayList());

    private AtomicBoolean splashVideoPlaying = new AtomicBoolean(false);
    private AtomicBoolean splashVideoEnded = new AtomicBoolean(false);
    private AtomicBoolean halted = new AtomicBoolean(false);

    private static KapuMusicPlayer instance;

    /**
     * Lazily created and synchronized, so concurrent first calls share a single instance.
     */
    public static synchronized KapuMusicPlayer getInstance() {
        if (instance == null) {
            instance = new KapuMusicPlayer();
        }
        return instance;
    }

    /**
     * Registers itself with the wrapper so wrapper events reach onPlaybackEvent.
     */
    public KapuMusicPlayer() {
        Logger.info("KapuMusicPlayer", 1, "[KapuMusicPlayer] constructor.");
        if (null == player) {
            player = new MediaPlayerWrapper();
        }
        player.addListener(this);
    }

    /**
     * 试用模式：列表只有一首且类型为2时，只播放这一首
     */
    private boolean playSingleTryMode(List<MusicInfo> musicInfoList) {
        // Try mode needs exactly one entry of playType 2. It loads that entry without touching
        // currentIndex.
        if (null == musicInfoList || musicInfoList.size() != 1) {
            return false;
        }
        MusicInfo curMusic = musicInfoList.get(0);
        if (null == curMusic || curMusic.playType != 2) {
            return false;
        }
        if (null != player) {
            Logger.debug("KapuMusicPlayer", 2, "try-mode.");
            currentMusic = curMusic;
            player.load(musicInfoList.get(0));
            return true;
        }
        return false;
    }

    public void setMusicInfo(int from, ArrayList<MusicInfo> musicInfoList) {
        if (Logger.isDebugEnabled()) {
            Logger.log("KapuMusicPlayer", 2, "[setMusicInfo], from:",
                    Integer.valueOf(from));
        }

        if (null == player) {
            player = new MediaPlayerWrapper();
        }
        // The old entries are dropped before the empty check, so an empty input also empties the
        // list and stops the player.
        playList.clear();
        playList.addAll(musicInfoList);
        if (null == playList || playList.size() == 0) {
            player.stop();
            return;
        }

        // 试用模式只播放这一首
        if (KapuMusicPlayer.this.playSingleTryMode(playList)) {
            return;
        }

        // Example: the current track id "a" sits at index 3 in the new list and from is 0, so
        // currentIndex becomes 3, change is false and nothing is reloaded.
        boolean change = selectStartMusic(from);
        //play music
        if (change) {
            // Runs only when selectStartMusic switched to entry 0.
            player.pause();
            player.load(currentMusic);
        }
    }

    /**
     * Returns null for an empty list, an index outside 0..size-1 or a null entry; with no player
     * it returns the entry but leaves currentMusic and currentIndex unchanged.
     */
    public MusicInfo playMusicAt(int index) {
        if (null == playList || playList.size() == 0) {
            return null;
        }
        if (index < 0 || index >= playList.size()) {
            return null;
        }
        MusicInfo musicInfo = playList.get(index);
        if (null == musicInfo) {
            return null;
        } else {
            if (player != null) {
                currentMusic = musicInfo;
                currentIndex = index;
                player.load(musicInfo);
            }
            return musicInfo;
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean hasMusic() {
        if (null == playList || playList.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * 选择开始播放的音乐：
     * 没有当前音乐、from为1或2、当前音乐类型为2、或当前音乐不在新列表中时，播放第一首；
     * 否则保持当前音乐不变。
     */
    private boolean selectStartMusic(int from) {
        if (null == playList || playList.size() == 0) {
            currentMusic = null;
            Logger.info("KapuMusicPlayer", 1, "clear all music.");
            pauseMusic();
            return false;
        }

        // Looked up before currentMusic is replaced, so it gives the old track's place in the new
        // list.
        int index = findCurrentIndex();
        // Example: with from 1 or 2, playback restarts at entry 0 even when the old track is still
        // in the list.
        if (currentMusic == null || from == 1 || from == 2
                || currentMusic.playType == 2
                || -1 == index) {
            currentMusic = playList.get(0);
            currentIndex = 0;
            Logger.info("KapuMusicPlayer", 1, "play first music.");
            return true;
        } else {
            if (-1 != index) {
                currentIndex = index;
            }
            /*
             * not change
             */
            return false;
        }
    }

    /*
     * 在新更新的列表中，查找当前音乐的index,  返回-1 代表在播放列表中找不到
     */
    private int findCurrentIndex() {
        // Matching is by musicId; entries with a null or empty id never match, and with duplicates
        // the first match wins.
        if (null == playList || null == currentMusic) {
            return -1;
        }
        for (int i = 0; i < playList.size(); i++) {
            MusicInfo mi = playList.get(i);
            if (null == mi) {
                continue;
            }
            if (!TextUtils.isEmpty(mi.musicId)
                    && mi.musicId.equals(currentMusic.musicId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Wraps round: with 4 entries and currentIndex 3 it becomes 4 % 4 = 0. An empty list makes the
     * modulo throw ArithmeticException, which is caught, so it returns null.
     */
    private MusicInfo advanceToNextMusic() {
        if (null == playList) {
            return null;
        }
        try {
            int size = playList.size();
            currentIndex++;
            currentIndex = currentIndex % size;
            return playList.get(currentIndex);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Releases the wrapper and forgets the current track, but keeps the play list and
     * totalPlayTime.
     */
    public synchronized void destroy() {
        Logger.info("KapuMusicPlayer", 1, "------------[destroy]----------");
        if (null != player) {
            player.release();
            player = null;
        }
        splashVideoPlaying.set(false);
        halted.set(false);
        currentMusic = null;
        onDestroyCleanup();
    }

    /**************************** External Listener ********************************/

    public synchronized void addListener(MusicPlaybackListener l) {
        // Creates the wrapper when needed, so listeners can be added after destroy.
        if (null == player) {
            player = new MediaPlayerWrapper();
        }
        player.addListener(l);
    }

    public synchronized void removeListener(MusicPlaybackListener l) {
        if (null != player) {
            player.removeListener(l);
        }
    }

    public void halt() {
        halted.set(true);
    }

    public void resume() {
        halted.set(false);
    }

    /**
     * 开始播放启动视频.
     */
    public void onSplashVideoStart() {
        Logger.info("KapuMusicPlayer", 1, "[onSplashVideoStart]");
        // pauseMusic does nothing here if the current track is not playable.
        splashVideoEnded.set(false);
        splashVideoPlaying.set(true);
        pauseMusic();
    }

    public void setSplashVideoEnd() {
        Logger.info("KapuMusicPlayer", 1, "[setSplashVideoEnd]");
        splashVideoPlaying.set(false);
        splashVideoEnded.set(true);
    }

    /**
     * 结束播放启动视频.
     */
    public void onSplashVideoEnd() {
        Logger.info("KapuMusicPlayer", 1, "[onSplashVideoEnd]");
        // setSplashVideoEnd only updates the flags, while this method also starts the music.
        setSplashVideoEnd();
        this.playMusic();
    }

    public boolean isSplashVideoPlaying() {
        return splashVideoPlaying.get();
    }

    private synchronized void onDestroyCleanup() {
    }

    /*************************External MusicPlayStateListener ****************************/

    public void addStateListener(MusicPlayStateListener l) {
        if (null == player) {
            player = new MediaPlayerWrapper();
        }
        player.addStateListener(l);
    }

    public MusicInfo getCurrentMusic() {
        // Read under the instance lock, the same lock stopMusic holds while it clears the track.
        synchronized (this) {
            return currentMusic;
        }
    }

    public List<MusicInfo> getPlayList() {
        return playList;
    }

    public int getPlayerPosition() {
        if (null != player) {
            // -1 means there is no player.
            return player.getPosition();
        }
        return -1;
    }

    public boolean isPlayerPlaying() {
        if (null != player) {
            return player.isPlaying();
        }
        return false;
    }

    public void pauseMusic() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("KapuMusicPlayer", 2, "[pauseMusic]");
        }
        // An unplayable track skips both the pause and the time accounting.
        if (!isPlayable()) {
            Logger.log("KapuMusicPlayer", 1, "NOT allow to play music.");
            return;
        }
        if (null != player) {
            player.pause();
            // calculate the play time.
            if (0 != playStartTime) {
                long deltaT = System.currentTimeMillis() - playStartTime;
                totalPlayTime += deltaT;
                playStartTime = 0;
                Logger.info("KapuMusicPlayer", 1, "[pauseMusic], playTime deltaT:" + deltaT + ",total:" + totalPlayTime);
            }
        }
    }

    public boolean isPlayable() {
        // Only isPlayForbidden 0 counts as playable. A null current track is never playable.
        if (currentMusic == null || currentMusic.isPlayForbidden != 0) {
            return false;
        } else {
            return true;
        }
    }

    public void playMusic() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("KapuMusicPlayer", 2, "[playMusic]");
        }

        if (!isPlayable()) {
            Logger.log("KapuMusicPlayer", 1, "NOT allow to play music.");
            return;
        }

        if (null != player) {
            player.play();
            // Taken after play(); a second playMusic with no pause in between overwrites it, so
            // only time from the latest call counts.
            playStartTime = System.currentTimeMillis();
        }
    }

    public void stopMusic() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("KapuMusicPlayer", 2, "[stopMusic]");
        }
        // Skips the playable check, so it always stops the wrapper and then clears currentMusic,
        // which makes isPlayable false until a track is chosen again.
        if (null != player) {
            player.stop();
            // calculate the play time.
            if (0 != playStartTime) {
                long deltaT = System.currentTimeMillis() - playStartTime;
                Logger.info("KapuMusicPlayer", 1, "[stopMusic], playTime deltaT:" + deltaT + ",total:" + totalPlayTime);
                totalPlayTime += deltaT;
                playStartTime = 0;
            }
        }
        synchronized (this) {
            currentMusic = null;
        }
    }

    public void setVolume(float level) {
        if (Logger.isDebugEnabled()) {
            Logger.log("KapuMusicPlayer", 2, "[setVolumn]",
                    Float.valueOf(level));
        }
        // Levels below 0 or above 1.000001 are ignored without notice; the small margin lets a
        // float that rounds just over 1 through.
        if (level < 0 || level > 1.000001f) {
            return;
        }
        if (null != player) {
            player.setVolume(level);
        }
    }

    @Override
    public void onPlaybackEvent(int event) {
        // On event 6 the next entry is loaded and played, then ExtraData 161 with the new index
        // and the music id event are posted. A null from advanceToNextMusic leaves everything as
        // it was.
        switch (event) {
            case 6:
                Logger.info("KapuMusicPlayer", 1, "Ready to play next music.");
                MusicInfo info = advanceToNextMusic();
                if (info == null) {
                    return;
                }
                if (null != player) {
                    currentMusic = info;
                    player.load(currentMusic);
                    player.play();

                    EventBus.getDefault().post(new ExtraData(161, currentIndex));
                    postMusicIdEvent(currentMusic.musicId);
                }
                break;
        }
    }

    /**
     * Posts MapPayload code 15 on the default EventBus, with the id under key "mid"; the list
     * adapter calls this on clicks too.
     */
    public void postMusicIdEvent(String musicId) {
        HashMap<String, Object> notify = new HashMap<>();
        notify.put("mid", musicId);
        EventBus.getDefault().post(new MapPayload(15, notify));
    }

    public void reportStayTime() {
        // The total is read and reset on the executor thread, so time added between posting and
        // running goes into this report. If reporting throws, the error is logged and the total is
        // kept.
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    ReportUtils.reportCommEvent(
                            "music",
                            null,
                            "musicpage",
                            null,
                            "stayTime",
                            null,
                            "1",
                            null,
                            null,
                            null,
                            null,
                            String.valueOf(totalPlayTime));
                    if (Logger.isDebugEnabled()) {
                        Logger.log("KapuMusicPlayer", 2, "totalPlayTime:", Long.valueOf(totalPlayTime));
                    }
                    totalPlayTime = 0;
                } catch (Throwable t) {
                    Logger.exception("KapuMusicPlayer", 1, t, new Object[0]);
                }
            }
        });
    }
}
