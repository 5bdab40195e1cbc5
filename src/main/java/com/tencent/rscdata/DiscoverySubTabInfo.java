/*
 * Plain data holder for one discovery sub-tab: titles, background picture, content, jump link, a
 * begin/end time window and an anchor id.
 */
package com.tencent.rscdata;

public class DiscoverySubTabInfo {
    public int tabId;
    public String title;
    public String subTitle;
    public String bkgPic;
    public String content;
    public String jumpUrl;
    public long beginTime;
    public long endTime;
    public long liveAnchorId;

    @Override
    public String toString() {
        // The string leaves out subTitle, and its labels use an "m" prefix that does not match the
        // field names.
        return new StringBuffer("DiscoverySubTabInfo{")
                .append("mTabId=").append(tabId)
                .append(", mTitle='").append(title).append('\'')
                .append(", mBkgPic='").append(bkgPic).append('\'')
                .append(", mContent='").append(content).append('\'')
                .append(", mJumpUrl='").append(jumpUrl).append('\'')
                .append(", mBeginTime=").append(beginTime)
                .append(", mEndTime=").append(endTime)
                .append(", mLiveAnchorId=").append(liveAnchorId)
                .append('}').toString();
    }
}
