/*
 * Part of the backend stand-in (see WnsBackend): cmshowar_cos_auth.apply_upload_file. Grants an
 * upload to the COS stand-in for half an hour: a session token it accepts, its host, a bucket and
 * a path prefix for the caller and the file type. Request and reply are JSON.
 */
package com.tencent.wns.backend.handler;

import com.tencent.qcloud.server.CosFileServer;
import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.CommandHandler;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class CmshowarCosAuthHandler implements CommandHandler {
    static final long GRANT_SECONDS = 30 * 60;

    @Override
    public byte[] handle(BackendCall call) throws Exception {
        if (!"apply_upload_file".equals(call.method)) {
            throw new BackendException(-1, "unknown method " + call.cmd);
        }
        JSONObject request = new JSONObject(new String(call.body, StandardCharsets.UTF_8));
        CosFileServer server = CosFileServer.getInstance();
        long now = System.currentTimeMillis() / 1000;
        JSONObject grant = new JSONObject();
        grant.put("secretId", "AKID" + call.uid);
        grant.put("secretKey", UUID.randomUUID().toString());
        grant.put("token", server.issueToken());
        grant.put("startTime", now);
        grant.put("expiredTime", now + GRANT_SECONDS);
        grant.put("host", server.getHost());
        grant.put("region", "local");
        grant.put("bucket", "kapu");
        grant.put("pathPrefix", call.uid + "/" + request.optInt("fileType") + "/");
        return grant.toString().getBytes(StandardCharsets.UTF_8);
    }
}
