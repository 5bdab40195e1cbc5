/*
 * Holds the app's identity for the WNS service as plain fields with getters and setters, and
 * carries it across a binder as a Parcelable. writeToParcel and CREATOR must handle the same
 * fields in the same order: an int, three strings, then an int. A field added to one side has to
 * go into the other at the same position, or every field after it reads back shifted.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

/** The app as the WNS service knows it: app id, build, QUA, version and release mode. */
public class Client implements Parcelable {
    private int appId;
    private String build;
    private String qua;
    private String version;
    private int releaseMode;

    public Client() {
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getQua() {
        return qua;
    }

    public void setQua(String qua) {
        this.qua = qua;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getReleaseMode() {
        return releaseMode;
    }

    public void setReleaseMode(int releaseMode) {
        this.releaseMode = releaseMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings may be null; Parcel's writeString and readString carry null through as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(appId);
        out.writeString(build);
        out.writeString(qua);
        out.writeString(version);
        out.writeInt(releaseMode);
    }

    public static final Creator<Client> CREATOR = new Creator<Client>() {
        // Reads in writeToParcel's order straight into a fresh Client's private fields, without
        // going through the setters.
        @Override
        public Client createFromParcel(Parcel in) {
            Client client = new Client();
            client.appId = in.readInt();
            client.build = in.readString();
            client.qua = in.readString();
            client.version = in.readString();
            client.releaseMode = in.readInt();
            return client;
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };
}
