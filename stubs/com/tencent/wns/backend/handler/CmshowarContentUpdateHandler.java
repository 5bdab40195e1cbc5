/*
 * Part of the backend stand-in (see WnsBackend): cmshowar_content_update.check. Content packages
 * are files on the COS stand-in, content/<bizId>/<name>/<itemId>/<version>/<file>; a package newer
 * than the asked version is answered with its download domain and md5, as a patch when the
 * version folder holds from_<askedVersion>.patch.
 */
package com.tencent.wns.backend.handler;

import com.google.protobuf.ByteString;
import com.tencent.qcloud.server.CosFileServer;
import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.CommandHandler;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import proto.content.update.ContentUpdateProto.CheckRequest;
import proto.content.update.ContentUpdateProto.CheckResponse;
import proto.content.update.ContentUpdateProto.ContentInfo;
import proto.content.update.ContentUpdateProto.ContentResult;
import proto.content.update.ContentUpdateProto.DomainInfo;
import proto.content.update.ContentUpdateProto.PatchInfo;

public class CmshowarContentUpdateHandler implements CommandHandler {
    /** Seconds the app waits between checks. */
    static final int CHECK_INTERVAL = 180;

    @Override
    public byte[] handle(BackendCall call) throws Exception {
        if (!"check".equals(call.method)) {
            throw new BackendException(-1, "unknown method " + call.cmd);
        }
        CheckRequest request = CheckRequest.parseFrom(call.body);
        CosFileServer server = CosFileServer.getInstance();
        CheckResponse.Builder response = CheckResponse.newBuilder().setCheckInterval(CHECK_INTERVAL);
        int domainId = 0;
        for (ContentInfo info : request.getContentInfoList()) {
            String name = info.getName().toStringUtf8();
            String path = "content/" + info.getBizId() + "/" + name;
            File itemDir = new File(server.getRoot(), path + "/" + info.getItemId());
            int latest = latestVersion(itemDir);
            File packageFile = latest > info.getVersion() ? packageFile(new File(itemDir, String.valueOf(latest))) : null;
            if (packageFile == null) {
                continue;
            }
            domainId++;
            response.addDomain(DomainInfo.newBuilder().setId(domainId)
                    .setDomain(ByteString.copyFromUtf8(server.getBaseUrl() + path)));
            ContentResult.Builder result = ContentResult.newBuilder().setBizId(info.getBizId())
                    .setItemId(info.getItemId()).setName(info.getName()).setVersion(latest).setDomainId(domainId)
                    .setFileName(ByteString.copyFromUtf8(packageFile.getName()))
                    .setMd5(ByteString.copyFromUtf8(md5(packageFile)));
            File patch = new File(packageFile.getParentFile(), "from_" + info.getVersion() + ".patch");
            if (info.getVersion() > 0 && patch.isFile()) {
                result.setIsPatch(1).setPatchInfo(PatchInfo.newBuilder().setOldVersion(info.getVersion())
                        .setPatchFileName(ByteString.copyFromUtf8(patch.getName())).setPatchSize((int) patch.length()));
            }
            response.addResult(result);
        }
        return response.build().toByteArray();
    }

    private static int latestVersion(File itemDir) {
        int latest = 0;
        String[] names = itemDir.list();
        if (names != null) {
            for (String name : names) {
                if (name.matches("\\d+")) {
                    latest = Math.max(latest, Integer.parseInt(name));
                }
            }
        }
        return latest;
    }

    private static File packageFile(File versionDir) {
        File[] files = versionDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().endsWith(".patch")) {
                    return file;
                }
            }
        }
        return null;
    }

    private static String md5(File file) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
