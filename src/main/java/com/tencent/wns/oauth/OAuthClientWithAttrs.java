/*
 * OAuthClient subclass that adds a small string-keyed attribute map; parse creates it for account
 * types other than 1 and 3. The five-argument constructor passes account as the name and leaves
 * alias null.
 */
package com.tencent.wns.oauth;

import com.tencent.wns.data.UserId;

import java.util.HashMap;
import java.util.Map;

public class OAuthClientWithAttrs extends OAuthClient {
    
    /**
     * Starts empty with capacity 2; neither toString nor toPersistString writes the attributes.
     */
    private Map<String, Object> attributes = new HashMap<String, Object>(2);

    public OAuthClientWithAttrs() {
        super();
    }
    
    public OAuthClientWithAttrs(String account, UserId userId, OAuthToken accessToken, OAuthToken refreshToken , boolean enabled) {
        super(userId, accessToken, refreshToken, account, null, enabled);
    }
    public void putAttribute(String key, Object value) {
        attributes.put(key, value);
    }
    
    public Object getAttribute(String key) {
        return attributes.get(key);
    }
}
