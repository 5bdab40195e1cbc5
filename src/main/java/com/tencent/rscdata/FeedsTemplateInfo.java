/*
 * A Parcelable value object, so a mood template can travel in an Intent or Bundle between screens.
 * The parcel constructor reads fields in exactly the order writeToParcel writes them. Adding or
 * reordering a field must change both places together, or every later field is read wrongly.
 * createDefault and defaultInfo each return a fresh entry that differs from a plain new instance
 * only in resType 0.
 */
package com.tencent.rscdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mood template from all_mood3D.json (moodTplItems): title, wording, colour, a small picture and
 * a background, each as a file name and a download url, and the time window it shows in. type 1
 * is a template, 2 a picture of the user's own (localPath); createDefault (resType 0) is the entry
 * the first tab begins with, which picks such a picture.
 */
public class FeedsTemplateInfo implements Parcelable {
    public int id;
    /**
     * Defaults to 1, a template, for instances built with the no-argument constructor and then
     * filled in.
     */
    public int type = 1;
    public int tabType;
    /**
     * 1 for an ordinary entry; only createDefault sets 0.
     */
    public int resType = 1;
    public String title;
    public String word;
    public String color;
    public String miniPicName;
    public String miniPicUrl;
    public String backgroundName;
    public String backgroundUrl;
    public String localPath;
    /**
     * The showing window is only carried here; nothing in this class compares it with the current
     * time.
     */
    public long showStartTime;
    public long showEndTime;

    public FeedsTemplateInfo() {
    }

    public static FeedsTemplateInfo createDefault() {
        FeedsTemplateInfo info = new FeedsTemplateInfo();
        info.resType = 0;
        return info;
    }

    public static FeedsTemplateInfo defaultInfo() {
        // Delegates to createDefault, so each call returns a new object that callers may change
        // freely.
        return createDefault();
    }

    protected FeedsTemplateInfo(Parcel in) {
        // The order must mirror writeToParcel: four ints, then eight strings, then two longs.
        id = in.readInt();
        type = in.readInt();
        tabType = in.readInt();
        resType = in.readInt();
        title = in.readString();
        word = in.readString();
        color = in.readString();
        miniPicName = in.readString();
        miniPicUrl = in.readString();
        backgroundName = in.readString();
        backgroundUrl = in.readString();
        localPath = in.readString();
        showStartTime = in.readLong();
        showEndTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(tabType);
        dest.writeInt(resType);
        // Strings may be null; Parcel's writeString and readString carry null through as null.
        dest.writeString(title);
        dest.writeString(word);
        dest.writeString(color);
        dest.writeString(miniPicName);
        dest.writeString(miniPicUrl);
        dest.writeString(backgroundName);
        dest.writeString(backgroundUrl);
        dest.writeString(localPath);
        dest.writeLong(showStartTime);
        dest.writeLong(showEndTime);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are among the contents.
        return 0;
    }

    /**
     * The framework looks up this public static field by name to rebuild instances from a parcel.
     */
    public static final Creator<FeedsTemplateInfo> CREATOR = new Creator<FeedsTemplateInfo>() {
        @Override
        public FeedsTemplateInfo createFromParcel(Parcel in) {
            return new FeedsTemplateInfo(in);
        }

        @Override
        public FeedsTemplateInfo[] newArray(int size) {
            return new FeedsTemplateInfo[size];
        }
    };
}
