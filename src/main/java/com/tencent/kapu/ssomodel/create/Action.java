/*
 * Action is a JCE record. writeTo emits desc, begin_time, deadline, h5_url, state and cov under
 * tags 0 to 5, and readFrom decodes the same tags back into those fields.
 */
package com.tencent.kapu.ssomodel.create;

public final class Action extends com.qq.taf.jce.JceStruct {

    public String desc = "";
    public long begin_time = 0L;
    public long deadline = 0L;
    public String h5_url = "";
    public int state = 0;
    public String cov = "";

    public Action() {
    }

    /**
     * Sets five fields; cov is not a parameter and keeps its empty default.
     */
    public Action(String desc, long begin_time, long deadline, String h5_url, int state) {
        this.desc = desc;
        this.begin_time = begin_time;
        this.deadline = deadline;
        this.h5_url = h5_url;
        this.state = state;
    }

    /**
     * String fields are written only when non-null, so a null leaves its tag absent; the long and
     * int fields are always written.
     */
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        if (null != this.desc) {
            _os.write(this.desc, 0);
        }
        _os.write(this.begin_time, 1);
        _os.write(this.deadline, 2);
        if (null != this.h5_url) {
            _os.write(this.h5_url, 3);
        }
        _os.write(this.state, 4);
        if (null != this.cov) {
            _os.write(this.cov, 5);
        }
    }

    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        this.desc = _is.readString(0, false);
        this.begin_time = _is.read(this.begin_time, 1, false);
        this.deadline = _is.read(this.deadline, 2, false);
        this.h5_url = _is.readString(3, false);
        this.state = _is.read(state, 4, false);
        this.cov = _is.readString(5, false);
    }
}
