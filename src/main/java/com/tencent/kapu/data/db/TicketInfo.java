/*
 * Plain stored record keyed by uid, holding access and pay tokens, a wechat token with its own
 * expiry, an expiry timestamp, a login type and an encrypted token form.
 */
package com.tencent.kapu.data.db;

import com.tencent.common.db.entity.BaseEntity;
import com.tencent.common.db.entity.Ignore;
import com.tencent.common.db.entity.PrimaryKey;

public class TicketInfo extends BaseEntity {

    public static final int ACCOUNT_TYPE_GUEST = 0;

    public static final int ACCOUNT_TYPE_QQ = 1;

    public static final int ACCOUNT_TYPE_WECHAT = 2;

    public String access_token;

    public int login_type;

    public int tokenEncryptType;

    public String openid;

    public long expire_ts;

    public String pay_token;

    @Ignore
    public String token;

    public String tokenEncrypt;
    
    public String wechat_access_token;
    
    public long wechat_token_expire_ts;
    
    @PrimaryKey
    public String uid;
    
}
