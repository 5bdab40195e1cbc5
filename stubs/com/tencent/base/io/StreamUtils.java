/* Stand-in for the WNS base library's io.StreamUtils (private library of the maker). */
package com.tencent.base.io;

import android.os.Parcel;

public final class StreamUtils {
    private StreamUtils() {
    }

    public static byte[] readByteArray(Parcel in) {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] data = new byte[length];
        in.readByteArray(data);
        return data;
    }

    public static void writeByteArray(Parcel out, byte[] data) {
        if (data == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(data.length);
            out.writeByteArray(data);
        }
    }
}
