/*
 * Builds QQ share requests and sends them through the QQ SDK. Each builder created here registers
 * this factory as its handler, sets its request type and, through applyFlag, copies in the
 * factory's flag. When the builder's share runs, handle checks that QQ is installed and forwards
 * the builder's params. The flag is read only while a builder is being constructed, so it must be
 * set before textShare or imageShare is called.
 */
package com.tencent.share.qq;

import android.app.Activity;

import com.tencent.share.ShareException;

/* package */ class QQShareFactoryImpl implements QQShareFactory {

    /**
     * Only 1 and 2 are written into a builder's params as "cflag"; any other value, including the
     * default 0, leaves cflag out.
     */
    int flag;

    @Override
    public QQArkBuilder textShare() {
        return new QQArkBuilderImpl();
    }

    @Override
    public QQImageBuilder imageShare() {
        return new QQImageBuilderImpl();
    }

    private final void applyFlag(QQShareBase builder) {
        if (flag == 1) {
            builder.params.putInt("cflag", 1);
        } else if (flag == 2) {
            builder.params.putInt("cflag", 2);
        }
    }

    @Override
    public boolean handle(Activity activity, QQShareBase builder, QQUiListener listener) throws ShareException {
        if (!QQShareSdk.tencentApi().isQQInstalled(activity)) {
            throw new ShareException("QQ has not been installed!");
        }

        if (builder instanceof QQArkBuilderImpl
                || builder instanceof QQImageBuilderImpl
                || builder instanceof QQAudioShareImpl
                || builder instanceof QQAppShareImpl) {
            QQShareSdk.tencentApi().shareToQQ(activity, builder.params, listener);
            return true;
        }

        return false;
    }

    private class QQArkBuilderImpl extends QQArkBuilder {

        QQArkBuilderImpl() {
            setHandler(QQShareFactoryImpl.this);

            // The request type is fixed at construction; the setters below add only content keys.
            params.putInt("req_type", 1);
            applyFlag(this);
        }

        @Override
        public QQArkBuilder setText(String title, String summary, String targetUrl) {
            // Calling a setter again overwrites the same keys, so the last value wins.
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("targetUrl", targetUrl);

            return this;
        }

        @Override
        public QQArkBuilder setArk(String imgUrl, String arkDesc, String arkContent) {
            params.putString("imageUrl", imgUrl);
            params.putString("appName", arkDesc);
            params.putString("share_to_qq_ark_info", arkContent);

            return this;
        }
    }

    private class QQImageBuilderImpl extends QQImageBuilder {

        QQImageBuilderImpl() {
            setHandler(QQShareFactoryImpl.this);

            params.putInt("req_type", 5);
            applyFlag(this);
        }

        @Override
        public QQImageBuilder setImageUrl(String path) {
            // Only this key is added; image shares set no title or summary.
            params.putString("imageLocalUrl", path);

            return this;
        }
    }

    private class QQAudioShareImpl extends QQAudioShare {

    }

    private class QQAppShareImpl extends QQAppShare {

    }
}
