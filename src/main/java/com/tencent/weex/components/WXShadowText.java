/*
 * Renders a TextView whose text, size, color and shadow all come from a single JSON string in the
 * "textStyle" property. If the string fails to parse, the error is logged and the view is left as
 * it was.
 */
package com.tencent.weex.components;

import android.content.Context;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WXShadowText extends WXComponent<TextView> {
    public static final String TAG = "CHSShadowText";

    /**
     * Assigned in initComponentHostView, which must run before setTextStyle dereferences it.
     */
    private TextView mTextView;
    public WXShadowText(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData){
        super(instance, parent,basicComponentData);
    }
    @Override
    protected TextView initComponentHostView(final Context context) {
        mTextView = new TextView(context);
        return mTextView;
    }

    @WXComponentProp(name = "textStyle")
    public void setTextStyle(String styles) {
        try {
            JSONObject stylesObj = new JSONObject(styles);
            // optInt returns 0 for a missing key, so an absent textColor sets a color value of 0,
            // which is fully transparent in ARGB.
            int textSize = stylesObj.optInt("textSize");
            int textColor = stylesObj.optInt("textColor");
            String content = stylesObj.optString("text");
            // setTextSize takes scaled units, so the incoming value is divided by the display
            // density. For example, 48 at density 3.0 becomes 16.
            mTextView.setTextSize((float) textSize / mTextView.getContext().getResources().getDisplayMetrics().density);
            mTextView.setTextColor(textColor);
            mTextView.setText(content);

            // Unlike optInt, optDouble returns NaN when a key is absent, so an explicit 0 default
            // is passed; a radius of 0 means no shadow.
            double shadowRadius = stylesObj.optDouble("shadowRadius", 0);
            double shadowDx = stylesObj.optDouble("shadowDx", 0);
            double shadowDy = stylesObj.optDouble("shadowDy", 0);
            // An absent shadowColor also defaults to 0, which gives a fully transparent shadow.
            int shadowColor = stylesObj.optInt("shadowColor");
            mTextView.setShadowLayer((float) shadowRadius, (float) shadowDx, (float) shadowDy, shadowColor);

        } catch (JSONException e) {
            Logger.error(TAG, 1, "CHSShadowText.setStyle fail e=" + e.toString());
        }
    }
}
