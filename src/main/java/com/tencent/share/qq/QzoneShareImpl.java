/*
 * Builds Qzone share requests and dispatches them through the QQ SDK. Each builder sets this
 * factory as its handler and sets its request type in the constructor; its setters fill params,
 * and share calls back into handle. Article builders go to shareToQzone, image and video builders
 * go to publishToQzone, and any other builder yields false. Unlike the QQ factory, no cflag is
 * set.
 */
package com.tencent.share.qq;

import android.app.Activity;

import com.tencent.share.ShareException;

import java.util.ArrayList;
import java.util.Arrays;

/* package */ class QzoneShareImpl implements QzoneShareFactory {

    @Override
    public QzoneArticleBuilder articleShare() {
        return new QzoneArticleBuilderImpl();
    }

    @Override
    public QzoneImageBuilder imageShare() {
        return new QzoneImageBuilderImpl();
    }

    @Override
    public QzoneVideoBuilder videoShare() {
        return new QzoneVideoBuilderImpl();
    }

    @Override
    public boolean handle(Activity activity, QQShareBase builder, QQUiListener listener) throws ShareException {
        if (!QQShareSdk.tencentApi().isQQInstalled(activity)) {
            throw new ShareException("QQ has not been installed!");
        }

        if (builder instanceof QzoneArticleBuilderImpl) {
            QQShareSdk.tencentApi().shareToQzone(activity, builder.params, listener);
            return true;
        }

        if (builder instanceof QzoneImageBuilderImpl || builder instanceof QzoneVideoBuilderImpl) {
            QQShareSdk.tencentApi().publishToQzone(activity, builder.params, listener);
            return true;
        }

        return false;
    }

    private class QzoneArticleBuilderImpl extends QzoneArticleBuilder {

        QzoneArticleBuilderImpl() {
            setHandler(QzoneShareImpl.this);

            params.putInt("req_type", 1);
        }

        @Override
        public QzoneArticleBuilder setArticle(String title, String summary, String targetUrl) {
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("targetUrl", targetUrl);

            return this;
        }

        @Override
        public QzoneArticleBuilder setImages(String... imgUrls) {
            // A null or empty array leaves any earlier image list in place rather than clearing
            // it. A non-empty one replaces it with a copy, because putStringArrayList needs an
            // ArrayList and Arrays.asList does not return one.
            if (imgUrls != null && imgUrls.length > 0) {
                params.putStringArrayList("imageUrl", new ArrayList<>(Arrays.asList(imgUrls)));
            }

            return this;
        }
    }

    private class QzoneImageBuilderImpl extends QzoneImageBuilder {

        QzoneImageBuilderImpl() {
            setHandler(QzoneShareImpl.this);

            params.putInt("req_type", 3);
        }

        @Override
        public QzoneImageBuilder setImages(String summary, String... imgUrls) {
            // The summary is written even when null; images follow the same keep-on-empty rule as
            // the article builder.
            params.putString("summary", summary);

            if (imgUrls != null && imgUrls.length > 0) {
                params.putStringArrayList("imageUrl", new ArrayList<>(Arrays.asList(imgUrls)));
            }

            return this;
        }
    }

    private class QzoneVideoBuilderImpl extends QzoneVideoBuilder {

        QzoneVideoBuilderImpl() {
            setHandler(QzoneShareImpl.this);

            params.putInt("req_type", 4);
        }

        @Override
        public QzoneVideoBuilder setVideo(String summary, String videoPath) {
            // Both values replace any set earlier, and the path string reaches the SDK unchanged.
            params.putString("summary", summary);
            params.putString("videoPath", videoPath);
            return this;
        }
    }
}
