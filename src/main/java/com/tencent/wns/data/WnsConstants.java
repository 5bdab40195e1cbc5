/*
 * Groups shared constants as nested interfaces and one enum. They cover a relative log directory
 * path, push broadcast action names derived from the app package name, and a send mode that
 * crosses a Parcel as its ordinal.
 */
package com.tencent.wns.data;

import android.os.Parcel;

import com.tencent.base.AppContext;

import java.io.File;

/**
 * 全局常量封装
 */
public final class WnsConstants {

    public interface NullConstants {
        String placeholder = null;
    }

    /**
     * 目录相关常量
     */
    public interface LogPaths {
        /**
         * Joined with File.separator, e.g. "Tencent/wns/Logs" where the separator is '/'.
         */
        String logDirectory = "Tencent" + File.separator + "wns" + File.separator + "Logs";
    }

    /**
     * Push相关常量
     */
    public interface PushActions {
        /**
         * 收push消息的广播
         */
        String pushRecvAction = AppContext.getPackageName() + ".wns.push.recv";
        /**
         * Both action names are computed once, when this interface is first initialized, by
         * appending a suffix to AppContext.getPackageName().
         */
        String pushActAction = AppContext.getPackageName() + ".wns.push.act";
    }

    /**
     * 发包方式
     */
    public enum SendMode {
        /**
         * 简单发包
         */
        SIMPLE("SIMPLE"),

        /**
         * 聊天发包
         */
        IM("IM");

        private String type;

        SendMode(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }

        @Override
        public String toString() {
            return getType();
        }

        public void writeToParcel(Parcel dest) {
            // Only the ordinal is written, so the declaration order of the constants is part of
            // the Parcel format read back by fromOrdinal.
            dest.writeInt(ordinal());
        }

        public static SendMode fromParcel(Parcel p) {
            return fromOrdinal(p.readInt());
        }

        public static SendMode fromOrdinal(int ordinal) {
            SendMode[] modes = SendMode.values();
            // An out-of-range value yields null instead of throwing; e.g. 2 or -1 returns null
            // with the two current modes.
            if (ordinal >= 0 && ordinal < modes.length) {
                return modes[ordinal];
            }
            return null;
        }
    }
}
