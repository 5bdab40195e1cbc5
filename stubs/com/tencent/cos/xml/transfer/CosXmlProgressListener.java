/* Stand-in for the COS SDK's progress callback (SDK not served). */
package com.tencent.cos.xml.transfer;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
