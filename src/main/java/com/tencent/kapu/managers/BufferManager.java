/*
 * Gives direct ByteBuffers integer ids so native code can refer to them: construction passes this
 * manager to the native side, register stores a buffer under the next id and release drops it.
 */
package com.tencent.kapu.managers;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class BufferManager {

    private Map<Integer, ByteBuffer> buffers;
    private int nextId;

    private static class BufferManagerHolder {
        private static BufferManager instance = new BufferManager();
    }

    public static BufferManager getInstance() {
        return BufferManagerHolder.instance;
    }

    public BufferManager() {
        buffers = new HashMap<>();
        nextId = 0;
        KapuNativeManager.getInstance().initBufferManager(this);
    }

    public int register(ByteBuffer buffer) {
        // Heap buffers get -1 and are not stored.
        if (!buffer.isDirect()) {
            return -1;
        }

        // Ids start at 0 and grow by one; released ids are not reused.
        int id = nextId++;
        buffers.put(id, buffer);
        return id;
    }

    public void release(int id) {
        buffers.remove(id);
    }

}
