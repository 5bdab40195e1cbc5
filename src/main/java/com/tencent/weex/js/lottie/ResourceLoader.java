/*
 * Contract used by JsManager: mapPath turns a logical path into a storage name, then readAsset
 * loads that name as text.
 */
package com.tencent.weex.js.lottie;

public abstract class ResourceLoader {

    public abstract String mapPath(String path);

    public abstract String readAsset(String fileName);
}
