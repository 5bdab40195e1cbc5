/*
 * Turns a JSON response into background items, each with a map key, a numeric id, a name and two
 * picture URLs. The URLs are built from a download prefix shared by all items.
 * parseBackgroundItems walks data.itemMap and reads only the first bg3DBaseInfo entry of each
 * value. It then joins the prefix, the map key and the relative picture names into the URLs.
 */
package com.tencent.rscdata;

import android.text.TextUtils;

import com.tencent.common.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class KapuBackgroundItem {

    public String itemKey;
    public int backgroundId;
    public String name;

    public String picUrl;
    public String miniPicUrl;

    @Override
    public String toString() {
        // The label text is spelled "KapuBackgroudItem" and uses m-prefixed names that differ from
        // the fields.
        return new StringBuffer("KapuBackgroudItem{")
                .append("mItemId=").append(itemKey)
                .append(", mId='").append(backgroundId).append('\'')
                .append(", mName='").append(name).append('\'')
                .append(", mPicUrl='").append(picUrl).append('\'')
                .append(", mMiniPicUrl='").append(miniPicUrl).append('\'')
                .append('}').toString();
    }

    /**
     * Never returns null: input that is null, empty or has no data or itemMap yields an empty
     * list. Items come out in the JSON object's key iteration order.
     */
    public static ArrayList<KapuBackgroundItem> parseBackgroundItems(String json) {
        ArrayList<KapuBackgroundItem> items = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject dataJSONObject = jsonObject.optJSONObject("data");
                if (dataJSONObject != null) {
                    String downloadUrl = dataJSONObject.optString("downloadUrl");
                    if (downloadUrl == null) {
                        downloadUrl = "";
                    }

                    JSONObject subItemJSONObject = dataJSONObject.optJSONObject("itemMap");
                    if (subItemJSONObject != null) {
                        Iterator<String> keys = subItemJSONObject.keys();
                        while (keys != null && keys.hasNext()) {
                            String key = keys.next();

                            JSONObject item = subItemJSONObject.optJSONObject(key);
                            if (item == null) {
                                continue;
                            }

                            // Values without a bg3DBaseInfo array, or with an empty one, add
                            // nothing; when there are several entries only the first is used.
                            JSONArray bgJSONArray = item.optJSONArray("bg3DBaseInfo");
                            if (bgJSONArray != null && bgJSONArray.length() > 0) {
                                JSONObject bgJSONObject = bgJSONArray.getJSONObject(0);
                                if (bgJSONObject != null) {
                                    KapuBackgroundItem backgroudItem = new KapuBackgroundItem();
                                    backgroudItem.itemKey = key;
                                    backgroudItem.backgroundId = bgJSONObject.optInt("id");
                                    backgroudItem.name = bgJSONObject.optString("name");
                                    backgroudItem.miniPicUrl = downloadUrl + key + "/" + bgJSONObject.optString("miniPic");
                                    backgroudItem.picUrl = downloadUrl + key + "/" + bgJSONObject.optString("pic");
                                    if (!TextUtils.isEmpty(backgroudItem.miniPicUrl) && !TextUtils.isEmpty(backgroudItem.picUrl)) {
                                        items.add(backgroudItem);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // Any failure, including a bad array element, ends parsing but keeps the items
                // already added; the message is logged only when debug logging is on.
                if (Logger.isDebugEnabled()) {
                    Logger.warn("KapuBackgroudItem", 2, e.getMessage());
                }
            }
        }
        return items;
    }
}
