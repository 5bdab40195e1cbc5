/*
 * Account record holding access and refresh tokens, a name, an enabled flag, a type and a UserId,
 * with a pipe-separated text form. toString and toPersistString write nine fields in one order:
 * type, account id, uin, name, refresh token, enabled, encoded user info, access token, format
 * version. toPersistString writes each token's value length in place of the value. parse reads a
 * split array of such fields back, picks the subclass by type, and accepts an older layout with no
 * version field. Uin and account id live in a UserId, which the setters create on demand.
 */
package com.tencent.wns.oauth;

import com.tencent.wns.data.UserId;
import com.tencent.wns.data.UserInfoObj;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.oauth.impl.OAuthClientImpl;

public abstract class OAuthClient {
    /**
     * Transient, so Java serialization skips it; the text forms carry it as encoded user info.
     */
    public transient UserInfoObj userInfo;

    public OAuthToken accessToken;
    public OAuthToken refreshToken;
    public String name; // OAuthClient name
    public String alias;

    // does the account take effect
    public boolean enabled;
    // account type
    public int type;
    // current account id
    public UserId userId;

    public OAuthClient() {
    }

    public OAuthClient(UserId userId, OAuthToken accessToken, OAuthToken refreshToken, String name, String alias, boolean enabled) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.name = name;
        this.alias = alias;
        this.enabled = enabled;
    }

    public OAuthToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(OAuthToken accessToken) {
        this.accessToken = accessToken;
    }

    public OAuthToken getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(OAuthToken refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUin() {
        // A missing UserId reads as uin 0.
        return this.userId == null ? 0 : this.userId.uin;
    }

    public void setUin(long uin) {
        if (userId == null) {
            // Created on demand, so the uin can be set before a UserId exists; setAccountId does
            // the same.
            userId = new UserId();
        }
        userId.uin = uin;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public UserId getUserId() {
        return userId;
    }

    public void setUserId(UserId userId) {
        this.userId = userId;
    }

    public String getAccountId() {
        return userId != null ? userId.accountId : null;
    }

    public void setAccountId(String accountId) {
        if (this.userId == null) {
            this.userId = new UserId();
        }
        userId.accountId = accountId;
    }

    public void setUserInfo(UserInfoObj userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * oauth client version, written as the last field.
     */
    final static int CurrentVer = 2;

    /**
     * Writes the full token values; a null token or null user info becomes an empty field, and the
     * version goes last.
     */
    public String toString() {
        return type + "|"
                + getAccountId() + "|"
                + getUin() + "|"
                + getName() + "|"
                + (refreshToken == null ? "" : refreshToken.toString()) + "|"
                + isEnabled() + "|"
                + (userInfo == null ? "" : userInfo.encode()) + "|"
                + (accessToken == null ? "" : accessToken.toString()) + "|"
                + CurrentVer;

    }

    /**
     * Each token is written as length#createTime#ttl, so a record read back from this form holds
     * the length in place of the token value.
     */
    public String toPersistString() {
        return type + "|"
                + getAccountId() + "|"
                + getUin() + "|"
                + getName() + "|"
                + (refreshToken == null ? "" : refreshToken.toDigestString()) + "|"
                + isEnabled() + "|"
                + (userInfo == null ? "" : userInfo.encode()) + "|"
                + (accessToken == null ? "" : accessToken.toDigestString()) + "|"
                + CurrentVer;
    }

    /**
     * Expects the fields in the order toString writes them; a null array yields null.
     */
    public static OAuthClient parse(String[] narr) {
        if (narr == null) {
            return null;
        }

        int ver = -1;
        try {
            // A last field that is not a number marks the older layout with no version, and ver
            // stays -1.
            ver = Integer.parseInt(narr[narr.length - 1]);
        } catch (NumberFormatException ex) {
        }
        // The old layout needs at least seven fields. The new layout is not length-checked here,
        // so a short array fails by index inside the try below and returns null.
        if (ver == -1 && narr.length < 7) {
            // old version must have 7 fields
            return null;
        }
        if (ver > OAuthClient.CurrentVer) {
            return null;
        }

        try {
            int type = 0;
            OAuthClient client = null;
            type = Integer.parseInt(narr[0].trim());
            
            // Types 1 and 3 get OAuthClientImpl; every other type gets OAuthClientWithAttrs, which
            // adds an attribute map.
            if( type == 1 || type == 3){
                client = new OAuthClientImpl();
            }
            else{
                client = new OAuthClientWithAttrs();
            }
            client.setType(type);
            client.setAccountId(narr[1].trim());
            client.setUin(Long.parseLong(narr[2].trim()));
            client.setName(narr[3].trim());
            // An empty refresh field splits into one part, so the token's fields stay unset.
            client.setRefreshToken (new OAuthToken(narr[4].trim()));
            // Exact match, so any text other than true leaves the client disabled.
            client.setEnabled(narr[5].equals("true"));
            // Old records hold plain user info, and a failed parse falls back to an empty object;
            // new records hold the encoded form.
            if (ver == -1) {
                // old version
                UserInfoObj userInfo = UserInfoObj.parse(narr[6]);
                if (userInfo == null) {
                    client.setUserInfo(new UserInfoObj());
                } else {
                    client.setUserInfo(userInfo);
                }
            } else {
                client.setUserInfo(UserInfoObj.parseEncoded(narr[6]));
            }
            // Field 7 is the access token; a nine-field new record sets it, and a seven-field old
            // record leaves it null.
            if (narr.length > 7) {
                client.setAccessToken(new OAuthToken(narr[7].trim()));
            }
            
            return client;
        } catch (Exception ex) {
            // Any parse failure, such as a type or uin that is not a number, is logged and yields
            // null.
            WnsLog.error("OAuthClient", "clientFactory failed", ex);
        }
        return null;
    }
}
