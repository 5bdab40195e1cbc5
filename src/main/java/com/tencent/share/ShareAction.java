/*
 * Contract for a share request: attach a result listener, then launch it from a Context.
 */
package com.tencent.share;

import android.content.Context;

public interface ShareAction {

    ShareAction setListener(ShareListener listener);

    boolean share(Context context) throws ShareException;
}
