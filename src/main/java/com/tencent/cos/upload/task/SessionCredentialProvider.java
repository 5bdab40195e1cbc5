/*
 * Supplies fixed temporary COS credentials (secret id, key, session token and validity window) to
 * the qcloud core lifecycle credential mechanism, which asks for them through fetchNewCredentials.
 */
package com.tencent.cos.upload.task;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

public class SessionCredentialProvider extends BasicLifecycleCredentialProvider {

	private String secretId;

    private String secretKey;
    
    private String token;
    
    private long expiredTime;

    private long startTime;

	public SessionCredentialProvider(String secretId, String secretKey, String token, long startTime, long expiredTime) {
        super();
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.expiredTime = expiredTime;
        this.startTime = startTime;
    }

	/**
	 * Each refresh builds new credentials from the same stored values, so the validity window
	 * stays the one given at construction.
	 */
	@Override
	protected QCloudLifecycleCredentials fetchNewCredentials() {
		
		return new SessionQCloudCredentials(secretId, secretKey, token, startTime, expiredTime);
	}
}
