/* Stand-in for the channel reader library (not served): the APK here carries no channel block, so there is none to read. */
package com.leon.channel.helper;

import android.content.Context;

public class ChannelReaderUtil {
    public static String getChannel(Context context) {
        return null;
    }
}
