/*
 * Bottom popup that shows the music player's current song, its album disc and a horizontal
 * playlist. It also lets the user pick a track or ask to add music. The constructor registers with
 * EventBus and reads the current song; showWithAnimation fills the UI through setUiData and slides
 * the popup in. List picks, and events of type 161, go through onItemClick, which asks
 * KapuMusicPlayer to switch tracks and starts playback 500 ms later. dismiss first runs onDestroy,
 * which unregisters the listeners and reports the widest range of list items seen, then slides the
 * popup out before the real dismissal.
 */
package com.tencent.kapu.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.util.DisplayUtil;
import com.tencent.kapu.R;
import com.tencent.kapu.event.ExtraData;
import com.tencent.kapu.event.MapPayload;
import com.tencent.kapu.music.KapuMusicPlayer;
import com.tencent.kapu.music.MusicInfo;
import com.tencent.kapu.music.MusicListAdapter;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.MusicDiscDisplayerView;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音乐盒的弹窗
 */
@QAPMInstrumented
public class MusicBoxPopupWindow extends PopupWindow implements View.OnClickListener, MusicListAdapter.OnMusicItemClickListener {
    private static final String TAG = "MusicPupupWindow";
    private RelativeLayout rootView;
    private TextView titleView;
    private Context context;
    private LayoutInflater layoutInflater;
    private TextView singerView;
    private TextView songNameView;
    private TextView sloganView;
    private LinearLayout addMusicLayout;
    private LinearLayout changeMusicLayout;
    private MusicDiscDisplayerView albumView;
    private View addMusicButton;
    private TextView addMusicTextView;
    private ImageView closeView;
    /**
     * Cached song shown in the header; refreshed at construction, by onUIEvent and by onItemClick,
     * and read by setUiData.
     */
    private MusicInfo currentMusic = null;
    private RecyclerView musicListView;
    private MusicListAdapter musicAdapter;
    /**
     * 1024 and -1 mark "no range recorded yet"; updateVisiblePositions widens them to the smallest
     * first and largest last visible item positions seen.
     */
    private int minVisiblePosition = 1024;
    private int maxVisiblePosition = -1;
    public MusicBoxPopupWindow(Context context) {
        super(context);
        // Registered for the popup's whole life; onDestroy unregisters it when dismiss runs.
        EventBus.getDefault()
                .register(this);
        currentMusic = KapuMusicPlayer.getInstance()
                .getCurrentMusic();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        rootView = ( RelativeLayout ) layoutInflater.inflate(R.layout.popup_win_music_show, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup spans the full width with a fixed height of 555 dp converted to pixels.
        setHeight(DisplayUtil.dpToPx(this.context, 555f));
        super.setContentView(rootView);
        bindViews();
    }

    private void bindViews() {
        albumView = (MusicDiscDisplayerView) rootView.findViewById(R.id.album);
        closeView = ( ImageView ) rootView.findViewById(R.id.close_music_box);
        addMusicButton = rootView.findViewById(R.id.add_music_btn);
        titleView = rootView.findViewById(R.id.music_box_title);
        singerView = rootView.findViewById(R.id.singer_tv);
        songNameView = rootView.findViewById(R.id.name_of_song_tv);
        sloganView = rootView.findViewById(R.id.slogan_tv);
        addMusicLayout = rootView.findViewById(R.id.add_music_layout);
        changeMusicLayout = rootView.findViewById(R.id.change_music_layout);
        addMusicTextView = rootView.findViewById(R.id.tv_add_music);
        musicListView = rootView.findViewById(R.id.rcycv_music_list);
        setupMusicList();
        addMusicButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        addMusicTextView.setOnClickListener(this);
    }

    private void setupMusicList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        musicListView.setLayoutManager(layoutManager);
        musicAdapter = new MusicListAdapter();
        musicAdapter.setMusicItemClickListener(this);
        // The adapter is created just above, so loadMusicList's null check passes and the playlist
        // is set before the adapter is attached.
        loadMusicList();
        musicListView.setAdapter(musicAdapter);
        musicListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The visible range is sampled only when scrolling settles, so items flung past
                // mid-scroll are not counted.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //记录可见的歌曲位置
                    updateVisiblePositions();
                }
            }
        });
    }

    private void loadVisibleItems() {
        // If the list was never scrolled to rest, the range is still at its initial markers, so
        // the items visible now are read before reporting.
        if (-1 == maxVisiblePosition || minVisiblePosition == 1024) {
            updateVisiblePositions();
        }
        if (null != musicAdapter) {
            musicAdapter.reportExposure(minVisiblePosition, maxVisiblePosition);
        }
    }

    private void updateVisiblePositions() {
        try {
            int lastItemPosition = -1;
            int firstItemPos = -1;
            RecyclerView.LayoutManager layoutManager = musicListView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                firstItemPos = linearLayoutManager.findFirstVisibleItemPosition();
                Logger.info(TAG, 2, "firstItemPos:" + firstItemPos + ",lastItemPosition:" + lastItemPosition);
                // Only widens the range. Example: a first rest showing 0..3 and a later one
                // showing 2..6 leave min 0 and max 6.
                if (lastItemPosition > maxVisiblePosition) {
                    maxVisiblePosition = lastItemPosition;
                }
                if (firstItemPos < minVisiblePosition) {
                    minVisiblePosition = firstItemPos;
                }
            }

        } catch (Throwable e) {
        }
    }

    private void loadMusicList() {
        List<MusicInfo> musicInfoPlayList = KapuMusicPlayer.getInstance()
                .getPlayList();
        if (null != musicAdapter) {
            musicAdapter.setMusicList(musicInfoPlayList);
        }
    }

    /**
     * Runs inside dismiss, before the hide animation: it stops EventBus delivery, detaches the
     * album view from the player, reports exposure and releases the adapter.
     */
    public void onDestroy() {
        Logger.info(TAG, 2, "[onDestroy]");
        EventBus.getDefault()
                .unregister(this);
        if (albumView != null) {
            KapuMusicPlayer.getInstance()
                    .removeListener(albumView);
        }
        loadVisibleItems();
        if (null != musicAdapter) {
            musicAdapter.release();
        }
    }

    /**
     * pageStatus 1 shows the add or change controls; any other value shows a read-only view. In
     * both cases the playlist is selected and scrolled to the player's current index.
     */
    public void setUiData(String title, int pageStatus) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, 2, "[setUiData], title:" + title + ",pageStatus:" + pageStatus);
        }
        if (albumView != null) {
            albumView.setAlbumStatus(KapuMusicPlayer.getInstance()
                    .hasMusic());
            albumView.setPageStatus(pageStatus);
        }
        if (null != musicAdapter) {
            musicAdapter.setSourceType(pageStatus);
        }

        titleView.setText(title);
        boolean hasMusic = KapuMusicPlayer.getInstance()
                .hasMusic();
        if (pageStatus == 1) {
            addMusicTextView.setVisibility(View.VISIBLE);
            // With music present, the change layout shows the cached song; without music, the add
            // button and the slogan from music_box_slogan_tips are shown.
            if (hasMusic) {
                applyAlbumUrl();
                addMusicLayout.setVisibility(View.GONE);
                changeMusicLayout.setVisibility(View.VISIBLE);
                if (currentMusic != null) {
                    singerView.setText(currentMusic.singer);
                    songNameView.setText(currentMusic.songName);
                }
            } else {
                addMusicTextView.setVisibility(View.GONE);
                addMusicLayout.setVisibility(View.VISIBLE);
                addMusicButton.setVisibility(View.VISIBLE);
                sloganView.setText(context.getResources()
                        .getString(R.string.music_box_slogan_tips));
                changeMusicLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            addMusicTextView.setVisibility(View.GONE);
            // Read-only case: if there is no cached song or the player has no music, the empty
            // text is shown and the add button is hidden.
            if (currentMusic == null || !hasMusic) {
                addMusicLayout.setVisibility(View.VISIBLE);
                sloganView.setText(context.getResources()
                        .getString(R.string.music_box_guest_empty));
                addMusicButton.setVisibility(View.INVISIBLE);
                changeMusicLayout.setVisibility(View.INVISIBLE);
            } else {
                applyAlbumUrl();
                addMusicLayout.setVisibility(View.INVISIBLE);
                changeMusicLayout.setVisibility(View.VISIBLE);
                singerView.setText(currentMusic.singer);
                songNameView.setText(currentMusic.songName);
            }
        }
        int curIndex = KapuMusicPlayer.getInstance()
                .getCurrentIndex();
        if (null != musicAdapter) {
            musicAdapter.setItemSelected(curIndex);
        }
        scrollToPosition(curIndex);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(ExtraData extraData) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, 2, "[onUIEvent]");
        }
        currentMusic = KapuMusicPlayer.getInstance()
                .getCurrentMusic();
        // currentMusic is refreshed before the check, so an ignored event still updates the cached
        // song.
        if (extraData == null || currentMusic == null) {
            return;
        }
        // For type 161, subType is used as the playlist position: it is selected, scrolled to and
        // played as if the user tapped it.
        if (extraData.type == 161) {
            int position = extraData.subType;
            if (null != musicAdapter) {
                musicAdapter.setItemSelected(position);
            }
            scrollToPosition(position);
            onItemClick(position);
        }
    }

    private void scrollToPosition(int position) {
        try {
            if (null != musicListView) {
                int usePos = position;
                // From position 4 onward the target is shifted by 2. smoothScrollToPosition
                // scrolls only until the target is visible, so a forward scroll leaves up to two
                // items after the chosen one on screen; for example position 5 scrolls to 7.
                if (position >= 4) {
                    usePos += 2;
                }
                musicListView.smoothScrollToPosition(usePos);
            }
        } catch (Throwable e) {
        }
    }

    private void applyAlbumUrl() {
        if (currentMusic != null && albumView != null) {
            albumView.setAlbumUrl(currentMusic.albumUrl);
        }
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // The add button and tv_add_music both dismiss and post the same MapPayload with an empty
        // map; they differ only in the reported event name.
        if (id == R.id.add_music_btn) {
            dismiss();
            HashMap<String, Object> extraData = new HashMap<>();
            EventBus.getDefault()
                    .post(new MapPayload(14, extraData));
            ReportUtils.reportCommEvent("music", null, "musicbox", null, "clickAddBtn", null, null, null, null, null, null, null);
        } else if (id == R.id.close_music_box) {
            dismiss();
            ReportUtils.reportCommEvent("music", null, "musicbox", null, "clickCloseBtn", null, null, null, null, null, null, null);
        } else if (id == R.id.tv_add_music) {
            dismiss();
            HashMap<String, Object> extraData = new HashMap<>();
            EventBus.getDefault()
                    .post(new MapPayload(14, extraData));
            ReportUtils.reportCommEvent("music", null, "musicbox", null, "clickChangeBtn", null, null, null, null, null, null, null);
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    public void hideSystemUi(Window window) {
        try {
            // Before KitKat a single visibility flag is set; from KitKat on, the window goes
            // fullscreen and hides the navigation bar in sticky immersive mode.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                window.getDecorView()
                        .setSystemUiVisibility(8);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                int flag = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                window.getDecorView()
                        .setSystemUiVisibility(flag);
            }
        } catch (Throwable e) {
            Logger.error(TAG, 1, e.getMessage());
        }
    }

    public void showWithAnimation(Window window, View parent, String title, int pageStatus) {
        hideSystemUi(window);
        // A background drawable together with setOutsideTouchable(true) lets a PopupWindow close
        // when touched outside it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        // Slides the content up from one parent height below its place to its final position over
        // 200 ms.
        TranslateAnimation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
        showAnimation.setInterpolator(new AccelerateInterpolator());
        showAnimation.setDuration(200);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (null != albumView && null != currentMusic) {
                    int musicCode = currentMusic.code;

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        rootView.startAnimation(showAnimation);
        // setUiData runs after showAtLocation, so it fills views that are already attached.
        setUiData(title, pageStatus);
        if (albumView != null) {
            albumView.onShow();
        }
        String is_anchor = "0";
        String hasMusic = "1";
        if (!KapuMusicPlayer.getInstance()
                .hasMusic()) {
            hasMusic = "0";
        }
        // is_anchor is reported as "0" for pageStatus 1 and "1" otherwise; hasMusic is "1" only
        // when the player has music.
        if (pageStatus == 1) {
            is_anchor = "0";
        } else {
            is_anchor = "1";
        }
        ReportUtils
                .reportCommEvent("music", null, "musicbox", null, "popView", hasMusic, is_anchor, null, null, null, null, null);
    }

    @Override
    public void dismiss() {
        // Cleanup runs at once, not when the animation ends, so listeners and exposure reporting
        // are handled even while the popup is still sliding out.
        onDestroy();
        TranslateAnimation hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setDuration(200);
        rootView.startAnimation(hideAnimation);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls PopupWindow's own dismiss; calling this class's dismiss here would repeat
                // onDestroy and the animation.
                MusicBoxPopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onItemClick(int position) {
        if (Logger.isDebugEnabled()) {
            Logger.error(TAG, 2, "[onItemClicked], index:", Integer.valueOf(position));
        }
        // playMusicAt returns the song at that position, or null, in which case nothing in the UI
        // changes.
        currentMusic = KapuMusicPlayer.getInstance()
                .playMusicAt(position);
        if (null == currentMusic) {
            return;
        }
        singerView.setText(currentMusic.singer);
        songNameView.setText(currentMusic.songName);
        if (null != albumView) {
            albumView.onMusicChanged();
            albumView.setAlbumUrl(currentMusic.albumUrl);
        }
        //延迟执行播放
        TaskExecutor.getInstance()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KapuMusicPlayer.getInstance()
                                .playMusic();
                    }
                }, 500);


    }


}
