/*
 * Single holder-created instance exposing the native call that passes a BufferManager to native
 * code.
 */
package com.tencent.kapu.managers;

public class KapuNativeManager {

    private static class KapuNativeManagerHolder {
        private static KapuNativeManager instance = new KapuNativeManager();
    }

    public static KapuNativeManager getInstance() {
        return KapuNativeManagerHolder.instance;
    }

    public native void initBufferManager(BufferManager bufferManager);
}
