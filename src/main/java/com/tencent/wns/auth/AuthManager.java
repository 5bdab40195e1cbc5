/*
 * Keeps the process-wide registry of OAuth clients and routes IPC auth requests to a helper chosen
 * by request type. The registry is loaded once by the private constructor from an AES-encrypted,
 * hex-encoded preference and is rewritten by saveClients after each change. Lookups go through
 * findClient, which tries the key directly and then scans for a client whose name, uin or account
 * id matches, caching the match under that key. Mutations run while holding the clientMap lock,
 * which Java monitors allow to be taken again by the same thread in nested calls.
 */
package com.tencent.wns.auth;

import android.content.Context;
import android.provider.Settings;

import com.tencent.base.AppContext;
import com.tencent.base.util.IpUtil;
import com.tencent.wns.ticket.TicketManager;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.PrefStore;
import com.tencent.wns.data.UserId;
import com.tencent.wns.data.UserInfoObj;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.log.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.WnsIpcProtocol.IpcRequest;
import com.tencent.wns.oauth.OAuthClient;
import com.tencent.wns.oauth.OAuthToken;
import com.tencent.wns.service.ProcessState;
import com.tencent.wns.util.crypto.AesCipher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AuthManager {
    /**
     * One client can sit under several keys, such as the key given to putClient and aliases added
     * by findClient, so values() can repeat a client.
     */
    private static final Map<String, OAuthClient> clientMap = new HashMap<String, OAuthClient>();

    /**
     * Created eagerly, so loading stored clients happens during class initialization.
     */
    private static AuthManager instance = new AuthManager();

    private AuthManager() {

        loadClients();
    }

    public static AuthManager getInstance() {
        return instance;
    }

    /**
     * The stored format is hex, then decrypted bytes, then a string of entries separated by ";",
     * each split on "|" into fields for OAuthClient.parse. Clients are re-keyed by account id
     * whatever key they were saved under. If decryption fails the map stays empty, and entries
     * that fail to parse are logged and skipped.
     */
    private void loadClients() {
        String str = PrefStore.getString("AuthManager.CLIENTS", "");
        if (str.length() > 0) {
            byte[] encrypedData = IpUtil.hexToBytes(str);
            byte[] rawData = new AesCipher(getSaveKey()).decrypt(encrypedData);
            if (rawData == null) {
                WnsLog.w("AuthManager", "recoveryClients decrypt failed");
            } else {
                String clientsString = new String(rawData);
                if (clientsString.length() > 0) {
                    // For "a;b;" split gives ["a","b"] because trailing empty strings are dropped;
                    // inner empties such as ";;" are caught by the length check below.
                    String[] array = clientsString.split(";");
                    synchronized (clientMap) {
                        for (String s : array) {
                            if (s.length() > 0) {
                                // The pipe is escaped because split takes a regex and "|" alone
                                // would mean alternation.
                                OAuthClient client = OAuthClient.parse(s.split("\\|"));
                                if (client != null) {
                                    clientMap.put(client.getAccountId(), client);
                                }
                                WnsLog.i("AuthManager", "recoveryClients client= " + (client == null ? "NULL" : client.toPersistString()));
                            }
                        }
                        WnsLog.i("AuthManager", "recoveryClients count= " + clientMap.size());
                    }
                }
            }
        } else {
            WnsLog.i("AuthManager", "recoveryClients count= 0");
        }
    }

    /**
     * The key is the device's ANDROID_ID secure setting as bytes in the platform charset; null is
     * returned if the setting is absent or any exception occurs.
     */
    private byte[] getSaveKey() {
        try {
            Context context = AppContext.getContext();
            String key = Settings.Secure.getString(context.getContentResolver(), "android_id");
            return key != null ? key.getBytes() : null;

        } catch (Exception e) {
            WnsLog.d("AuthManager", "getSaveKey failed,do something", e);
        }
        return null;
    }

    /**
     * Writes each map value's toString followed by ";", so a client stored under two keys is
     * written twice. An empty map or a failed encryption removes the preference instead of storing
     * it.
     */
    private void saveClients() {
        StringBuilder builder = new StringBuilder();
        synchronized (clientMap) {
            for (OAuthClient client : clientMap.values()) {
                builder.append(client.toString());
                builder.append(";");
            }
            if (builder.length() == 0) {
                PrefStore.remove("AuthManager.CLIENTS").commit();
            } else {
                AesCipher cipher = new AesCipher(getSaveKey());
                byte[] encrypedData = cipher.encrypt(builder.toString().getBytes());
                if (encrypedData != null) {
                    PrefStore.putString("AuthManager.CLIENTS", IpUtil.bytesToHex(encrypedData)).commit();
                } else {
                    PrefStore.remove("AuthManager.CLIENTS").commit();
                    WnsLog.w("AuthManager", "saveClients encrypt failed");
                }
            }
            WnsLog.i("AuthManager", "saveClients client size=" + clientMap.size() + ", save str len=" + builder.length());
        }
    }

    /**
     * Types map to helpers: 0 local (after recording the caller's process id), 1 WtLogin, 2
     * anonymous, 3 Wechat, 4 SMS, 7 and 8 token, 9 QQ. Any other type returns -1 without calling
     * back.
     */
    public int handleRequest(IpcRequest request, IRemoteCallback callback) {
        int type = request.getType();
        switch (type) {
            case 0:
                ProcessState.updateState(request.getProcessId());
                return LocalAuthHelper.getInstance().handleRequest(request, callback);
            case 1:
                return WtLoginAuthHelper.getInstance().handleRequest(request, callback);
            case 2:
                return AnonymousAuthHelper.getInstance().handleRequest(request, callback);
            case 3:
                return WechatAuthHelper.getInstance().handleRequest(request, callback);
            case 4:
                return SmsAuthHelper.getInstance().handleRequest(request, callback);
            case 7:
            case 8:
                return TokenAuthHelper.getInstance().handleRequest(request, callback);
            case 9:
                return QqAuthHelper.getInstance().handleRequest(request, callback);
            default:
                break;
        }
        return -1;
    }

    public void removeClient(String key) {
        synchronized (clientMap) {
            removeClientsByKey(key);
            saveClients();
        }
    }

    /**
     * Null or empty keys are ignored. Besides the direct entry, it drops every entry whose client
     * has this name, account id or uin string, which clears aliases too; removal goes through the
     * iterator to avoid ConcurrentModificationException.
     */
    public void removeClientsByKey(String key) {
        if (key == null || key.length() == 0) {
            return;
        }
        synchronized (clientMap) {
            clientMap.remove(key);
            for (Iterator i = clientMap.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry<String, OAuthClient> entry = (Map.Entry<String, OAuthClient>) i.next();
                OAuthClient client = entry.getValue();
                if (key.equals(client.getName()) || key.equals(client.getAccountId()) ||
                        key.equals(String.valueOf(client.getUin()))) {
                    i.remove();
                }
            }
        }
    }

    /**
     * Clears entries matching the key and any matching the new client's uin, name or account id,
     * then stores the client under the key alone and persists the map.
     */
    public void putClient(String key, OAuthClient client) {
        synchronized (clientMap) {
            removeClientsByKey(key);
            removeClientKeys(client);
            clientMap.put(key, client);
            WnsLog.i("AuthManager", "saveClients client=" + client.toPersistString());
            saveClients();
        }
    }

    private void removeClientKeys(OAuthClient client) {
        if (client == null) {
            return;
        }

        // Null or empty identifiers are skipped by removeClientsByKey.
        removeClientsByKey(String.valueOf(client.getUin()));
        removeClientsByKey(client.getName());
        removeClientsByKey(client.getAccountId());
    }

    /**
     * If the uin changes, the client loses all its entries, takes the new UserId, is re-added
     * under its account id as read after that change, and is saved. The old uin's ticket is read
     * before removal so it can be copied to the new uin.
     */
    public void setUid(String nameAccount, UserId uid) {
        if (uid == null) {
            return;
        }
        synchronized (clientMap) {
            OAuthClient client = findClient(nameAccount);
            if (client != null) {
                long oriUin = client.getUin();
                // An unchanged uin returns early, so nothing is saved and no ticket is copied.
                if (oriUin == uid.uin) {
                    WnsLog.i("AuthManager", "same uid,nothing changed");
                    return;
                }
                B2Ticket oriB2 = TicketManager.getTicket(oriUin);
                WnsLog.i("AuthManager", "setUid nameAccount=" + nameAccount + ", uid=" + uid + ", oriUin=" + oriUin + ", oriB2=" + oriB2);
                removeClientKeys(client);

                client.setUserId(uid);
                WnsLog.i("AuthManager", "saveClients client=" + client.toPersistString());

                clientMap.put(client.getAccountId(), client);
                saveClients();
                // The old ticket is copied to the new uin, but it is not removed from the old uin
                // here.
                if (oriB2 != null) {
                    //back ticket to new uin
                    TicketManager.storeTicket(uid.uin, oriB2, true);
                }
            }
        }
    }

    public long getUin(String nameAccount) {
        OAuthClient client = findClient(nameAccount);
        if (client != null) {
            return client.getUin();
        }
        // -1 marks an unknown account.
        return -1;
    }

    public UserId getUserId(String nameAccount) {
        OAuthClient client = findClient(nameAccount);
        if (client != null) {
            return client.getUserId();
        }
        return null;
    }

    public int getAccountType(String nameAccount) {
        // The anonymous key "999" reports type 2, the same value AnonymousAuthHelper is dispatched
        // on; unknown accounts report 0.
        if ("999".equals(nameAccount)) {
            return 2;
        }
        OAuthClient client = findClient(nameAccount);
        if (client != null) {
            return client.getType();
        }
        return 0;
    }

    public String getAccountNameByUin(long uin) {
        OAuthClient client = findClient(String.valueOf(uin));
        if (client != null) {
            return client.getName();
        }
        return null;
    }

    public String getAccountName(String nameAccount) {
        OAuthClient client = findClient(nameAccount);
        if (client != null) {
            return client.getName();
        }
        return null;
    }

    /**
     * Returns the refresh token, whereas getSecretInfo returns the access token.
     */
    public OAuthToken getTokenInfo(String nameAccount) {
        OAuthClient client = findClient(nameAccount);
        if (client != null) {
            return client.getRefreshToken();
        }
        return null;
    }

    public OAuthToken getSecretInfo(String nameAccount) {
        OAuthClient client = findClient(nameAccount);
        if (client != null) {
            return client.getAccessToken();
        }
        return null;
    }

    /**
     * Writes the access token, the one getSecretInfo returns. Nothing is saved when no client
     * matches.
     */
    public void setTokenInfo(String nameAccount, OAuthToken token) {
        synchronized (clientMap) {
            OAuthClient client = findClient(nameAccount);
            if (client != null) {
                client.setAccessToken(token);
                saveClients();
            }
        }
    }

    /**
     * Type 3 takes its TTL from "StateExpireTimeWechat" and type 1 from "StateExpireTimeQQ". A
     * positive TTL is checked with hasExpired. A TTL of 0, which is the default and also applies
     * to other types, falls back to the token's own expiry. A negative TTL is always treated as
     * expired.
     */
    public boolean isTokenValid(String nameAccount) {
        OAuthToken token = getSecretInfo(nameAccount);
        if (token != null) {
            long realTtl = 0;
            int accountType = AuthManager.getInstance().getAccountType(nameAccount);
            if (accountType == 3) {
                realTtl = ConfigManager.getInstance().getConfig().getLong("StateExpireTimeWechat", 0L);
            } else if (accountType == 1) {
                realTtl = ConfigManager.getInstance().getConfig().getLong("StateExpireTimeQQ", 0L);
            }
            if (realTtl > 0) {
                boolean hasExpired = token.hasExpired(realTtl);
                if (!hasExpired) {
                    WnsLog.i("AuthManager", "token valid with server realTtl=" + realTtl);
                    return true;
                }
            } else if (realTtl == 0) {
                boolean isExpired = token.isExpired();
                if (!isExpired) {
                    return true;
                }
            }
            WnsLog.w("AuthManager", "token expired time=" + realTtl);
        }
        return false;
    }

    public AccountInfo getAccountInfo(String nameAccount, int type) {
        // Besides this null check, the result is the same as getAccountInfoByName for the same
        // name.
        if (nameAccount == null) {
            return null;
        }
        return toAccountInfo(findClient(nameAccount));
    }

    public AccountInfo getAccountInfoByName(String nameAccount) {
        return toAccountInfo(findClient(nameAccount));
    }

    /**
     * Returns null for a null client. The login time is the time of this call, not a stored value.
     */
    private AccountInfo toAccountInfo(OAuthClient client) {
        AccountInfo accountInfo = new AccountInfo();
        if (client != null) {
            accountInfo.setName(client.getName());
            accountInfo.setDisplayName(client.getName());
            accountInfo.setUin(client.getUin());
            accountInfo.setUserId(client.getUserId());
            accountInfo.setLoginTime(System.currentTimeMillis());
            accountInfo.setType(client.type);
            accountInfo.setEnabled(client.enabled);

            // The user info fields map by position: first to nickname, second to sex, third to
            // location, fourth to birthday, fifth to country and sixth to signature.
            UserInfoObj userInfo = client.userInfo;
            if (userInfo != null) {
                accountInfo.setNickname(userInfo.getFirstValue());
                accountInfo.setCountry(userInfo.getFifthValue());
                accountInfo.setActive(userInfo.isEnabled());
                accountInfo.setLocation(userInfo.getThirdValue());
                String sex = userInfo.getSecondValue();
                if (sex != null) {
                    // "男" (male) gives 1 and "女" (female) gives 0; any other value or null gives
                    // -1.
                    if (sex.equals("男")) {
                        accountInfo.setGender(1);
                    } else if (sex.equals("女")) {
                        accountInfo.setGender(0);
                    } else {
                        accountInfo.setGender(-1);
                    }
                } else {
                    accountInfo.setGender(-1);
                }
                accountInfo.setSignature(userInfo.getSixthValue());
                accountInfo.setBirthday(userInfo.getFourthValue());
            }
            return accountInfo;
        }
        return null;
    }

    public UserInfoObj getUserInfo(String nameAccount) {
        OAuthClient client = findClient(nameAccount);
        return client == null ? null : client.userInfo;
    }

    /**
     * A direct hit is returned as is. Otherwise the first client whose name, uin string or account
     * id equals the key is cached under that key. For example, looking up "12345" for a client
     * stored under "alice" with uin 12345 adds an entry "12345", and that client is then written
     * twice by the next saveClients.
     */
    private OAuthClient findClient(String key) {
        if (key == null) {
            return null;
        }
        synchronized (clientMap) {
            OAuthClient client = clientMap.get(key);
            if (client != null) {
                return client;
            }
            OAuthClient newValue = null;
            for (Map.Entry<String, OAuthClient> entry : clientMap.entrySet()) {
                if (entry.getValue().getName().equals(key)
                        || (key.equals(String.valueOf(entry.getValue().getUin())))
                        || (key.equals(entry.getValue().getAccountId()))) {
                    newValue = entry.getValue();
                    break;
                }
            }
            if (newValue != null) {
                clientMap.put(key, newValue);
            }
            return newValue;
        }
    }
}
