/*
 * Turns each Message that update receives into a call of one typed hook, chosen by msg.what and
 * fed from arg1, arg2, obj and the uin in getData(). Every hook is empty, so a subclass overrides
 * only the events it handles. Codes outside 1 to 11 go to onMessage, and data that is not a
 * Message is ignored.
 */
package com.tencent.wns.service;

import android.os.Message;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Observes a WnsServiceHost: each event message from the WNS service goes to the method of its
 * code (a uin travels in the message data under "uin"); listeners override what they need.
 */
public abstract class ConfigListener implements Observer {

    /**
     * These are the msg.what codes that update switches on; a sender must use these numbers for
     * the matching hook to fire.
     */
    public static final int EVENT_CONFIG_UPDATE = 1;
    public static final int EVENT_SERVER_LOGIN_SUCC = 2;
    public static final int EVENT_SERVER_LOGIN_FAILED = 3;
    public static final int EVENT_HEARTBEAT = 4;
    public static final int EVENT_SERVER_STATE = 5;
    public static final int EVENT_AUTH_FAILED = 6;
    public static final int EVENT_INTERNAL_ERROR = 7;
    public static final int EVENT_NOTICE = 8;
    public static final int EVENT_ACCOUNT = 9;
    public static final int EVENT_READY = 10;
    public static final int EVENT_SUICIDE = 11;

    @Override
    @SuppressWarnings("unchecked")
    public void update(Observable observable, Object data) {
        if (!(data instanceof Message)) {
            return;
        }
        Message msg = (Message) data;
        switch (msg.what) {
            case EVENT_CONFIG_UPDATE:
                onConfigUpdate((Map<String, Map<String, Object>>) msg.obj);
                break;
            case EVENT_SERVER_LOGIN_SUCC:
                // getData() supplies an empty Bundle when none was attached, so a missing uin
                // reads as 0 rather than failing.
                onServerLoginSucc(msg.getData().getLong("uin"), msg.arg1);
                break;
            case EVENT_SERVER_LOGIN_FAILED:
                // obj is cast to String: null passes, but any other type throws ClassCastException
                // out of update.
                onServerLoginFailed(msg.getData().getLong("uin"), msg.arg1, (String) msg.obj);
                break;
            case EVENT_HEARTBEAT:
                onWnsHeartbeat(msg.arg1, msg.getData().getLong("uin"));
                break;
            // Both hooks fire, with the old state in arg1 and the new state in arg2. For example,
            // what 5 with arg1 1 and arg2 3 calls onServerStateUpdate(1, 3) and then
            // onStateChanged(3).
            case EVENT_SERVER_STATE:
                onServerStateUpdate(msg.arg1, msg.arg2);
                onStateChanged(msg.arg2);
                break;
            case EVENT_AUTH_FAILED:
                onAuthFailed((String) msg.obj, msg.arg1);
                break;
            case EVENT_INTERNAL_ERROR:
                onInternalError(msg.arg1, (String) msg.obj);
                break;
            case EVENT_NOTICE:
                // No wording travels in the message, so onNotice always gets null for it here.
                onNotice(msg.arg1, (String) msg.obj, null);
                break;
            case EVENT_ACCOUNT:
                onAccountEvent(msg.getData().getLong("uin"));
                break;
            case EVENT_READY:
                onReady();
                break;
            case EVENT_SUICIDE:
                onSuicide(msg.arg1);
                break;
            default:
                onMessage(msg);
                break;
        }
    }

    public void onReady() {
    }

    public void onConfigUpdate(Map<String, Map<String, Object>> map) {
    }

    public void onAuthFailed(String nameAccount, int errCode) {
    }

    public void onSuicide(int reason) {
    }

    public void onServerStateUpdate(int oldState, int newState) {
    }

    public void onServerLoginFailed(long uin, int errCode, String message) {
    }

    public void onWnsHeartbeat(int result, long uin) {
    }

    public void onServerLoginSucc(long uin, int code) {
    }

    public void onInternalError(int errCode, String detail) {
    }

    public void onNotice(int errCode, String message, String wording) {
    }

    public void onAccountEvent(long accountId) {
    }

    public void onMessage(Message msg) {
    }

    /**
     * update calls none of the hooks from here down; they run only when other code calls them.
     */
    public void onNotify() {
    }

    public void onStateChanged(int state) {
    }

    public void onStatusUpdate(int id, int statusCode) {
    }

    public void onIdleChanged(int id, long idleSec) {
    }

    public void onError(int code, String message) {
    }

    public void onEvent(int eventId, String sessionId, String info) {
    }

    public void onTaskError(long taskId, int errorCode) {
    }

    public void onTaskFailed(long taskId, int errorCode, String condition) {
    }

    public void onTicketExpire(String type, int maxTicketActiveTimeSec) {
    }
}
