/*
 * Holds Weex instances keyed by template URL and hands each one out once.
 */
package com.tencent.kapu.fragment;

import com.tencent.common.log.Logger;
import com.tencent.weex.WeexInstance;

import java.util.concurrent.ConcurrentHashMap;

public class WeexPreLoader {

    private volatile ConcurrentHashMap<String, WeexInstance> preloadInstanceMap = new ConcurrentHashMap<>();

    /**
     * Returns the stored instance and removes it from the map, or null when none is stored for
     * that URL.
     */
    public WeexInstance takePreloaded(String templateUrl) {
        WeexInstance instance = preloadInstanceMap.get(templateUrl);
        if (instance != null) {
            preloadInstanceMap.remove(templateUrl);
            Logger.info("CmShowWeexPreLoader", 1, "getPreLoadWeexIns url:" + templateUrl + " mPreloadInstanceMap.size:" + preloadInstanceMap.size());
        }
        return instance;
    }
}
