/*
 * Shows a suggested emoji as an image loaded from a locally cached file for its typeId, with its
 * wording, inside a frame clipped so only the bottom corners are rounded. setEmoji reloads only
 * when the typeId changes, hides the view when given null or when no local file exists, and
 * reports an exposure event each time a new emoji is shown. The current emoji and the loaded
 * bitmap can be read back.
 */
package com.tencent.kapu.feeds.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.kapu.R;
import com.tencent.kapu.feeds.AvatarFetcher;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.rscdata.FeedsEmojiInfo;
import com.tencent.view.ClipPathFrameLayout;

import java.io.File;

public class FeedEmojiPopupView extends LinearLayout {

    private FeedCommentAvatarView avatarView;
    private ClipPathFrameLayout avatarParent;
    private TextView textView;
    /**
     * Resolves an emoji typeId to its local file; setEmoji uses it only to look a file up, not to
     * download.
     */
    private AvatarFetcher fileCache = new AvatarFetcher();

    private FeedsEmojiInfo emoji;

    public FeedEmojiPopupView(Context context) {
        super(context);
        initView();
    }

    public FeedEmojiPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.feeds_emoji_popup_view, this);
        avatarView = (FeedCommentAvatarView) findViewById(R.id.feeds_emoji_popup_avatar);
        avatarParent = (ClipPathFrameLayout) findViewById(R.id.feeds_emoji_popup_avatar_parent);
        textView = (TextView) findViewById(R.id.feeds_emoji_popup_text);


        avatarParent.setPathProvider(new ClipPathFrameLayout.PathProvider() {
            @Override
            public void buildPath(ClipPathFrameLayout clipPathFrameLayout, Path path) {
                // Recomputed on each path build from the current width. The eight values are x/y
                // radius pairs for top-left, top-right, bottom-right and bottom-left, so a 80 px
                // wide frame gets 40 px radii on the bottom two corners only.
                int radius = clipPathFrameLayout.getWidth() / 2;
                // only the bottom corners are rounded
                float[] radiusArray = new float[]{
                        0, 0, 0, 0,
                        radius, radius, radius, radius
                };
                path.addRoundRect(new RectF(0, 0, clipPathFrameLayout.getWidth(), clipPathFrameLayout.getHeight()), radiusArray, Path.Direction.CW);
            }
        });
    }

    public void setEmoji(FeedsEmojiInfo emoji) {
        // Null clears the image and text and hides the view, and the stored emoji is reset to null
        // below.
        if(emoji==null){
            avatarView.setBitmap(null);
            textView.setText("");
            setVisibility(GONE);
        }else if(this.emoji==null || emoji.typeId!=this.emoji.typeId){
            File resFile = fileCache.getLocalFile(emoji.typeId);
            textView.setText(emoji.wording);
            // When the file is missing the view is hidden, but the emoji is still recorded below,
            // so a repeat call with the same typeId does not look for the file again.
            if (resFile.exists()) {
                setVisibility(VISIBLE);
                avatarView.loadFile(resFile);
                ReportUtils.reportCommEvent("mood", null, "commentPage", null, null, null, "recommendfaceexpose", null, null, null, null, null, String.valueOf(emoji.typeId), emoji.wording);
            } else {
                setVisibility(GONE);
            }
        }
        // Stored in every branch, so the next call compares against the latest value, including
        // null.
        this.emoji = emoji;
    }

    public  FeedsEmojiInfo getEmoji() {
        return emoji;
    }

    public Bitmap getBitmap(){
        return avatarView.getBitmap();
    }


}
