/*
 * Sheet dialog that previews a chosen photo and lets the user pick another one through
 * MediaSelectorActivity. The picker result does not come back to this class directly. It arrives
 * as an IntentParams event on the EventBus, so the dialog registers as a subscriber on
 * construction and again on show, and unregisters on dismiss. The host context must be a
 * BaseActivity, since the picker is started through its startActivityForResult.
 */
package com.tencent.kapu.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tencent.kapu.R;
import com.tencent.kapu.activity.BaseActivity;
import com.tencent.kapu.activity.MediaSelectorActivity;
import com.tencent.kapu.event.IntentParams;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@QAPMInstrumented
public class GalleryDialog extends SheetBaseDialog implements View.OnClickListener {

    /**
     * Request code for the picker; an IntentParams event is handled only when its flags equal this
     * value.
     */
    public static final int REQ_CODE_ALBUM = 1001;
    private ImageButton mCloseBtn;
    private ImageView mPhotoPreview;
    private ImageButton mChangePhoto;
    private Context mContext;

    public GalleryDialog(Context context) {
        super(context, R.style.NormalDialog);
        mContext = context;

        // Registers at construction; show registers again only after dismiss has unregistered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_dialog_layout);

        mCloseBtn = (ImageButton) findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(this);
        mPhotoPreview = (ImageView) findViewById(R.id.photo_preview);
        mChangePhoto = (ImageButton) findViewById(R.id.change_photo);
        mChangePhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.change_photo) {
            // Picker options are passed as string extras. The host must forward the activity
            // result as an IntentParams event carrying this request code.
            Intent intent = new Intent(mContext, MediaSelectorActivity.class);
            intent.putExtra("PhotoConst.PHOTOLIST_KEY_SHOW_MEDIA", 3);
            intent.putExtra("PhotoConst.IS_SINGLE_MODE", true);
            intent.putExtra("PhotoConst.PhotoCropActivity", true);
            intent.putExtra("PhotoConst.EDIT_MASK_SHAPE_TYPE", 1);
            ((BaseActivity) mContext).startActivityForResult(intent, REQ_CODE_ALBUM);
        } else if (v.getId() == R.id.close_btn) {
            dismiss();
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    @Override
    public int getSlideMode() {
        return 2;
    }

    @Override
    public void show() {
        super.show();
        // The guard avoids a double registration, since the constructor already registers and
        // dismiss unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCallBack(IntentParams intentParams) {
        if (intentParams != null && intentParams.flags == REQ_CODE_ALBUM) {
            Intent intent = intentParams.intent;
            if (intent != null) {
                Bundle extras = intent.getExtras();
                String paths = extras.getString("PhotoConst.PHOTO_PATHS");
                if (!TextUtils.isEmpty(paths)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(paths);
                    mPhotoPreview.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregisters after dismissing, so results that arrive while closed are not handled until
        // show registers again.
        EventBus.getDefault().unregister(this);
    }
}
