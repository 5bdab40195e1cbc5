/*
 * Plugs the current account's uid into the base transfer and always reports the user as signed in.
 */
package com.tencent.wns;

import com.tencent.hms.extension.wns.HMSWnsNetworkTransfer;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.wns.service.WnsTransferConfig;

public class KapuWnsNetworkTransfer extends HMSWnsNetworkTransfer {

    public KapuWnsNetworkTransfer(String appAlias, WnsTransferConfig config) {
        super(appAlias, config);

    }

    @Override
    protected String getUid() {
        return AccountManager.getInstance().getUid();
    }

    @Override
    protected boolean isAnonymous() {
        // Fixed at false, so the base transfer never treats the request as anonymous.
        return false;
    }
}
