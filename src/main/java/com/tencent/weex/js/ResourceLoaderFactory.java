/*
 * Supplies the ResourceLoader that JsManager uses. It always creates the Lottie asset loader.
 */
package com.tencent.weex.js;

import com.tencent.weex.js.lottie.LottieResourceLoader;
import com.tencent.weex.js.lottie.ResourceLoader;

public class ResourceLoaderFactory {
    public ResourceLoader create() {
        return new LottieResourceLoader();
    }
}
