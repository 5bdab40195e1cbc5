/*
 * A smaller feed record serialized with JCE under tags 0 to 11, where writeTo and readFrom use the
 * same tag for each field. The static prototypes tell readFrom which element types to decode for
 * res and badge_list.
 */
package com.tencent.kapu.ssomodel.create;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class FeedPreview extends JceStruct {

    /**
     * One-element prototype lists filled in the static block. readFrom passes them so the reader
     * knows to decode FeedRes and Integer items.
     */
    static ArrayList<FeedRes> cache_res;
    static int cache_status;
    static ArrayList<Integer> cache_badge_list;
    // Local-only fields, not serialized
    public int mLocalRequestId;
    public int mLocalState;
    public String id = "";
    public String author_id = "";
    public String author_name = "";
    public String author_avatar = "";
    public ArrayList<FeedRes> res = null;
    public String description = "";

    public int like_cnt = 0;
    public int is_liked = 0;

    public int status = 0;
    public String title = "";
    public ArrayList<Integer> badge_list = null;
    public String h5_detail_url = "";

    public FeedPreview() {
    }

    /**
     * Strings and lists are written only when non-null; like_cnt, is_liked and status are always
     * written, 0 included. Tags here are numbered independently of FeedDisplay's: description is
     * tag 5 here but tag 6 there.
     */
    public void writeTo(JceOutputStream paramJceOutputStream) {
        if (null != this.id) {
            paramJceOutputStream.write(this.id, 0);
        }
        if (null != this.author_id) {
            paramJceOutputStream.write(this.author_id, 1);
        }
        if (null != this.author_name) {
            paramJceOutputStream.write(this.author_name, 2);
        }
        if (null != this.author_avatar) {
            paramJceOutputStream.write(this.author_avatar, 3);
        }
        if (null != this.res) {
            paramJceOutputStream.write(this.res, 4);
        }
        if (null != this.description) {
            paramJceOutputStream.write(this.description, 5);
        }

        paramJceOutputStream.write(this.like_cnt, 6);
        paramJceOutputStream.write(this.is_liked, 7);

        paramJceOutputStream.write(this.status, 8);

        if (null != this.title) {
            paramJceOutputStream.write(this.title, 9);
        }
        if (null != this.badge_list) {
            paramJceOutputStream.write(this.badge_list, 10);
        }
        if (null != this.h5_detail_url) {
            paramJceOutputStream.write(this.h5_detail_url, 11);
        }
    }

    /**
     * Every read is optional. When a numeric tag is absent, the field keeps its current value,
     * which is passed in as the default.
     */
    public void readFrom(JceInputStream paramJceInputStream) {
        this.id = paramJceInputStream.readString(0, false);
        this.author_id = paramJceInputStream.readString(1, false);
        this.author_name = paramJceInputStream.readString(2, false);
        this.author_avatar = paramJceInputStream.readString(3, false);

        // cache_res supplies the FeedRes element type; the decoded list is cast to a raw
        // ArrayList.
        this.res = (ArrayList) paramJceInputStream.read(cache_res, 4, false);
        this.description = paramJceInputStream.readString(5, false);

        this.like_cnt = paramJceInputStream.read(this.like_cnt, 6, false);
        this.is_liked = paramJceInputStream.read(this.is_liked, 7, false);

        this.status = paramJceInputStream.read(this.status, 8, false);

        this.title = paramJceInputStream.readString(9, false);
        this.badge_list = (ArrayList) paramJceInputStream.read(cache_badge_list, 10, false);
        this.h5_detail_url = paramJceInputStream.readString(11, false);
    }

    static {
        cache_res = new ArrayList<FeedRes>();
        FeedRes feedRes = new FeedRes();
        cache_res.add(feedRes);

        cache_status = 0;

        cache_badge_list = new ArrayList<>();
        Integer aInt = 0;
        cache_badge_list.add(aInt);
    }
}
