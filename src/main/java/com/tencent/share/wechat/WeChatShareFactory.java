/*
 * Declares the WeChat builders a factory can create: webpage builders carry a URL and image
 * builders an image path. Both inherit the message fields and sending from WeChatMediaBuilder.
 * Their constructors take the factory that will send them and are package-private, so only this
 * package can subclass them.
 */
package com.tencent.share.wechat;

import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public interface WeChatShareFactory {

    WeChatWebpageBuilder webpageShare();

    WeChatImageBuilder imageShare();

    abstract class WeChatImageBuilder extends WeChatMediaBuilder<WXImageObject> {

        WeChatImageBuilder(WeChatShareImpl send) {
            super(send);
        }

        public abstract WeChatImageBuilder setImagePath(String path);
    }

    abstract class WeChatWebpageBuilder extends WeChatMediaBuilder<WXWebpageObject> {

        WeChatWebpageBuilder(WeChatShareImpl send) {
            super(send);
        }

        public abstract WeChatWebpageBuilder setWebpageUrl(String path);

    }

}
