/*
 * Part of the backend stand-in (see WnsBackend): its in-memory data. Accounts are kept here;
 * other parts keep their data in named tables.
 */
package com.tencent.wns.backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class BackendStore {

    /** One account of the backend. */
    public static final class Account {
        public final String uid;
        /** The id the sign-in service gave (QQ or WeChat openid). */
        public final String openId;
        /** 9 QQ, 3 WeChat (the WNS login types). */
        public final int loginType;
        public volatile String token;
        public volatile long expireTs;
        /** The sign-in service's access token. */
        public volatile String accessToken;
        public volatile boolean bound;
        public volatile boolean online;
        public volatile long lastHeartbeatMillis;
        /** When set, every command of the account fails with 116009 and this tip. */
        public volatile wns.proto.SafetyTip safetyTip;

        Account(String uid, String openId, int loginType) {
            this.uid = uid;
            this.openId = openId;
            this.loginType = loginType;
        }
    }

    private final Map<String, Account> accountsByUid = new ConcurrentHashMap<>();
    private final Map<String, Account> accountsByOpenId = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> tables = new ConcurrentHashMap<>();
    private final AtomicLong nextUid = new AtomicLong(10001);
    private final Map<String, AtomicLong> sequences = new ConcurrentHashMap<>();

    public Account account(String uid) {
        return uid == null ? null : accountsByUid.get(uid);
    }

    /** The account of a sign-in id, created on its first login. */
    public synchronized Account accountOf(String openId, int loginType) {
        String key = loginType + ":" + openId;
        Account account = accountsByOpenId.get(key);
        if (account == null) {
            account = new Account(String.valueOf(nextUid.getAndIncrement()), openId, loginType);
            accountsByOpenId.put(key, account);
            accountsByUid.put(account.uid, account);
        }
        return account;
    }

    /** A named table of a part, created empty on first use. */
    public Map<String, Object> table(String name) {
        Map<String, Object> table = tables.get(name);
        if (table == null) {
            tables.putIfAbsent(name, new ConcurrentHashMap<String, Object>());
            table = tables.get(name);
        }
        return table;
    }

    /** The next number of a named sequence, from 1. */
    public long nextId(String sequence) {
        AtomicLong counter = sequences.get(sequence);
        if (counter == null) {
            sequences.putIfAbsent(sequence, new AtomicLong());
            counter = sequences.get(sequence);
        }
        return counter.incrementAndGet();
    }
}
