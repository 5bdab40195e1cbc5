/* Stand-in for the COS SDK's credentials (SDK not served): a secret id and key. */
package com.tencent.qcloud.core.auth;

public interface QCloudCredentials {
    String getSecretId();

    String getSecretKey();
}
