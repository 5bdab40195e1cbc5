/*
 * Shows an image read from a local file path as a Weex component. It can delete that file when the
 * component is destroyed. The "path" prop resolves and checks the file. bindData puts it on the
 * host ImageView, and destroy removes it from disk when "autoRemove" is set.
 */
package com.tencent.weex.components;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.File;

public class WXLocalImageView extends WXComponent<ImageView> {

    /**
     * The host view, created lazily and reused, so bindData can set its image directly.
     */
    private ImageView mImageView;
    /**
     * Null when no path was set or the file did not exist at the time it was set.
     */
    private File mPathFile;
    private boolean mAutoRemove;

    public WXLocalImageView(WXSDKInstance instance, WXVContainer parent,
                            String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, isLazy, basicComponentData);
    }

    public WXLocalImageView(WXSDKInstance instance, WXVContainer parent,
                            boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    public WXLocalImageView(WXSDKInstance instance, WXVContainer parent,
                            BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public WXLocalImageView(WXSDKInstance instance, WXVContainer parent,
                            int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    @Override
    protected ImageView initComponentHostView(Context context) {
        if (mImageView == null) {
            mImageView = new ImageView(context);
        }
        return mImageView;
    }

    @WXComponentProp(name = "path")
    public void setPath(String path) {
        // An empty path is ignored, leaving any earlier file in place. A path to a missing file
        // clears mPathFile, so nothing is shown or deleted.
        if (!TextUtils.isEmpty(path)) {
            mPathFile = new File(path);
            if (!mPathFile.exists()) {
                mPathFile = null;
            }
        }
    }

    @WXComponentProp(name = "autoRemove")
    public void setAudoRemove(boolean autoRemove) {
        // When true, destroy deletes the file at mPathFile.
        mAutoRemove = autoRemove;
    }

    @Override
    public void bindData(WXComponent component) {
        super.bindData(component);
        // Loads the file through a file URI. Without a resolved file the view keeps whatever it
        // showed before.
        if (mPathFile != null) {
            mImageView.setImageURI(Uri.fromFile(mPathFile));
        }
    }

    @JSMethod
    @Override
    public void destroy() {
        super.destroy();
        // Checks existence again because the file may have been removed since setPath. The result
        // of delete is ignored.
        if (mAutoRemove && mPathFile != null && mPathFile.exists()) {
            mPathFile.delete();
        }
    }
}
