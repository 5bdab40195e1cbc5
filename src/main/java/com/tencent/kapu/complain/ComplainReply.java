/*
 * Holds the outcome of a complaint as an integer code, an extra integer and an optional message.
 * It is passed between components as a Parcelable stored under one fixed Intent extra key. SUCCESS
 * and FAILURE are shared instances with codes 1 and 2 and no message.
 */
package com.tencent.kapu.complain;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 举报结果
 */
public class ComplainReply implements Parcelable {

    public static final ComplainReply SUCCESS = new ComplainReply(1, 0, null);
    public static final ComplainReply FAILURE = new ComplainReply(2, 0, null);

    public final int code;
    public final int extra;
    public final String message;

    public ComplainReply(int code, int extra, String message) {
        this.code = code;
        this.extra = extra;
        this.message = message;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (code, extra, message);
     * changing either order corrupts the decoded reply.
     */
    protected ComplainReply(Parcel in) {
        code = in.readInt();
        extra = in.readInt();
        message = in.readString();
    }

    public static final Creator<ComplainReply> CREATOR = new Creator<ComplainReply>() {
        @Override
        public ComplainReply createFromParcel(Parcel in) {
            return new ComplainReply(in);
        }

        @Override
        public ComplainReply[] newArray(int size) {
            return new ComplainReply[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(extra);
        dest.writeString(message);
    }

    public void writeToIntent(Intent intent) {
        // writeToIntent and fromIntent must use the same extra key to round-trip a reply.
        intent.putExtra("ComplainReply", this);
    }

    public static ComplainReply fromIntent(Intent intent) {
        // Returns null when the Intent holds no extra under this key.
        return intent.getParcelableExtra("ComplainReply");
    }
}
