/*
 * Part of the backend stand-in (see WnsBackend): cmshowar_start_mng.open, the commands that the app
 * sends when it opens. The operator's settings are kept in table "start_mng": "update" the latest
 * version (an UpdateInfo: version_code, version, version_name, url, md5, update_desc,
 * is_need_alter), "entry_gray" the tab flags (an EntryGrayRsp), "abtest" the A/B config (an
 * AbTestRsp). An app below the backend's minimum version is answered only its update check, which
 * is then forced; every other command of such an app fails with 100003.
 */
package com.tencent.wns.backend.handler;

import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.CommandHandler;
import com.tencent.wns.backend.WnsBackend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import startmng.StartMngProto.AbTestItem;
import startmng.StartMngProto.AbTestRsp;
import startmng.StartMngProto.AppOpenReq;
import startmng.StartMngProto.AppOpenRsp;
import startmng.StartMngProto.CmdItem;
import startmng.StartMngProto.CmdResult;
import startmng.StartMngProto.EntryGrayItem;
import startmng.StartMngProto.EntryGrayRsp;
import startmng.StartMngProto.UserInfo;
import update.UpdateProto.UpdateInfo;

public class CmshowarStartMngHandler implements CommandHandler {
    public static final String TABLE = "start_mng";

    @Override
    public byte[] handle(BackendCall call) throws Exception {
        if (!"open".equals(call.method)) {
            throw new BackendException(404, "no method " + call.cmd);
        }
        Map<String, Object> settings = call.store.table(TABLE);
        AppOpenReq req = AppOpenReq.parseFrom(call.body);
        int version = Integer.MAX_VALUE;
        for (CmdItem item : req.getCmdsList()) {
            if (item.hasUpdateReq()) {
                version = item.getUpdateReq().getVersionCode();
            }
        }
        boolean belowMinimum = version < WnsBackend.getInstance().getMinVersionCode();
        AppOpenRsp.Builder rsp = AppOpenRsp.newBuilder();
        for (CmdItem item : req.getCmdsList()) {
            CmdResult.Builder result = CmdResult.newBuilder().setCmd(item.getCmd());
            if ("get_update_info".equals(item.getCmd())) {
                UpdateInfo latest = (UpdateInfo) settings.get("update");
                UpdateInfo.Builder info = latest == null ? UpdateInfo.newBuilder() : latest.toBuilder();
                boolean newer = latest != null && latest.getVersionCode() > version;
                info.setIsHasUpdate(newer ? 1 : 0);
                if (newer && belowMinimum) {
                    info.setIsNeedAlter(1).setIsNeedForceUpdate(1);
                }
                rsp.addResults(result.setUpdateInfo(info));
            } else if (belowMinimum) {
                continue;
            } else if ("get_usr_info".equals(item.getCmd())) {
                Object profile = call.store.table(CmshowarUserinfoHandler.TABLE).get(call.uid);
                JSONArray data = new JSONArray();
                if (profile != null) {
                    data.put(new JSONObject(profile.toString()).put("uid", call.uid));
                }
                rsp.addResults(result.setUserInfo(UserInfo.newBuilder().setData(new JSONObject().put("data", data).toString())));
            } else if ("get_entry_gray_info".equals(item.getCmd())) {
                EntryGrayRsp.Builder gray = EntryGrayRsp.newBuilder();
                EntryGrayRsp flags = (EntryGrayRsp) settings.getOrDefault("entry_gray", EntryGrayRsp.getDefaultInstance());
                for (EntryGrayItem flag : flags.getItemsList()) {
                    if (item.getEntryIdsReq().getEntryIdsList().contains(flag.getId())) {
                        gray.addItems(flag);
                    }
                }
                rsp.addResults(result.setEntryGrayRsp(gray));
            } else if ("get_abtest_info".equals(item.getCmd())) {
                AbTestRsp.Builder tests = AbTestRsp.newBuilder();
                AbTestRsp config = (AbTestRsp) settings.getOrDefault("abtest", AbTestRsp.getDefaultInstance());
                for (AbTestItem test : config.getItemsList()) {
                    if (test.getTestId() == item.getAbTestReq().getTestId()) {
                        tests.addItems(test);
                    }
                }
                rsp.addResults(result.setAbTestRsp(tests));
            }
        }
        return rsp.build().toByteArray();
    }
}
