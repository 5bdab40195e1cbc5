/*
 * Loads text resources from the app's assets under the "lottie_res" folder.
 */
package com.tencent.weex.js.lottie;

import com.tencent.kapu.KapuApp;
import com.tencent.util.FileUtils;

public class LottieResourceLoader extends ResourceLoader {

    @Override
    public String mapPath(String path) {
        // Prefixes the asset folder, for example "a.json" becomes "lottie_res/a.json".
        String rpcIndexPath = "lottie_res/" + path;
        return rpcIndexPath;
    }

    @Override
    public String readAsset(String fileName) {
        try {
            return FileUtils.readAssetAsString(KapuApp.getContext(), fileName);
        } catch (Exception e) {
            return null;
        }
    }
}
