/*
 * Forwards the recommend page's publish-button state to native listeners by posting a PositionItem
 * on the default EventBus.
 */
package com.tencent.weex.modules;

import com.taobao.weex.annotation.JSMethod;

import com.tencent.kapu.feeds.event.PositionItem;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 推荐页模块
 *
 */

public class RecommendModule extends BaseModule
{
    @JSMethod(uiThread = true)
    public void setPublishButtonState(int state)
    {
        EventBus.getDefault().post(new PositionItem(state));
    }
}
