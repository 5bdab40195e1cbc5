/*
 * A listener for network changes whose methods are all no-op defaults, so an implementation
 * overrides only what it needs. For each change, NetworkUtil calls one type-to-type method, then a
 * connected or lost method, and onNetworkChanged last. NetworkUtil calls none of the session or
 * keyboard methods.
 */
package com.tencent.util.net;

/**
 * Told of network changes by NetworkUtil. Each listener overrides the transitions it cares about:
 * the type-to-type calls, or the connected/lost/changed calls, which get the new network's name.
 */
public interface InputPanelCallback {
    default void onNetNone2Wifi(String info) {
    }

    /**
     * Called without the network name, as onNetMobile2None is.
     */
    default void onNetNone2Mobile() {
    }

    default void onNetWifi2Mobile(String info) {
    }

    default void onNetMobile2Wifi(String info) {
    }

    default void onNetWifi2None(String info) {
    }

    default void onNetMobile2None() {
    }

    default void onWifiConnected(String info) {
    }

    default void onWifiLost(String info) {
    }

    default void onMobileNetConnected(String info) {
    }

    default void onNetworkLost(String info) {
    }

    default void onNetworkChanged(String info) {
    }

    default void onSessionUpdated(String sessionId) {
    }

    default void onSessionChanged(String sessionId) {
    }

    default void onKeyboardShown() {
    }

    default void onKeyboardHidden() {
    }
}
