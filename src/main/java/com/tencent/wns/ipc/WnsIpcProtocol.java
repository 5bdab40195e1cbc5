/*
 * Wraps a Bundle in typed getters and setters for each kind of message between the app and the WNS
 * service: requests (IpcRequest, and AuthRequest for account logins) and responses (IpcResponse,
 * with LoginResponse and AuthResponse). Each accessor reads or writes one string key in the shared
 * bundle field. A subclass built on a received bundle therefore sees exactly the keys the sender
 * put. An unset key reads back as 0, false or null, as Bundle gives for missing keys.
 */
package com.tencent.wns.ipc;

import android.os.Bundle;

import com.tencent.wns.data.AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the client and the WNS service hand each other: every request and response keeps its
 * fields in a Bundle, which is what crosses the binder.
 */
public abstract class WnsIpcProtocol {

    /**
     * Set once in the constructor and never null; every accessor of every subclass goes through
     * it.
     */
    protected final Bundle bundle;

    protected WnsIpcProtocol() {
        this(null);
    }

    protected WnsIpcProtocol(Bundle bundle) {
        // A null bundle becomes an empty one, so accessors never meet null. A given bundle is kept
        // itself, not copied, so writes through this object show in the caller's bundle.
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    /**
     * Returns the live bundle, so keys put on it afterwards become part of the message, as
     * loginWithAccount does with its extra flags.
     */
    public Bundle toBundle() {
        return bundle;
    }

    @Override
    public String toString() {
        // The simple class name runs straight into the bundle's own text.
        return getClass().getSimpleName() + bundle;
    }

    /**
     * A request to the service: a transfer (cmd and data), a login (type, account name, code), a
     * bind or a logout.
     */
    public static class IpcRequest extends WnsIpcProtocol {
        public IpcRequest() {
        }

        public IpcRequest(Bundle bundle) {
            super(bundle);
        }

        public String getCmd() {
            return bundle.getString("cmd");
        }

        public void setCmd(String cmd) {
            bundle.putString("cmd", cmd);
        }

        public byte[] getData() {
            return bundle.getByteArray("data");
        }

        public void setData(byte[] data) {
            bundle.putByteArray("data", data);
        }

        /**
         * Reads the value that setTimeoutMillis stored under "timeout"; 0 when none was set.
         */
        public int getTimeout() {
            return bundle.getInt("timeout");
        }

        public void setTimeoutMillis(int timeoutMillis) {
            bundle.putInt("timeout", timeoutMillis);
        }

        public String getUid() {
            return bundle.getString("uid");
        }

        public void setUid(String uid) {
            bundle.putString("uid", uid);
        }

        public long getUin() {
            return bundle.getLong("uin");
        }

        public void setUin(long uin) {
            bundle.putLong("uin", uin);
        }

        /** The login type, as the service's auth helpers number them. */
        public int getType() {
            return bundle.getInt("type");
        }

        public void setType(int type) {
            bundle.putInt("type", type);
        }

        public String getAccountName() {
            return bundle.getString("account");
        }

        public void setAccountName(String accountName) {
            bundle.putString("account", accountName);
        }

        /** The code (or token) that the sign-in service handed out. */
        public String getCode() {
            return bundle.getString("code");
        }

        public void setCode(String code) {
            bundle.putString("code", code);
        }

        public long getExpire() {
            return bundle.getLong("expire");
        }

        public void setExpire(long expire) {
            bundle.putLong("expire", expire);
        }

        public void setFilterList(List<String> filterList) {
            // The list is copied into an ArrayList because putStringArrayList takes only that
            // type; a null list throws in the copy.
            bundle.putStringArrayList("filter", new ArrayList<>(filterList));
        }

        public boolean isLongTimeout() {
            return bundle.getBoolean("long_timeout");
        }

        public void setLongTimeout(boolean longTimeout) {
            bundle.putBoolean("long_timeout", longTimeout);
        }
    }

    /** Logs an account in with the name and user id that an earlier login saved. */
    public static class AuthRequest extends IpcRequest {
        public AuthRequest() {
        }

        public AuthRequest(Bundle bundle) {
            super(bundle);
        }

        /**
         * Another name for the account name; both read the "account" key.
         */
        public String getKey() {
            return getAccountName();
        }
    }

    /** The service's answer: code 0 is success; data holds the backend's reply. */
    public static class IpcResponse extends WnsIpcProtocol {
        public IpcResponse() {
        }

        public IpcResponse(Bundle bundle) {
            super(bundle);
        }

        /**
         * Here "code" holds an int result, 0 on success, unlike the String code an IpcRequest
         * keeps under the same key.
         */
        public int getCode() {
            return bundle.getInt("code");
        }

        public void setCode(int code) {
            bundle.putInt("code", code);
        }

        public int getBizCode() {
            return bundle.getInt("biz_code");
        }

        public void setBizCode(int bizCode) {
            bundle.putInt("biz_code", bizCode);
        }

        public String getMessage() {
            return bundle.getString("message");
        }

        public void setMessage(String message) {
            bundle.putString("message", message);
        }

        public byte[] getData() {
            return bundle.getByteArray("data");
        }

        public void setData(byte[] data) {
            bundle.putByteArray("data", data);
        }

        public int getSeq() {
            return bundle.getInt("seq");
        }

        public void setSeq(int seq) {
            bundle.putInt("seq", seq);
        }

        public void setSuccess(boolean success) {
            bundle.putBoolean("success", success);
        }

        /**
         * partial and final have no setters here; they read false unless the sender put them.
         */
        public boolean isPartial() {
            return bundle.getBoolean("partial");
        }

        public boolean isFinal() {
            return bundle.getBoolean("final");
        }

        public AccountInfo getAccountInfo() {
            // A bundle that came over the binder needs AccountInfo's class loader before
            // getParcelable can rebuild the object; without it, unparcelling can fail to find the
            // class.
            bundle.setClassLoader(AccountInfo.class.getClassLoader());
            return bundle.getParcelable("account_info");
        }

        public void setAccountInfo(AccountInfo accountInfo) {
            bundle.putParcelable("account_info", accountInfo);
        }
    }

    /** The answer to a QQ or WeChat login: the account, and the login payload in data. */
    public static class LoginResponse extends IpcResponse {
        public LoginResponse() {
        }

        public LoginResponse(Bundle bundle) {
            super(bundle);
        }
    }

    /** The answer to an account login. */
    public static class AuthResponse extends IpcResponse {
        public AuthResponse() {
        }

        public AuthResponse(Bundle bundle) {
            super(bundle);
        }

        public String getToken() {
            return bundle.getString("token");
        }

        public void setToken(String token) {
            bundle.putString("token", token);
        }
    }
}
