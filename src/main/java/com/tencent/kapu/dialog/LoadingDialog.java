/*
 * Shows a cancelable loading dialog with an animated GIF, loaded through Glide, and an optional
 * line of text. A title given through setTitle before the views exist is kept in mTitle and
 * applied in onCreate; after that, setTitle updates the text view directly.
 */
package com.tencent.kapu.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.kapu.R;

public class LoadingDialog extends BaseDialog {

    private ImageView mAnimationView;
    private TextView mTextView;
    private CharSequence mTitle;

    public LoadingDialog(Context context) {
        super(context, R.style.qZoneInputDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_loading_dialog);
        setCancelable(true);
        mAnimationView = (ImageView) findViewById(R.id.loading_view);
        mTextView = (TextView) findViewById(R.id.text);
        // Applies a title that setTitle stored before onCreate; without this step, an early title
        // would never appear.
        if (mTitle != null) {
            mTextView.setText(mTitle);
        }
        Glide.with(mContext).load(R.drawable.common_loading_gif).into(mAnimationView);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setTitle(CharSequence title){
        // A null title is ignored and leaves any earlier title in place.
        if(title == null){
            return;
        }
        mTitle = title;
        // mTextView is null until onCreate runs, so before then the title is only stored.
        if (mTextView != null) {
            mTextView.setText(title);
        }
    }
}
