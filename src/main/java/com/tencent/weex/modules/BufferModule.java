/*
 * Lets JS release the buffer held by BufferManager under a given integer id. The call returns
 * nothing.
 */
package com.tencent.weex.modules;

import com.taobao.weex.annotation.JSMethod;
import com.tencent.kapu.managers.BufferManager;

public class BufferModule extends BaseModule {

    @JSMethod(uiThread = false)
    public void removeBuffer(int bufferId) {
        BufferManager.getInstance().release(bufferId);
    }
}
