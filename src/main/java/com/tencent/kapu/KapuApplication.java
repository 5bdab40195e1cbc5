/*
 * The manifest's Application class. It gives Tinker the name of the class to create and hand the
 * app lifecycle to.
 */
package com.tencent.kapu;

import com.tencent.tinker.loader.app.TinkerApplication;

/**
 * The Application the manifest names. Tinker's host: it creates KapuApp and hands it the
 * lifecycle.
 */
public class KapuApplication extends TinkerApplication {
    public KapuApplication() {
        super(7, "com.tencent.kapu.KapuApp", false);
    }
}
