/*
 * Receives the outcome of each patch attempt; TinkerManager sees the result first, then Tinker's
 * default result service processes it.
 */
package com.tencent.kapu.tinker;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;

/**
 * Hands each patch result to TinkerManager, which counts failures per patch, before Tinker's
 * default handling.
 */
public class CustomResultService extends DefaultTinkerResultService {
    @Override
    public void onPatchResult(PatchResult result) {
        TinkerManager.onPatchResult(result);
        super.onPatchResult(result);
    }
}
