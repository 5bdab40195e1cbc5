/*
 * Serializable wrapper around one ExtensionElement; isExtensionMessage returns true for every
 * instance.
 */
package com.tencent.kapu.chat.list;

import java.io.Serializable;

public class ExtensionMessage implements Serializable {
    private ExtensionElement mElement;

    public ExtensionMessage(ExtensionElement element) {
        mElement = element;
    }

    public ExtensionElement getExtension() {
        return mElement;
    }

    public boolean isExtensionMessage() {
        return true;
    }
}
