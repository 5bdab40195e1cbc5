/*
 * Stand-in for the app's backend (the maker's servers, which can't be had). The WNS service
 * stand-in (com.tencent.wns.service.WnsMain) hands it every request the app sends; it answers
 * from the request and from its in-memory store (BackendStore), with no canned replies.
 *
 * Registry of command handlers: a command "<service>.<method>" (e.g. "cmshowar_start_mng.open",
 * "chatroom.JoinChatRoom") is answered by the class
 *     com.tencent.wns.backend.handler.<Service>Handler
 * where <Service> is the service name in CamelCase ("cmshowar_start_mng" ->
 * CmshowarStartMngHandler, "chatroom" -> ChatroomHandler). It implements CommandHandler, has a
 * public no-argument constructor and is loaded on the first command of its service. Each part
 * adds the handler files of its own commands to that package and does not edit this file; a
 * handler may also be put in place with register(). Login, account auth, bind and logout of the
 * WNS service are answered here; cmshowar_login and cmshowar_online (the heartbeat) have their
 * handlers in the package.
 *
 * Before a command reaches its handler, the envelope's AuthInfo is checked: 105001 without a
 * logged-in account, 105002 for a token that is not the account's, 105003 for an expired token,
 * 100003 for a version code below the backend's minimum (except the update check,
 * cmshowar_start_mng.open, which tells such an app of its forced update), 116009 for an account
 * that the backend has flagged with a safety tip. A command without a handler fails with 404.
 */
package com.tencent.wns.backend;

import com.google.protobuf.ByteString;
import com.tencent.wns.backend.handler.CmshowarUserinfoHandler;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import wns.proto.AuthInfo;
import wns.proto.UniWnsSvrReq;
import wns.proto.UniWnsSvrRsp;
import wns.proto.UniWnsSvrRspHeader;

public final class WnsBackend {

    /** A token lives 30 days. */
    public static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 3600;

    private static final WnsBackend instance = new WnsBackend();

    private final BackendStore store = new BackendStore();
    private final Map<String, CommandHandler> handlers = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile int minVersionCode;
    private volatile int heartbeatIntervalMillis = 60 * 1000;

    public static WnsBackend getInstance() {
        return instance;
    }

    public BackendStore store() {
        return store;
    }

    /** Puts the handler of a service in place of the one the registry would load. */
    public void register(String service, CommandHandler handler) {
        handlers.put(service, handler);
    }

    /** The lowest app version code the backend serves (a setting of the backend; 0 serves all). */
    public void setMinVersionCode(int minVersionCode) {
        this.minVersionCode = minVersionCode;
    }

    public int getMinVersionCode() {
        return minVersionCode;
    }

    public int getHeartbeatIntervalMillis() {
        return heartbeatIntervalMillis;
    }

    public void setHeartbeatIntervalMillis(int heartbeatIntervalMillis) {
        this.heartbeatIntervalMillis = heartbeatIntervalMillis;
    }

    /** Answers a UniWnsSvrReq with a UniWnsSvrRsp, the error in its header. */
    public byte[] handleEnvelope(String cmd, byte[] request) {
        UniWnsSvrRspHeader.Builder header = UniWnsSvrRspHeader.newBuilder();
        ByteString body = ByteString.EMPTY;
        try {
            UniWnsSvrReq req = UniWnsSvrReq.parseFrom(request);
            BackendStore.Account account = checkAuth(req.getAuthInfo(), !"cmshowar_start_mng.open".equals(cmd));
            body = ByteString.copyFrom(dispatch(new BackendCall(cmd, account.uid, req.getBody().toByteArray(), store)));
        } catch (BackendException e) {
            header.setRetCode(e.retCode).setErrMsg(String.valueOf(e.getMessage()));
            if (e instanceof SafetyException) {
                header.setSafetyTip(((SafetyException) e).tip);
            }
        } catch (Exception e) {
            header.setRetCode(500).setErrMsg(String.valueOf(e));
        }
        header.setServerTimeMillis(System.currentTimeMillis());
        return UniWnsSvrRsp.newBuilder().setHeader(header).setBody(body).build().toByteArray();
    }

    /** Answers a request without envelope (HMS, chat room) for the account uid. */
    public byte[] handleRaw(String cmd, String uid, byte[] data) throws Exception {
        if (store.account(uid) == null) {
            throw new BackendException(105001, "not logged in");
        }
        return dispatch(new BackendCall(cmd, uid, data, store));
    }

    private BackendStore.Account checkAuth(AuthInfo auth, boolean checkVersion) throws BackendException {
        BackendStore.Account account = store.account(auth.getUid());
        if (account == null || account.token == null) {
            throw new BackendException(105001, "not logged in");
        }
        if (!account.token.equals(auth.getToken())) {
            throw new BackendException(105002, "token invalid");
        }
        if (account.expireTs < System.currentTimeMillis() / 1000) {
            throw new BackendException(105003, "token expired");
        }
        int version;
        try {
            version = Integer.parseInt(auth.getVersionCode());
        } catch (NumberFormatException e) {
            version = 0;
        }
        if (checkVersion && version < minVersionCode) {
            throw new BackendException(100003, "version too low");
        }
        if (account.safetyTip != null) {
            throw new SafetyException(account.safetyTip);
        }
        return account;
    }

    private byte[] dispatch(BackendCall call) throws Exception {
        String service = call.cmd.contains(".") ? call.cmd.substring(0, call.cmd.lastIndexOf('.')) : call.cmd;
        CommandHandler handler = handlers.get(service);
        if (handler == null) {
            handler = load(service);
            if (handler == null) {
                throw new BackendException(404, "no handler for " + call.cmd);
            }
            handlers.put(service, handler);
        }
        return handler.handle(call);
    }

    private static CommandHandler load(String service) {
        StringBuilder name = new StringBuilder("com.tencent.wns.backend.handler.");
        for (String part : service.split("[_.]")) {
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        try {
            return (CommandHandler) Class.forName(name.append("Handler").toString()).newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            throw new IllegalStateException("handler " + name, e);
        }
    }

    /**
     * A QQ (type 9, openId and access token) or WeChat (type 3, code) login: the account of the
     * sign-in id, created on first login, gets a new token.
     */
    public BackendStore.Account login(int type, String openId, String code) throws BackendException {
        if (code == null || code.isEmpty()) {
            throw new BackendException(522, "no sign-in code");
        }
        String accessToken = code;
        if (type == 3) {
            // The WeChat code is "<openid>.<nonce>": the exchange gives the openid and a token.
            int dot = code.indexOf('.');
            if (dot <= 0) {
                throw new BackendException(1903, "invalid WeChat code");
            }
            openId = code.substring(0, dot);
            accessToken = newToken();
        } else if (type != 9) {
            throw new BackendException(523, "login type " + type + " not supported");
        }
        if (openId == null || openId.isEmpty()) {
            throw new BackendException(522, "no account");
        }
        BackendStore.Account account = store.accountOf(openId, type);
        // The first login creates the account's profile; no sign-in answer here carries a nick.
        store.table(CmshowarUserinfoHandler.TABLE).putIfAbsent(account.uid,
                "{\"uid\":\"" + account.uid + "\",\"nick\":\"用户" + account.uid + "\",\"dressids\":[]}");
        account.token = newToken();
        account.accessToken = accessToken;
        account.expireTs = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
        return account;
    }

    /** Logs in an account that a login created: its sign-in id (account name) and user id. */
    public BackendStore.Account auth(String accountName, String uid) throws BackendException {
        BackendStore.Account account = store.account(uid);
        if (account == null || !account.openId.equals(accountName)) {
            throw new BackendException(581, "no such account");
        }
        if (account.token == null || account.expireTs < System.currentTimeMillis() / 1000) {
            throw new BackendException(105003, "login expired");
        }
        return account;
    }

    /** Binds the account to this client's connection (pushes and presence go to it). */
    public void bind(String uid) throws BackendException {
        BackendStore.Account account = store.account(uid);
        if (account == null) {
            throw new BackendException(581, "no such account");
        }
        account.bound = true;
    }

    /** Ends the account's connection; its token stays until cmshowar_login.logout. */
    public void unbind(String uid) {
        BackendStore.Account account = store.account(uid);
        if (account != null) {
            account.bound = false;
            account.online = false;
        }
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }

    private static final class SafetyException extends BackendException {
        final wns.proto.SafetyTip tip;

        SafetyException(wns.proto.SafetyTip tip) {
            super(116009, "safety attack");
            this.tip = tip;
        }
    }
}
