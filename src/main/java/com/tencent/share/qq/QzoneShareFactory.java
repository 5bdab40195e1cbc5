/*
 * Declares the Qzone share entry points and the handler that sends them. Article builders take a
 * title, summary, target link and optional images. Image builders take a summary with images, and
 * video builders take a summary with a video path.
 */
package com.tencent.share.qq;

public interface QzoneShareFactory extends QQShareSdk.QQShareHandler {

    QzoneArticleBuilder articleShare();

    QzoneImageBuilder imageShare();

    QzoneVideoBuilder videoShare();

    abstract class QzoneArticleBuilder extends QQShareBase {

        public abstract QzoneArticleBuilder setArticle(String title,
                                                        String summary, String targetUrl);

        /**
         * @param imgUrls 图片路径数组
         */
        public abstract QzoneArticleBuilder setImages(String... imgUrls);
    }

    abstract class QzoneImageBuilder extends QQShareBase {

        public abstract QzoneImageBuilder setImages(String summary, String... imgUrls);
    }

    abstract class QzoneVideoBuilder extends QQShareBase {

        public abstract QzoneVideoBuilder setVideo(String summary, String videoPath);
    }
}
