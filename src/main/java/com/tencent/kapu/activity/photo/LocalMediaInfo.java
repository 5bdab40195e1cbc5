/*
 * Carries one media item between screens as a Parcelable. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, and CREATOR lets the platform rebuild items and
 * arrays from a parcel. Adding or moving a field means changing both lists in the same way.
 */
package com.tencent.kapu.activity.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture or video on the device, as the picker lists, selects and hands it on. selectStatus
 * is 1 when selected, 2 when not, 3 when it cannot be selected. modifiedDate is in seconds.
 */
public class LocalMediaInfo implements Parcelable {

    public long _id;
    public String path;
    public String mMimeType;
    public long fileSize;
    public long addedDate;
    public long modifiedDate;
    public long mDuration;
    public int mediaWidth;
    public int mediaHeight;
    public int orientation;
    public int rotation;
    public int selectStatus;
    public int position;
    public int thumbWidth;
    public int thumbHeight;
    public long visableTime;
    public int listViewPosition;
    public boolean isSystemMeidaStore;
    public boolean isRecord;
    public String videoCoverPath;

    public LocalMediaInfo() {
    }

    /**
     * The reads must match writeToParcel field for field and type for type. One slip shifts every
     * later field.
     */
    protected LocalMediaInfo(Parcel in) {
        _id = in.readLong();
        path = in.readString();
        mMimeType = in.readString();
        fileSize = in.readLong();
        addedDate = in.readLong();
        modifiedDate = in.readLong();
        mDuration = in.readLong();
        mediaWidth = in.readInt();
        mediaHeight = in.readInt();
        orientation = in.readInt();
        rotation = in.readInt();
        selectStatus = in.readInt();
        position = in.readInt();
        thumbWidth = in.readInt();
        thumbHeight = in.readInt();
        visableTime = in.readLong();
        listViewPosition = in.readInt();
        // Booleans travel as ints: 1 for true, 0 for false. Any nonzero int reads back as true.
        isSystemMeidaStore = in.readInt() != 0;
        isRecord = in.readInt() != 0;
        videoCoverPath = in.readString();
    }

    /**
     * The strings (path, mMimeType, videoCoverPath) may be null; Parcel.writeString and readString
     * carry null through.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(path);
        dest.writeString(mMimeType);
        dest.writeLong(fileSize);
        dest.writeLong(addedDate);
        dest.writeLong(modifiedDate);
        dest.writeLong(mDuration);
        dest.writeInt(mediaWidth);
        dest.writeInt(mediaHeight);
        dest.writeInt(orientation);
        dest.writeInt(rotation);
        dest.writeInt(selectStatus);
        dest.writeInt(position);
        dest.writeInt(thumbWidth);
        dest.writeInt(thumbHeight);
        dest.writeLong(visableTime);
        dest.writeInt(listViewPosition);
        dest.writeInt(isSystemMeidaStore ? 1 : 0);
        dest.writeInt(isRecord ? 1 : 0);
        dest.writeString(videoCoverPath);
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires a public static field named CREATOR so the platform can rebuild items
     * from a parcel.
     */
    public static final Creator<LocalMediaInfo> CREATOR = new Creator<LocalMediaInfo>() {
        @Override
        public LocalMediaInfo createFromParcel(Parcel in) {
            return new LocalMediaInfo(in);
        }

        @Override
        public LocalMediaInfo[] newArray(int size) {
            return new LocalMediaInfo[size];
        }
    };
}
