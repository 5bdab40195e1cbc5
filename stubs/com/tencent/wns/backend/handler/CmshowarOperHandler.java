/*
 * Part of the backend stand-in (see WnsBackend): cmshowar_oper.get_oper_entry, the operator's
 * entries (such as the sub tabs of the discovery page). The operator keeps them in table
 * "oper_entries": the entry type (e.g. "16") -> a List of OperEntryItem, in the order shown.
 */
package com.tencent.wns.backend.handler;

import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.CommandHandler;

import java.util.List;

import proto.oper.CmshowOperProto.GetOperEntryRequest;
import proto.oper.CmshowOperProto.GetOperEntryResponse;
import proto.oper.CmshowOperProto.OperEntry;
import proto.oper.CmshowOperProto.OperEntryItem;

public class CmshowarOperHandler implements CommandHandler {
    public static final String TABLE = "oper_entries";

    @Override
    @SuppressWarnings("unchecked")
    public byte[] handle(BackendCall call) throws Exception {
        if (!"get_oper_entry".equals(call.method)) {
            throw new BackendException(404, "no method " + call.cmd);
        }
        int type = GetOperEntryRequest.parseFrom(call.body).getEntryType();
        List<OperEntryItem> items = (List<OperEntryItem>) call.store.table(TABLE).get(String.valueOf(type));
        GetOperEntryResponse.Builder rsp = GetOperEntryResponse.newBuilder();
        if (items != null) {
            rsp.addEntry(OperEntry.newBuilder().setType(type).addAllItems(items));
        }
        return rsp.build().toByteArray();
    }
}
