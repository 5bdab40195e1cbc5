/*
 * Base for bottom-sheet share dialogs offering QQ, Qzone, WeChat chat and WeChat moments.
 * Subclasses decide what to share by implementing four callbacks, each handed the share factory
 * for the button tapped. onCreate inflates getContentLayoutId, wires the buttons, optionally blurs
 * the activity behind, and clips the root to rounded top corners. A click within one second of the
 * last accepted click is ignored.
 */
package com.tencent.kapu.dialog;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tencent.share.qq.QQShareFactory;
import com.tencent.share.qq.QQShareSdk;
import com.tencent.share.qq.QzoneShareFactory;
import com.tencent.share.wechat.WeChatShare;
import com.tencent.share.wechat.WeChatShareFactory;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.BaseActivity;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.util.DisplayUtil;
import com.tencent.view.BlurringView;
import com.tencent.view.ClipPathFrameLayout;

/**
 * 分享弹框
 */
@QAPMInstrumented
public abstract class ShareDialog extends SheetBaseDialog implements View.OnClickListener {

    private BlurringView mBlurringView;
    protected ClipPathFrameLayout mClipRoot;
    public ShareDialog(Context context){
        super(context,R.style.NormalDialog);
    }

    private long mLastClickTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutId());
        initView();
        // A layout returned by getContentLayoutId must contain blurringView and clip_root, since
        // onSlide and the clip setup use them unconditionally.
        mBlurringView = (BlurringView)findViewById(R.id.blurringView);
        if (this.isblurryBackground()){
            // Requires mContext to be a BaseActivity and this dialog's decor background to be a
            // ColorDrawable; otherwise the casts throw. That color is passed along with the
            // activity's decor view as the blur source.
            mBlurringView.setBlurSource(((BaseActivity)mContext).getWindow().getDecorView(),
                    ((ColorDrawable)getWindow().getDecorView().getBackground()).getColor());
        }
        mClipRoot = (ClipPathFrameLayout)findViewById(R.id.clip_root);
        mClipRoot.setPathProvider(new RoundedPathProvider());
    }

    @Override
    public int getStatuBarColor(){
        return ContextCompat.getColor(mContext, R.color.transparent);
    }

    private void initView() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_moment).setOnClickListener(this);
        findViewById(R.id.share_qzone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        // Debounce: after a click accepted at t, a click at t+400 ms is dropped and one at t+1200
        // ms is accepted. A dropped click leaves mLastClickTime unchanged, and the exit call keeps
        // the instrumentation enter/exit pair balanced.
        if(mLastClickTime!=0&&System.currentTimeMillis()-mLastClickTime<1000){
            QAPMActionInstrumentation.onClickEventExit();
            return;
        }
        mLastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.share_wechat:
                // WeChat chat gets an image share factory while moments get a webpage share
                // factory, and subclasses receive them as given.
                onWXSession(WeChatShare.imageShare());
                break;
            case R.id.btn_cancel:
                onCancel();
                break;
            case R.id.share_moment:
                onWXTimeline(WeChatShare.webpageShare());
                break;
            case R.id.share_qq:
                onQQSession(QQShareSdk.factory());
                break;
            case R.id.share_qzone:
                onQQZone(QQShareSdk.qzoneFactory());
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onSlide(View parent, float slideOffset) {
        super.onSlide(parent, slideOffset);
        // Redraws the blur on every slide step so it follows the sheet as it moves.
        mBlurringView.invalidate();
    }

    /**
     * Default cancel only dismisses; subclasses may override it to do more.
     */
    protected void onCancel() {
        dismiss();
    }

    /**
     * 是否需要模糊背景
     */
    public boolean isblurryBackground(){return true;}

    protected abstract void onWXSession(WeChatShareFactory factor);

    protected abstract void onWXTimeline(WeChatShareFactory factor);

    protected abstract void onQQSession(QQShareFactory factor);

    protected abstract void onQQZone(QzoneShareFactory factor);

    public int getContentLayoutId() {
        return R.layout.share_dialog;
    }

    @Override
    public int getSlideMode() {
        return 2;
    }

    private class RoundedPathProvider implements ClipPathFrameLayout.PathProvider
    {
        @Override
        public void buildPath(ClipPathFrameLayout layout, Path path) {
            // The 30 dp radius fills only the first four of eight entries, the x and y radii of
            // the top-left and top-right corners, so the bottom corners stay square.
            int radius = 30 ;
            float[] radiusArray = new float[8];
            float dip2px = DisplayUtil.dpToPx(layout.getContext(),radius);
            radiusArray[0] = dip2px;
            radiusArray[1] = radiusArray[0];
            radiusArray[2] = radiusArray[0];
            radiusArray[3] = radiusArray[0];
            RectF rectF = new RectF(0, 0,  layout.getWidth(), layout.getHeight());
            path.addRoundRect(rectF, radiusArray, Path.Direction.CW);
        }
    }
}
