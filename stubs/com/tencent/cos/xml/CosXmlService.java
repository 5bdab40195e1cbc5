/*
 * Stand-in for the COS SDK's service client (SDK not served): putObject sends the file with an
 * HTTP PUT to host/bucket/cosPath, signed with the session token of its credentials, and
 * returns the object's url on that host.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class CosXmlService {
    private static final OkHttpClient sClient = new OkHttpClient();
    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public PutObjectResult putObject(final PutObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        final File file = new File(request.getSrcPath());
        String url = "http://" + config.getHost() + "/" + request.getBucket() + "/" + request.getCosPath();
        QCloudCredentials credentials;
        try {
            credentials = credentialProvider.getCredentials();
        } catch (Exception e) {
            throw new CosXmlClientException("no credentials", e);
        }
        String token = credentials instanceof SessionQCloudCredentials ? ((SessionQCloudCredentials) credentials).getToken() : "";
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length();
                long done = 0;
                try (Source source = Okio.source(file)) {
                    Buffer buffer = new Buffer();
                    long n;
                    while ((n = source.read(buffer, 8192)) != -1) {
                        sink.write(buffer, n);
                        done += n;
                        if (request.getProgressListener() != null) {
                            request.getProgressListener().onProgress(done, total);
                        }
                    }
                }
            }
        };
        // The Authorization header here holds only q-ak with the secret id and no q-signature,
        // unlike the COS SDK, which signs each request with a signature computed from the secret
        // key.
        Request httpRequest = new Request.Builder().url(url).put(body)
                .header("Authorization", "q-ak=" + credentials.getSecretId())
                .header("x-cos-security-token", token)
                .build();
        try (Response response = sClient.newCall(httpRequest).execute()) {
            if (!response.isSuccessful()) {
                throw new CosXmlServiceException(response.code(), response.message());
            }
            PutObjectResult result = new PutObjectResult();
            result.httpCode = response.code();
            result.eTag = response.header("ETag");
            result.accessUrl = url;
            return result;
        } catch (IOException e) {
            throw new CosXmlClientException(e.getMessage(), e);
        }
    }
}
