/* Stand-in for the COS SDK's credential source (SDK not served). */
package com.tencent.qcloud.core.auth;

public interface QCloudCredentialProvider {
    QCloudCredentials getCredentials() throws Exception;
}
