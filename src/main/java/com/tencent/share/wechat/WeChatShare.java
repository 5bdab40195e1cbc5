/*
 * Creates factories whose value becomes the WeChat request scene: 0 for imageShare, 1 for
 * webpageShare.
 */
package com.tencent.share.wechat;

public class WeChatShare {

    public static WeChatShareFactory imageShare() {
        return new WeChatShareImpl(0);
    }

    public static WeChatShareFactory webpageShare() {
        return new WeChatShareImpl(1);
    }
}
