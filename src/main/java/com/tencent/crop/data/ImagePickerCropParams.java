/*
 * An immutable bundle of crop settings carried through a Parcel. The write side and the read side
 * must use the same field order, and the boolean travels as an int.
 */
package com.tencent.crop.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How ImageCropActivity crops: the frame's aspect, the output size (0 keeps the cropped size),
 * the crop mode (the longest output side in pixels, 0 for no limit) and the optional thumbnail.
 */
public class ImagePickerCropParams implements Parcelable {

    private final int aspectX;
    private final int aspectY;
    private final int outputWidth;
    private final int outputHeight;
    private final int cropMode;
    private final boolean needThumbnail;
    private final int maxThumbnailSize;

    public ImagePickerCropParams(int aspectX, int aspectY, int outputWidth, int outputHeight) {
        // Defaults to crop mode 0, which means no size cap, and to no thumbnail.
        this(aspectX, aspectY, outputWidth, outputHeight, 0, false, 0);
    }

    public ImagePickerCropParams(int aspectX, int aspectY, int outputWidth, int outputHeight, int cropMode,
                                 boolean needThumbnail, int maxThumbnailSize) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.cropMode = cropMode;
        this.needThumbnail = needThumbnail;
        this.maxThumbnailSize = maxThumbnailSize;
    }

    protected ImagePickerCropParams(Parcel in) {
        // Java evaluates arguments from left to right, so the reads run in the order writeToParcel
        // wrote the fields; adding a field means changing both places the same way.
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt() != 0, in.readInt());
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getCropMode() {
        return cropMode;
    }

    public boolean isNeedThumbnail() {
        return needThumbnail;
    }

    public int getMaxThumbnailSize() {
        return maxThumbnailSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(aspectX);
        dest.writeInt(aspectY);
        dest.writeInt(outputWidth);
        dest.writeInt(outputHeight);
        dest.writeInt(cropMode);
        // Stored as 1 or 0, and read back as true for any non-zero value.
        dest.writeInt(needThumbnail ? 1 : 0);
        dest.writeInt(maxThumbnailSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel unmarshalling finds this CREATOR through this public static field.
     */
    public static final Creator<ImagePickerCropParams> CREATOR = new Creator<ImagePickerCropParams>() {
        @Override
        public ImagePickerCropParams createFromParcel(Parcel in) {
            return new ImagePickerCropParams(in);
        }

        @Override
        public ImagePickerCropParams[] newArray(int size) {
            return new ImagePickerCropParams[size];
        }
    };
}
