/*
 * Marker interface without methods; WebProcessService implements it and hands itself to the
 * dispatcher.
 */
package com.tencent.vas.component.webview.ipc;

public interface ProcessServiceHost {
}
