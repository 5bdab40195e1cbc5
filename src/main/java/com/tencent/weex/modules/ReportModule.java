/*
 * Passes a JS analytics event, with its numeric id and string parameters, unchanged to
 * ReportUtils.report off the UI thread.
 */
package com.tencent.weex.modules;

import com.taobao.weex.annotation.JSMethod;
import com.tencent.kapu.utils.ReportUtils;

import java.util.Map;

public class ReportModule extends BaseModule {

    @JSMethod(uiThread = false)
    public void reportEvent(int id,
                            String event,
                            Map<String, String> params) {
        ReportUtils.report(id, event, params);

    }

}
