/*
 * Callback contract for service registration, unregistration, client requests and client death.
 */
package com.tencent.vas.component.webview.ipc;

import android.os.Bundle;

public interface DispatchListener {
    void onRegister();

    void onUnregister();

    void onRequest(String cmd, Bundle request);

    void onClientDied();
}
