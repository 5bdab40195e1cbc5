/*
 * Two-field JCE struct. algorithm_type is always written under tag 0, and bucket is written under
 * tag 1 only when non-null. readFrom reads both as optional tags.
 */
package com.tencent.kapu.ssomodel.create;

public final class RecommendInfo extends com.qq.taf.jce.JceStruct {

    static int cache_algorithm_type;
    public int algorithm_type = 0;
    public String bucket = "";

    public RecommendInfo() {
    }

    public RecommendInfo(int algorithm_type, String bucket) {
        this.algorithm_type = algorithm_type;
        this.bucket = bucket;
    }

    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(this.algorithm_type, 0);
        if (null != this.bucket) {
            _os.write(this.bucket, 1);
        }
    }

    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // An absent tag 0 keeps the current algorithm_type instead of resetting it.
        this.algorithm_type = _is.read(this.algorithm_type, 0, false);
        this.bucket = _is.readString(1, false);
    }
}
