/*
 * Shows a transparent-style dialog whose start button dismisses it. Views are looked up only after
 * setContentView(int), so the layout passed there must contain tv_start; otherwise initView throws
 * on the listener call.
 */
package com.tencent.kapu.dialog.BlurDialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.kapu.R;
import com.tencent.kapu.dialog.BaseDialog;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

public class WorldIntroDialog extends BaseDialog {
    private View mRootView;
    protected TextView tvStart;


    public WorldIntroDialog(Context context) {
        super(context, R.style.TransparentDialog);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
    }

    private void initView() {
        mRootView = findViewById(R.id.root_view);
        tvStart = (TextView) findViewById(R.id.tv_start);
        // The click is wrapped in the QAPM enter and exit calls around dismiss, matching the
        // instrumentation used elsewhere in the dialogs.
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }
}
