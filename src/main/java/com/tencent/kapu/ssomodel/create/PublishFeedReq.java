/*
 * Serializes a feed's upload id, resources, locations, text, categories, topics and timing as JCE
 * tags 0 to 14. writeTo skips null strings, lists and the location struct, and always writes
 * pub_time, release_time and type. readFrom decodes each tag as optional. It uses the static
 * one-element prototypes to learn the element types of the String, FeedRes, GPS and Integer lists
 * and the LBSInfo struct.
 */
package com.tencent.kapu.ssomodel.create;

import com.tencent.kapu.ssomodel.LBS.GPS;
import com.tencent.kapu.ssomodel.LBS.LBSInfo;

import java.util.ArrayList;

public final class PublishFeedReq extends com.qq.taf.jce.JceStruct {

    /**
     * Prototype values for readFrom, filled in the static block. Each list holds one element whose
     * type the reader decodes into, and cache_pub_location is the struct prototype for tag 3.
     */
    static ArrayList<String> cache_tag;
    static ArrayList<FeedRes> cache_res;
    static LBSInfo cache_pub_location;
    static ArrayList<GPS> cache_res_location;
    static ArrayList<Integer> cache_category_list;
    static int cache_type;
    static ArrayList<String> cache_topic_list;
    static ArrayList<String> cache_sub_category_list;
    // Local-only field, not serialized
    public int mLocalRequestId;
    public String upload_id = "";
    public ArrayList<String> tag = null;
    public ArrayList<FeedRes> res = null;
    public LBSInfo pub_location = null;
    public ArrayList<GPS> res_location = null;
    public String description = "";
    public String uid = "";
    public ArrayList<Integer> category_list = null;
    public String title = "";
    /**
     * pub_time and release_time are longs that writeTo always sends, 0 included; readFrom keeps
     * the current value when their tag is absent.
     */
    public long pub_time = 0L;
    public long release_time = 0L;
    public int type = 0;
    public String h5_detail_url = "";
    public ArrayList<String> topic_list = null;
    public ArrayList<String> sub_category_list = null;

    public PublishFeedReq() {

    }

    /**
     * Tags must match readFrom one to one. topic_list and sub_category_list are both String lists,
     * under tags 13 and 14, so swapping their tags would still decode but would put the data in
     * the wrong field.
     */
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        if (null != this.upload_id) {
            _os.write(this.upload_id, 0);
        }
        if (null != this.tag) {
            _os.write(this.tag, 1);
        }
        if (null != this.res) {
            _os.write(this.res, 2);
        }
        if (null != this.pub_location) {
            _os.write(this.pub_location, 3);
        }
        if (null != this.res_location) {
            _os.write(this.res_location, 4);
        }
        if (null != this.description) {
            _os.write(this.description, 5);
        }
        if (null != this.uid) {
            _os.write(this.uid, 6);
        }
        if (null != this.category_list) {
            _os.write(this.category_list, 7);
        }
        if (null != this.title) {
            _os.write(this.title, 8);
        }
        _os.write(this.pub_time, 9);
        _os.write(this.release_time, 10);
        _os.write(this.type, 11);
        if (null != this.h5_detail_url) {
            _os.write(this.h5_detail_url, 12);
        }
        if (null != this.topic_list) {
            _os.write(topic_list, 13);
        }
        if (null != this.sub_category_list) {
            _os.write(sub_category_list, 14);
        }

    }

    /**
     * The casts are unchecked. They hold only because each prototype's element type matches the
     * field's declared type, so the static block must keep the two in step.
     */
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        this.upload_id = _is.readString(0, false);
        this.tag = (ArrayList<String>) _is.read(cache_tag, 1, false);
        this.res = (ArrayList<FeedRes>) _is.read(cache_res, 2, false);
        this.pub_location = (LBSInfo) _is.read(cache_pub_location, 3, false);
        this.res_location = (ArrayList<GPS>) _is.read(cache_res_location, 4, false);
        this.description = _is.readString(5, false);
        this.uid = _is.readString(6, false);
        this.category_list = (ArrayList<Integer>) _is.read(cache_category_list, 7, false);
        this.title = _is.readString(8, false);
        this.pub_time = _is.read(pub_time, 9, false);
        this.release_time = _is.read(release_time, 10, false);
        this.type = _is.read(type, 11, false);
        this.h5_detail_url = _is.readString(12, false);
        this.topic_list = (ArrayList<String>) _is.read(cache_topic_list, 13, false);
        this.sub_category_list = (ArrayList<String>) _is.read(cache_sub_category_list, 14, false);

    }

    static {
        // Each prototype needs one element: an empty String for the tag, topic and sub-category
        // lists, a default FeedRes, a default GPS and the Integer 0. Each element is there to
        // carry its type.
        cache_tag = new ArrayList<String>();
        String feedResInner = "";
        cache_tag.add(feedResInner);

        cache_res = new ArrayList<FeedRes>();
        FeedRes feedRes = new FeedRes();
        cache_res.add(feedRes);

        cache_pub_location = new LBSInfo();

        cache_res_location = new ArrayList<GPS>();
        GPS gps = new GPS();
        cache_res_location.add(gps);

        cache_category_list = new ArrayList<Integer>();
        Integer resLocation = 0;
        cache_category_list.add(resLocation);
        cache_type = 0;

        cache_topic_list = new ArrayList<>();
        String topicInfo = "";
        cache_topic_list.add(topicInfo);
        cache_sub_category_list = new ArrayList<>();
        String subCategoryId = "";
        cache_sub_category_list.add(subCategoryId);
    }
}
