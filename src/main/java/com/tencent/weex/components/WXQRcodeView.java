/*
 * Draws the "url" property as a black-on-white QR code bitmap. The bitmap is sized to the
 * component's current layout width and height and shown in an ImageView created at construction.
 */
package com.tencent.weex.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class WXQRcodeView extends WXComponent<ImageView> {

    public ImageView mImageView;

    public WXQRcodeView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData){
        super(instance, parent, basicComponentData);

        Context context = parent.getContext();
        mImageView = new ImageView(context);
    }

    @Override
    protected ImageView initComponentHostView(Context context) {
        // The constructor has already built the view, so this normally returns that instance. It
        // builds a new one only if the field is null.
        if (mImageView == null) {
            mImageView = new ImageView(context);
        }
        return mImageView;
    }

    @WXComponentProp(name = "url")
    public void setUrl(String url) {
        Bitmap bitmap;
        try {
            QRCodeWriter qrWriter =  new QRCodeWriter();
            // Width and height are read when the property is set. A zero size makes
            // Bitmap.createBitmap throw, and the catch below swallows it, so the previous image
            // stays.
            int width = (int) getLayoutWidth();
            int height = (int) getLayoutHeight();
            BitMatrix matrix = qrWriter.encode(url, BarcodeFormat.QR_CODE, (int) getLayoutWidth(), (int) getLayoutHeight());
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row at index y*width+x. For example, on a
                    // 200-pixel-wide view, x=5 and y=2 maps to index 405.
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else
                        pixels[y * width + x] = 0xffffffff;
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            mImageView.setImageBitmap(bitmap);
        } catch (Exception e){
        }
    }
}
