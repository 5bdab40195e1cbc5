/*
 * A parcelable record of user id, login type and account name, carried between components through
 * a Parcel.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

/** The account that a WNS login established. */
public class AccountInfo implements Parcelable {
    private String userId;
    private int loginType;
    private String accountName;

    /**
     * Leaves both strings null and the login type 0.
     */
    public AccountInfo() {
    }

    public AccountInfo(String userId, int loginType, String accountName) {
        this.userId = userId;
        this.loginType = loginType;
        this.accountName = accountName;
    }

    public String getUserId() {
        return userId;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getAccountName() {
        return accountName;
    }

    @Override
    public String toString() {
        return "AccountInfo[userId=" + userId + ", loginType=" + loginType + ", accountName=" + accountName + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in CREATOR, since a Parcel holds values by
        // position only.
        out.writeString(userId);
        out.writeInt(loginType);
        out.writeString(accountName);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances.
     */
    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in.readString(), in.readInt(), in.readString());
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
