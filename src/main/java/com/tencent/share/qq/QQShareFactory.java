/*
 * Declares the QQ share entry points: the factory creates text/ark and image builders and, as a
 * handler, performs the share those builders trigger. The audio and app builder types declare no
 * setters of their own.
 */
package com.tencent.share.qq;

public interface QQShareFactory extends QQShareSdk.QQShareHandler {

    QQArkBuilder textShare();

    QQImageBuilder imageShare();

    abstract class QQArkBuilder extends QQShareBase {

        public abstract QQArkBuilder setText(String title, String summary, String targetUrl);

        public abstract QQArkBuilder setArk(String imgUrl, String arkDesc, String arkContent);
    }

    abstract class QQImageBuilder extends QQShareBase {

        public abstract QQImageBuilder setImageUrl(String path);
    }

    abstract class QQAudioShare extends QQShareBase {

    }

    abstract class QQAppShare extends QQShareBase {

    }
}
