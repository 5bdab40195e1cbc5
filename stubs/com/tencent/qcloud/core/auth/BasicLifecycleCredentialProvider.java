/* Stand-in for the COS SDK's caching credential provider (SDK not served): fetches new credentials when the held ones expire. */
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider implements QCloudCredentialProvider {
    private QCloudLifecycleCredentials credentials;

    protected abstract QCloudLifecycleCredentials fetchNewCredentials() throws Exception;

    @Override
    public synchronized QCloudCredentials getCredentials() throws Exception {
        if (credentials == null || !credentials.isValid()) {
            credentials = fetchNewCredentials();
        }
        return credentials;
    }
}
