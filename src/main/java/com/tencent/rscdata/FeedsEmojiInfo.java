/*
 * Plain data holder for a feed emoji: sort order, type id, wording, thumbnail and picture URLs,
 * alias list and a begin/end time window.
 */
package com.tencent.rscdata;

import java.util.ArrayList;
import java.util.List;

public class FeedsEmojiInfo {

    public int sortOrder;
    public int typeId;

    public String wording;
    public String thumbUrl;
    public String picUrl;

    /**
     * Starts as an empty list, so callers can add aliases without a null check.
     */
    public List<String> aliases = new ArrayList<>();

    public long beginTime;
    public long endTime;

    @Override
    public String toString() {
        // Prints only the type id, wording and aliases.
        return new StringBuffer("FeedsEmojiInfo{")
                .append("mTypeId=").append(typeId)
                .append(", mWording=").append(wording)
                .append(", mAliases=").append(aliases)
                .append('}').toString();
    }
}
