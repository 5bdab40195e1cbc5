/*
 * Plain OAuthClient subclass with no added state; parse creates it for account types 1 and 3.
 */
package com.tencent.wns.oauth.impl;

import com.tencent.wns.oauth.OAuthClient;

public class OAuthClientImpl extends OAuthClient {

    public OAuthClientImpl() {
        super();
    }
    
}
