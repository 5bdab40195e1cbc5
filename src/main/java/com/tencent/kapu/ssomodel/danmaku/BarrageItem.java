/*
 * Carries one danmaku entry: who sent it, where, when, and its text, plus two string-keyed maps,
 * chs and ext. It moves through three encodings. writeTo and readFrom use the JCE tagged binary
 * form with tags 0 to 14. writeToJsonString and readFromJsonString use JSON through fastjson.
 * display and displaySimple print the fields through JceDisplayer. The tag order, the field order
 * in display and the copy list in readFromJsonString all follow the same fifteen fields, so a new
 * field must be added to each of them.
 */
package com.tencent.kapu.ssomodel.danmaku;

import com.alibaba.fastjson.JSON;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class BarrageItem extends JceStruct implements Cloneable {
    /**
     * Template maps handed to readFrom so the reader knows the key and value types of tags 13 and
     * 14; each holds a single dummy entry built in the static block and is never returned as data.
     */
    static Map<String, Boolean> cache_chs = new HashMap();
    static Map<String, String> cache_ext;
    public long anchorId = 0;
    public String barrageInfo = "";
    public Map<String, Boolean> chs = null;
    public String gameId = "";
    public String ip = "";
    public Map<String, String> ext = null;
    public String livePlatId = "";
    public String msgId = "";
    public String nickName = "";
    public String pid = "";
    public int timestamp = 0;
    public int type = 0;
    public long userId = 0;
    public String userIdentity = "";
    public String userOpenId = "";

    static {
        cache_chs.put("", Boolean.valueOf(false));
        cache_ext = new HashMap();
        cache_ext.put("", "");
    }

    public BarrageItem() {
    }

    /**
     * Assigns all fifteen fields as given; null strings or maps are kept and later skipped by
     * writeTo.
     */
    public BarrageItem(String livePlatId, int type, String barrageInfo, long anchorId, String pid, String gameId, String msgId, String nickName, int timestamp, long userId, String userOpenId, String userIdentity, String ip, Map<String, Boolean> chs, Map<String, String> ext) {
        this.livePlatId = livePlatId;
        this.type = type;
        this.barrageInfo = barrageInfo;
        this.anchorId = anchorId;
        this.pid = pid;
        this.gameId = gameId;
        this.msgId = msgId;
        this.nickName = nickName;
        this.timestamp = timestamp;
        this.userId = userId;
        this.userOpenId = userOpenId;
        this.userIdentity = userIdentity;
        this.ip = ip;
        this.chs = chs;
        this.ext = ext;
    }

    public String getLivePlatId() {
        return this.livePlatId;
    }

    public void setLivePlatId(String livePlatId) {
        this.livePlatId = livePlatId;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBarrageInfo() {
        return this.barrageInfo;
    }

    public void setBarrageInfo(String barrageInfo) {
        this.barrageInfo = barrageInfo;
    }

    public long getAnchorId() {
        return this.anchorId;
    }

    public void setAnchorId(long anchorId) {
        this.anchorId = anchorId;
    }

    public String getPid() {
        return this.pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getGameId() {
        return this.gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getMsgId() {
        return this.msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserOpenId() {
        return this.userOpenId;
    }

    public void setUserOpenId(String userOpenId) {
        this.userOpenId = userOpenId;
    }

    public String getUserIdentity() {
        return this.userIdentity;
    }

    public void setUserIdentity(String userIdentity) {
        this.userIdentity = userIdentity;
    }

    public String getIp() {
        return this.ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Map<String, Boolean> getChs() {
        return this.chs;
    }

    public void setChs(Map<String, Boolean> chs) {
        this.chs = chs;
    }

    public Map<String, String> getExt() {
        return this.ext;
    }

    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    /**
     * Returns false for null; otherwise true only when all fifteen fields match pairwise through
     * JceUtil.equals, primitives and references alike.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        BarrageItem t = (BarrageItem) o;
        if (JceUtil.equals(this.livePlatId, t.livePlatId) && JceUtil.equals(this.type, t.type) && JceUtil.equals(this.barrageInfo, t.barrageInfo) && JceUtil.equals(this.anchorId, t.anchorId) && JceUtil.equals(this.pid, t.pid) && JceUtil.equals(this.gameId, t.gameId) && JceUtil.equals(this.msgId, t.msgId) && JceUtil.equals(this.nickName, t.nickName) && JceUtil.equals(this.timestamp, t.timestamp) && JceUtil.equals(this.userId, t.userId) && JceUtil.equals(this.userOpenId, t.userOpenId) && JceUtil.equals(this.userIdentity, t.userIdentity) && JceUtil.equals(this.ip, t.ip) && JceUtil.equals(this.chs, t.chs) && JceUtil.equals(this.ext, t.ext)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Object.clone makes a shallow copy, so the chs and ext maps are the same instances in the
     * copy and the original.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * The primitive fields type, anchorId, timestamp and userId are always written, even when 0,
     * while strings and maps are written only when non-null, so a null field becomes an absent
     * tag.
     */
    public void writeTo(JceOutputStream _os) {
        if (this.livePlatId != null) {
            _os.write(this.livePlatId, 0);
        }
        _os.write(this.type, 1);
        if (this.barrageInfo != null) {
            _os.write(this.barrageInfo, 2);
        }
        _os.write(this.anchorId, 3);
        if (this.pid != null) {
            _os.write(this.pid, 4);
        }
        if (this.gameId != null) {
            _os.write(this.gameId, 5);
        }
        if (this.msgId != null) {
            _os.write(this.msgId, 6);
        }
        if (this.nickName != null) {
            _os.write(this.nickName, 7);
        }
        _os.write(this.timestamp, 8);
        _os.write(this.userId, 9);
        if (this.userOpenId != null) {
            _os.write(this.userOpenId, 10);
        }
        if (this.userIdentity != null) {
            _os.write(this.userIdentity, 11);
        }
        if (this.ip != null) {
            _os.write(this.ip, 12);
        }
        if (this.chs != null) {
            _os.write(this.chs, 13);
        }
        if (this.ext != null) {
            _os.write(this.ext, 14);
        }
    }

    /**
     * Tags mirror writeTo exactly and are all optional; for the primitives the current field value
     * is passed as the fallback, so an absent tag keeps the existing value (0 on a new instance).
     */
    public void readFrom(JceInputStream _is) {
        this.livePlatId = _is.readString(0, false);
        this.type = _is.read(this.type, 1, false);
        this.barrageInfo = _is.readString(2, false);
        this.anchorId = _is.read(this.anchorId, 3, false);
        this.pid = _is.readString(4, false);
        this.gameId = _is.readString(5, false);
        this.msgId = _is.readString(6, false);
        this.nickName = _is.readString(7, false);
        this.timestamp = _is.read(this.timestamp, 8, false);
        this.userId = _is.read(this.userId, 9, false);
        this.userOpenId = _is.readString(10, false);
        this.userIdentity = _is.readString(11, false);
        this.ip = _is.readString(12, false);
        // The static templates only supply the element types; the returned map is what gets stored
        // in the field.
        this.chs = (Map) _is.read(cache_chs, 13, false);
        this.ext = (Map) _is.read(cache_ext, 14, false);
    }

    /**
     * Serializes this whole object to JSON text with fastjson; readFromJsonString is the matching
     * read side.
     */
    public String writeToJsonString() {
        return JSON.toJSONString(this);
    }

    /**
     * Parses into a temporary instance, then copies every field into this one, so callers holding
     * this reference see the new values; the maps are taken over by reference from the parsed
     * object.
     */
    public void readFromJsonString(String message) {
        BarrageItem object = (BarrageItem) JSON.parseObject(message, BarrageItem.class);
        this.livePlatId = object.livePlatId;
        this.type = object.type;
        this.barrageInfo = object.barrageInfo;
        this.anchorId = object.anchorId;
        this.pid = object.pid;
        this.gameId = object.gameId;
        this.msgId = object.msgId;
        this.nickName = object.nickName;
        this.timestamp = object.timestamp;
        this.userId = object.userId;
        this.userOpenId = object.userOpenId;
        this.userIdentity = object.userIdentity;
        this.ip = object.ip;
        this.chs = object.chs;
        this.ext = object.ext;
    }

    /**
     * Appends each field with its name label to _os, indented by _level, in the same order as the
     * tags.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.livePlatId, "livePlatId");
        _ds.display(this.type, "type");
        _ds.display(this.barrageInfo, "barrageInfo");
        _ds.display(this.anchorId, "anchorId");
        _ds.display(this.pid, "pid");
        _ds.display(this.gameId, "gameId");
        _ds.display(this.msgId, "msgId");
        _ds.display(this.nickName, "nickName");
        _ds.display(this.timestamp, "timestamp");
        _ds.display(this.userId, "userId");
        _ds.display(this.userOpenId, "userOpenId");
        _ds.display(this.userIdentity, "userIdentity");
        _ds.display(this.ip, "ip");
        _ds.display(this.chs, "chs");
        _ds.display(this.ext, "ext");
    }

    /**
     * Same field order as display but without labels; the flag is true for every field except the
     * last, ext, which gets false.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.livePlatId, true);
        _ds.displaySimple(this.type, true);
        _ds.displaySimple(this.barrageInfo, true);
        _ds.displaySimple(this.anchorId, true);
        _ds.displaySimple(this.pid, true);
        _ds.displaySimple(this.gameId, true);
        _ds.displaySimple(this.msgId, true);
        _ds.displaySimple(this.nickName, true);
        _ds.displaySimple(this.timestamp, true);
        _ds.displaySimple(this.userId, true);
        _ds.displaySimple(this.userOpenId, true);
        _ds.displaySimple(this.userIdentity, true);
        _ds.displaySimple(this.ip, true);
        _ds.displaySimple(this.chs, true);
        _ds.displaySimple(this.ext, false);
    }

    /**
     * Short name made from the last package segment plus the class name; fullClassName returns the
     * fully qualified form.
     */
    public String className() {
        return "danmaku.BarrageItem";
    }

    public String fullClassName() {
        return "com.tencent.kapu.ssomodel.danmaku.BarrageItem";
    }
}
