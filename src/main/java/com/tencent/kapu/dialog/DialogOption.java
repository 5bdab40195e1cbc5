/*
 * Plain holder pairing a display label with an integer type code.
 */
package com.tencent.kapu.dialog;

public class DialogOption {
    public String label;
    public int type;
}
