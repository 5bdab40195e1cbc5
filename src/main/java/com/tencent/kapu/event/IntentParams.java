/*
 * Holds an Android Intent and int flags, which start as null and 0.
 */
package com.tencent.kapu.event;

import android.content.Intent;

public class IntentParams {
    public int flags;

    public Intent intent;
}
