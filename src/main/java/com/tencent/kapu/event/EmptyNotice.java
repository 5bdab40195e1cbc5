/*
 * Has no fields or behavior; only its type distinguishes an instance.
 */
package com.tencent.kapu.event;

public class EmptyNotice {
    public EmptyNotice() {
    }
}
