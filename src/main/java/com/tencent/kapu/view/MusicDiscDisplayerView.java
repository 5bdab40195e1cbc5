/*
 * Shows album art cropped to a circle through Glide, or the default picture when the URL is empty.
 * onShow registers the view as a player listener and sets the spin. Each playback event is then
 * posted to the view's thread, where the rotation is restarted or stopped.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.kapu.R;
import com.tencent.kapu.music.KapuMusicPlayer;
import com.tencent.kapu.music.MusicPlaybackListener;
import com.tencent.util.UrlUtils;

/**
 * The music box's record: the current track's album cover in a circle, turning while the player
 * plays. It is hidden when there is no music. Once shown it follows the player's track changes
 * until the music box removes it from the player.
 */
public class MusicDiscDisplayerView extends AppCompatImageView implements MusicPlaybackListener {

    private int pageStatus;

    public MusicDiscDisplayerView(Context context) {
        this(context, null);
    }

    public MusicDiscDisplayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setImageResource(R.drawable.music_item_default_pic);
    }

    public void setAlbumStatus(boolean hasMusic) {
        // INVISIBLE rather than GONE, so the view keeps its space in the layout.
        setVisibility(hasMusic ? View.VISIBLE : View.INVISIBLE);
    }

    /** 1 when the page is the owner's own, 2 when a guest's. */
    public void setPageStatus(int pageStatus) {
        this.pageStatus = pageStatus;
    }

    public void setAlbumUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            setImageResource(R.drawable.music_item_default_pic);
            return;
        }
        // The circle crop applies only to loaded images; the placeholder appears while loading,
        // and the empty-URL branch shows the default picture uncropped.
        Glide.with(this).load(UrlUtils.normalize(url))
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.music_item_default_pic))
                .into(this);
    }

    public void onShow() {
        // Nothing here removes the listener again.
        KapuMusicPlayer.getInstance().addListener(this);
        updateSpin();
    }

    @Override
    public void onPlaybackEvent(int event) {
        // Events may come from any thread, so the animation work is posted to this view's thread.
        post(new Runnable() {
            @Override
            public void run() {
                onMusicChanged();
            }
        });
    }

    public void onMusicChanged() {
        // Clears first, so a running spin restarts from 0 degrees.
        clearAnimation();
        updateSpin();
    }

    private void updateSpin() {
        // The record spins while the player is playing, or merely playable.
        if (KapuMusicPlayer.getInstance().isPlayerPlaying() || KapuMusicPlayer.getInstance().isPlayable()) {
            RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // 8000ms per turn is 45 degrees a second, repeated forever at constant speed around
            // the centre.
            spin.setDuration(8000);
            spin.setRepeatCount(Animation.INFINITE);
            spin.setInterpolator(new LinearInterpolator());
            startAnimation(spin);
        } else {
            clearAnimation();
        }
    }
}
