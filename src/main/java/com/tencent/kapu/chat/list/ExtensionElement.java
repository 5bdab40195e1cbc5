/*
 * Serializable holder for a single text field of extension content.
 */
package com.tencent.kapu.chat.list;

import java.io.Serializable;

public class ExtensionElement implements Serializable {
    public String text;
}
