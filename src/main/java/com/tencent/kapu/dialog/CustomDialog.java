/*
 * Confirm-style dialog with a title, a message and up to two buttons, shown and hidden with enter
 * and exit animations. Callers first call setContentView with a layout holding the expected view
 * ids, which binds the views. setTitle, setMessage, the button setters and setCancelable all use
 * those views and need that call first. Button setters return the dialog for chaining. Each tap
 * calls the listener with 0 for the left button or 1 for the right, then optionally dismisses.
 */
package com.tencent.kapu.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

public class CustomDialog extends BaseDialog {

    protected TextView tvTitle;
    protected TextView tvMessage;
    protected Button btnLeft;
    protected Button btnRight;
    private View mRootView;
    private View mContentLayout;

    public CustomDialog(Context context) {
        super(context, R.style.TransparentDialog);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Views are looked up right after the layout is set, so the setters work even before the
        // dialog is shown.
        super.setContentView(layoutResID);
        initView();
    }

    private void initView() {
        mRootView = findViewById(R.id.root_view);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        btnLeft = (Button) findViewById(R.id.btn_left);
        btnRight = (Button) findViewById(R.id.btn_right);
        // This is the view that show and dismiss animate.
        mContentLayout = findViewById(R.id.content_layout);
    }

    public void setTitle(String title) {
        // Null or empty text hides the title view instead of showing an empty row.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    public void setMessage(String message) {
        // Null or empty text hides the message view.
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
            tvMessage.setVisibility(View.VISIBLE);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
    }

    public CustomDialog setNegativeButton(String text,
                                          final DialogInterface.OnClickListener listener) {
        // Dismisses on click by default.
        return setNegativeButton(text, true, listener);
    }

    public CustomDialog setNegativeButton(String text, final boolean dismissOnClick,
                                          final DialogInterface.OnClickListener listener) {
        // A null listener hides the button; giving only one listener yields a single-button
        // dialog.
        if (listener != null) {
            btnLeft.setText(text);
            // The accessibility description is the label followed by a shared button suffix.
            btnLeft.setContentDescription(text + getContext().getString(R.string.content_desc_button));
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        // Passes 0 as the which argument for the left button.
                        listener.onClick(CustomDialog.this, 0);
                    }
                    try {
                        // Dismisses only when requested and still showing; errors during dismiss
                        // are ignored so the click still completes.
                        if (isShowing() && dismissOnClick) {
                            dismiss();
                        }
                    } catch (Exception e) {
                    }
                    QAPMActionInstrumentation.onClickEventExit();

                }
            });
        } else {
            btnLeft.setVisibility(View.GONE);
        }
        return this;
    }

    public CustomDialog setPositiveButton(String text, final boolean dismissOnClick,
                                          final DialogInterface.OnClickListener listener) {
        if (listener != null) {
            btnRight.setText(text);
            btnRight.setContentDescription(text + getContext().getString(R.string.content_desc_button));
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        // Passes 1 as the which argument for the right button.
                        listener.onClick(CustomDialog.this, 1);
                    }
                    try {
                        if (isShowing() && dismissOnClick) {
                            dismiss();
                        }
                    } catch (Exception e) {
                    }
                    QAPMActionInstrumentation.onClickEventExit();

                }
            });
        } else {
            btnRight.setVisibility(View.GONE);
        }
        return this;
    }

    public CustomDialog setPositiveButton(String text,
                                          final DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, true, listener);
    }

    @Override
    public int getStatuBarColor() {
        // The status bar colour comes from a resource instead of the base transparent value.
        return mContext.getResources().getColor(R.color.color_black_30);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // When cancelable, tapping the root view calls dismiss directly, so cancel listeners do
        // not run; otherwise root taps do nothing. mRootView must be bound by setContentView
        // first.
        if (flag) {
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    CustomDialog.this.dismiss();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            mRootView.setOnClickListener(null);
        }
    }

    @Override
    public void show() {
        try {
            super.show();
            // Failures while showing or starting the enter animation are logged and swallowed.
            Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.dialog_enter);
            mContentLayout.startAnimation(rotate);
        } catch (Throwable e) {
            Logger.warn(TAG, 1, "show error:" + e);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            // The exit animation is started on the content view after super.dismiss; any error is
            // logged.
            Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.dialog_exit);
            mContentLayout.startAnimation(rotate);
        } catch (Throwable e) {
            Logger.warn(TAG, 1, "dismiss error:" + e);
        }
    }
}
