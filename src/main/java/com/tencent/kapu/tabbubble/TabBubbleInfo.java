/*
 * Plain holder for one tab bubble, filled by TabBubbleMsgManager.
 */
package com.tencent.kapu.tabbubble;

public class TabBubbleInfo
{
    public int entryId;
    public int showSecs;
    public long timestamp;
    public int type;
    public String url;
    public String wording;

}
