/*
 * A mutable holder, filled through setters and carried across a Parcel. The nested crop parameters
 * are written first and the output folder second, and the Parcel constructor reads them back in
 * that same order.
 */
package com.tencent.crop.data;

import android.os.Parcel;
import android.os.Parcelable;

/** What ImageCropActivity is asked to do: the crop parameters and the folder it saves into. */
public class ImagePickerOptions implements Parcelable {

    private ImagePickerCropParams cropParams;
    private String outputDir;

    public ImagePickerOptions() {
    }

    protected ImagePickerOptions(Parcel in) {
        // The class loader of ImagePickerCropParams lets the nested CREATOR be found. A null
        // cropParams is written as null and comes back as null, so readers must check it.
        cropParams = in.readParcelable(ImagePickerCropParams.class.getClassLoader());
        outputDir = in.readString();
    }

    public ImagePickerCropParams getCropParams() {
        return cropParams;
    }

    public void setCropParams(ImagePickerCropParams cropParams) {
        this.cropParams = cropParams;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cropParams, flags);
        // writeString and readString carry a null outputDir through unchanged.
        dest.writeString(outputDir);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImagePickerOptions> CREATOR = new Creator<ImagePickerOptions>() {
        @Override
        public ImagePickerOptions createFromParcel(Parcel in) {
            return new ImagePickerOptions(in);
        }

        @Override
        public ImagePickerOptions[] newArray(int size) {
            return new ImagePickerOptions[size];
        }
    };
}
