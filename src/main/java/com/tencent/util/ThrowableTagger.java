/*
 * Prefixes a caught exception's message with a caller tag and then hands it to the crash reporter
 * under a type. The message is rewritten by reflection on Throwable's private detailMessage field.
 * If that fails, reporting still goes ahead with the message unchanged.
 */
package com.tencent.util;

import com.tencent.common.log.Logger;
import com.tencent.feedback.eup.CrashReporter;

import java.lang.reflect.Field;

/**
 * 对异常打TAG标记的工具类
 * <p/>
 *
 */
public class ThrowableTagger {
    private static String TAG = "h";
    private static Field detailMessageField;

    /**
     * @param throwable
     * @param tag       会以 tag : msg 的形式被追加
     * @param type      异常类型，统计在此类型下
     */
    public static void reportCaughtException(Throwable throwable, String tag, String type) {
        if (throwable == null || tag == null || type == null) {
            return;
        }
        // The tag is written before reporting so that the report carries the changed message.
        appendMessageTag(throwable, tag);
        CrashReporter.handleCatchException(Thread.currentThread(), throwable, type, null);
    }

    /**
     * 追加TAG
     *
     * @param throwable
     * @param tag
     */
    private static void appendMessageTag(Throwable throwable, String tag) {
        try {
            if (detailMessageField == null) {
                // The field lookup is cached in a static field. After a tag is added, getMessage
                // returns "tag : old message", and a null message becomes "tag : null".
                detailMessageField = Throwable.class.getDeclaredField("detailMessage");
            }
            detailMessageField.setAccessible(true);
            detailMessageField.set(throwable, tag + " : " + throwable.getMessage());
        } catch (Throwable e) {
            if (Logger.isDebugEnabled()) {
                Logger.error(TAG, 2, "addCatchedMsgTag failed : ", e);
            }
        }
    }
}
