/*
 * Answers "ReqResource" events from FollowStateManager with "ResourceRsp" events that describe
 * resources on disk. registerEventObserver must be called before requests reach handleReqEvent.
 * handleReqEvent turns each requested entry into a KapuRscItem through toLocalResType and
 * ResourceCacheManager. It answers at once for items already present and starts one
 * downloadApolloRes per missing item, each sending its own response. sendRscResponse maps items
 * back to the request's type numbers and echoes resourceSeq so responses can be matched to their
 * request.
 */
package com.tencent.rscdata;

import android.text.TextUtils;

import com.tencent.common.log.Logger;
import com.tencent.event.FollowStateManager;
import com.tencent.event.handler.BaseObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RscManager {
    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * then.
     */
    private static class InstanceHolder {
        private static RscManager instance = new RscManager();
    }

    public static RscManager getInstance() {
        return InstanceHolder.instance;
    }

    public void registerEventObserver() {
        // Only "ReqResource" is registered. Any other event name reaching onEvent falls through
        // the switch and is ignored.
        BaseObserver observer = new BaseObserver() {
            @Override
            public void onEvent(String eventName, JSONObject data) {
                switch(eventName){
                    case "ReqResource":
                        handleReqEvent(data);
                        break;
                }
            }
        };
        observer.addEventName("ReqResource");
        FollowStateManager.getInstance().addObserver(observer);
    }

    /**
     * A missing resourceSeq becomes 0 through optInt. A missing or empty resourceList sends no
     * response at all.
     */
    public void handleReqEvent(JSONObject data){
        Logger.info("RscManager", 1, "handleReqEvent data=" + data);
        JSONArray dataArray = data.optJSONArray("resourceList");
        boolean jumpTop = data.optBoolean("isJumpTop");
        int resourceSeq = data.optInt("resourceSeq");
        if(dataArray == null || dataArray.length() == 0){
            Logger.error("RscManager", 1, "handleReqEvent but itemList is null");
            return;
        }
        try {
            List<KapuRscItem> totalItemList = new ArrayList<>();
            String onlineZipUrl = null;
            for(int i = 0;i < dataArray.length(); i++){
                JSONObject itemData = dataArray.getJSONObject(i);
                int resType = toLocalResType(itemData.optInt("type"));
                int id = itemData.optInt("id");
                // Request type 4 maps to local type 6. It becomes an online item holding the URL,
                // and the URL of the last such entry is passed into every response.
                if(resType == 6){
                    onlineZipUrl = itemData.optString("url");
                    KapuRscItem onlineItem = new KapuRscItem();
                    onlineItem.mDownloadUrl = onlineZipUrl;
                    onlineItem.mResType = 6;
                    totalItemList.add(onlineItem);
                } else if(resType == 12){
                    KapuRscItem item = new KapuRscItem();
                    item.mId = id;
                    item.mDownloadUrl = itemData.optString("url");
                    item.mResType = 12;
                    totalItemList.add(item);
                } else if(resType == 99){
                    KapuRscItem item = ResourceCacheManager.getInstance().getRscItem(2, id);
                    if(item != null){
                        item.mResSubType = 1;
                        totalItemList.add(item);
                    }else{
                        Logger.error("RscManager", 1, "KapuItem is error id=" + id + " type =" + resType);
                    }

                }else{
                    // Request types not in the table map to 0 and are looked up as type 0. Misses
                    // are logged and dropped.
                    KapuRscItem item = ResourceCacheManager.getInstance().getRscItem(resType, id);
                    if(item != null) {
                        totalItemList.add(item);
                    }else {
                        Logger.error("RscManager", 1, "KapuItem is error id=" + id + " type =" + resType);
                    }
                }
            }
            // All items already present are answered together with flag 1, before any download
            // starts.
            List<KapuRscItem> existList = RscDownloader.getDownloadedRscItems(totalItemList);
            if(existList != null && existList.size() > 0){
                this.sendRscResponse(existList, 1, onlineZipUrl, resourceSeq);
            }
            List<KapuRscItem> unExistList = RscDownloader.getNeedDownloadRscItems(totalItemList);
            if(unExistList != null){
                // isJumpTop reverses the order in which downloads start, so the last missing item
                // listed starts first. The same flag is passed as the isMiniApp argument.
                if(jumpTop){
                    Collections.reverse(unExistList);
                }

                // Each missing item gets its own download call, so each finishes and is answered
                // on its own: flag 2 on success, 3 on failure, with a one-item list.
                for(int i = 0; i < unExistList.size(); i ++){
                    List<KapuRscItem> itemTask = new ArrayList<>();
                    itemTask.add(unExistList.get(i));
                    final String zipUrl = onlineZipUrl;
                    RscDownloader.downloadApolloRes("", new RscDownloader.DownloadCallback() {
                        @Override
                        public void onDownloadFinish(boolean isSuccess, String tag, List<KapuRscItem> rscItems, String faceDataJson) {
                            sendRscResponse(rscItems, isSuccess ? 2 : 3, zipUrl, resourceSeq);
                        }
                    }, itemTask, false, null, jumpTop);
                }
            }
        }catch (Throwable e){
            // An exception stops work on the remaining entries. Responses already sent stay sent,
            // and downloads already started go on.
            Logger.error("RscManager", 1, "handleReqEvent e=" + e.toString());
        }
    }

    /**
     * Sends one event holding flag, resourceSeq, a data array with id, path and mapped type for
     * each item, and a face array when there is one. Errors are only logged.
     */
    private void sendRscResponse(List<KapuRscItem> items, int totalStatus, String onlineZipUrl, int resourceSeq) {
        try {
            JSONObject resultObj = new JSONObject();
            resultObj.putOpt("flag", totalStatus);
            JSONArray array = new JSONArray();
            JSONArray faceArray = new JSONArray();
            JSONObject itemObj = null;
            for (int i = 0; i < items.size(); i++) {
                itemObj = new JSONObject();
                itemObj.putOpt("id", items.get(i).mId);
                itemObj.putOpt("path", items.get(i).getDstFileRoot());
                itemObj.putOpt("type", this.toRemoteResType(items.get(i).mResType, items.get(i).mResSubType));
                // Type 12 items echo their URL. Type 6 items add a face entry only when
                // onlineZipUrl is non-empty, and a failure there drops only that face entry.
                if (items.get(i).mResType == 12) {
                    itemObj.putOpt("url", items.get(i).mDownloadUrl);
                } else if (items.get(i).mResType == 6 && !TextUtils.isEmpty(onlineZipUrl)) {
                    try {
                        JSONObject faceObj = new JSONObject();
                        faceObj.putOpt("faceData", items.get(i).getFaceDataJson());
                        faceObj.putOpt("url", onlineZipUrl);
                        faceArray.put(faceObj);
                    } catch (Throwable throwable) {
                        Logger.info("RscManager", 1, "[initAvatar] faceData error:" + throwable);
                    }
                }
                array.put(itemObj);
            }
            resultObj.putOpt("resourceSeq", resourceSeq);
            resultObj.putOpt("data", array);
            // The face key is left out entirely when no face entry was built.
            if (faceArray.length() > 0) {
                resultObj.putOpt("face", faceArray);
            }
            Logger.info("RscManager", 1, "EVENT_RSP_RSC data=" + resultObj.toString());
            FollowStateManager.getInstance().dispatchEvent("ResourceRsp", resultObj);
        } catch (Throwable throwable) {
            Logger.error("RscManager", 1, "initRoom onDownLoadFinish err:" + throwable);
        }
    }

    // Maps the resource type of the request to the local KapuRscItem type
    private int toLocalResType(int type){
        // Example: request type 7 becomes the marker 99, which handleReqEvent resolves to local
        // type 2. Any type not listed gives 0.
        switch (type){
            case 1 : return 2;
            case 2 : return 8;
            case 3 : return 3;
            case 4 : return 6;
            case 5 : return 12;
            case 6 : return 1;
            case 7 : return 99;
            case 8 : return 14;
            case 9 : return 15;
        }
        return 0;
    }

    // Maps the local KapuRscItem type back to the resource type of the response
    private int toRemoteResType(int type, int resSubType){
        // Reverses toLocalResType for listed types: local 12 gives 5, and local 2 with sub type 1
        // gives 7. Unlisted local types, including 0, give 0.
        switch (type){
            case 1 : return 6;
            case 2 : return resSubType == 1 ? 7 : 1;
            case 3 : return 3;
            case 6 : return 4;
            case 8 : return 2;
            case 12 : return 5;
            case 14 : return 8;
            case 15 : return 9;
        }
        return 0;
    }
}
