/*
 * Renders a board bitmap offscreen. It inflates a layout into a detached FrameLayout, fills in the
 * text and avatar, measures it at its natural size and draws it onto a new bitmap. The view tree
 * is built once per renderer and reused.
 */
package com.tencent.kapu.feeds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.kapu.R;
import com.tencent.kapu.feeds.view.MoodBoardAvatarView;
import com.tencent.util.BitmapUtil;

/**
 * 封面图
 */
public class MoodBoardRenderer {
    private ViewGroup root;
    private MoodBoardAvatarView avatarView;
    private TextView timeView;
    private TextView contentView;
    private Context context;

    public MoodBoardRenderer(Context context) {
        this.context = context;
    }

    /**
     * Builds the views only on the first render; the FrameLayout has no parent and exists only to
     * be drawn.
     */
    private void inflateLayout() {
        if (root == null) {
            root = new FrameLayout(context);
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LayoutInflater.from(context).inflate(R.layout.mood_board_layout, root);
            avatarView = (MoodBoardAvatarView) root.findViewById(R.id.mood_board_avatar);
            timeView = (TextView) root.findViewById(R.id.mood_board_time);
            this.contentView = (TextView) root.findViewById(R.id.mood_board_content);
        }
    }

    public Bitmap render(String avatarPath, boolean isTextMark, String time, String content) {
        inflateLayout();
        try{
            timeView.setText(time);
            contentView.setText(content);
            // measure(0, 0) passes MeasureSpec UNSPECIFIED, so the layout takes its content size.
            root.measure(0, 0);
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());

            // Must follow layout, because until then the avatar view's size, which sets the decode
            // sampling, is zero.
            avatarView.setAvatar(BitmapUtil.decodeSampledBitmap(avatarPath, avatarView.getWidth(), avatarView.getHeight()), isTextMark);

            Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            return bitmap;
        }catch (Throwable e){
            return null;
        }
    }
}
