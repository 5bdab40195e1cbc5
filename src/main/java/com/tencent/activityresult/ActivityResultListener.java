/*
 * Declares a listener that is given a ResultKey to register and then receives activity results as
 * request code, result code and Intent.
 */
package com.tencent.activityresult;

import android.content.Intent;

/**
 * onActivityResult监听
 */

public interface ActivityResultListener {
    /**
     * 注册ResultKey对象
     * @param resultKey intent唯一标识id
     */
    void register(ResultKey resultKey);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
