/* Stand-in for the COS SDK's time-limited credentials (SDK not served). */
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials extends QCloudCredentials {
    boolean isValid();
}
