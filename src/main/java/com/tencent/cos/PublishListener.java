/*
 * Receives per-file and overall progress percentages and the final result of a publish request,
 * keyed by request id.
 */
package com.tencent.cos;

public interface PublishListener {

    void onPublishProgress(int requestId, String filePath, int currentProgress, long allProgress);

    void onPublishComplete(int requestId, PublishResult result);
}
