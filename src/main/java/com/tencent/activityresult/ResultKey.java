package com.tencent.activityresult;

/**
 * 标识一个intent的唯一id
 */
public interface ResultKey {

}
