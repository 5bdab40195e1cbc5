/*
 * Builds flat string maps of analytics fields, sends them through TDataMaster, then passes the
 * same map to each registered hook; one hook forwards it to the beacon UserAction API. The
 * reportCommEvent variants, reportAsync, reportCommEventWithCallback and reportObjectMap all end
 * in report, which adds uid, source and channel entries in place first. An event code of the form
 * operateID#pageID is attached when both parts are non-empty. fromPage is shared static state, set
 * by captureFrom and read on every report. buildDeviceInfo separately assembles a slash-separated
 * device and network string.
 */
package com.tencent.kapu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.beacon.event.UserAction;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.rscdata.NoahSourceInfo;
import com.tencent.tdm.TDataMaster;
import com.tencent.util.DeviceInfoUtil;
import com.tencent.util.net.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportUtils {

    /**
     * Map keys written by report; they are public and mutable, so changing them changes the keys
     * on every later event.
     */
    public static String uidKey = "uid";
    public static String sourceKey = "source";
    public static String channelKey = "distri_channel";
    /**
     * Starts empty and is replaced only by a non-empty "from" query parameter in captureFrom;
     * every later report writes it under sourceKey.
     */
    public static String fromPage = "";

    /**
     * Filled once in the static initializer and iterated by index in dispatchToHooks after each
     * TDataMaster report.
     */
    private static final List<ReportHook> hooks;

    static {
        hooks = new ArrayList<>();
        //NO-OP
        hooks.add(new ReportHook() {
            // Empty hook; it receives the event and does nothing.
            @Override
            public void onReport(int reportTarget, String eventName, Map<String, String> keyValueMaps) {

            }
        });

        //腾讯灯塔桥接埋点
        hooks.add(new ReportHook() {
            // Sends the enriched map to the beacon UserAction API, using an event code as the
            // action name.
            @Override
            public void onReport(int reportTarget, String eventName, Map<String, String> keyValueMaps) {
                // Prefers an explicit "eventcode" entry; if there is none, it rebuilds the code
                // from pageID and operateID, so maps without both pieces are only logged.
                String eventCode = keyValueMaps.get("eventcode");
                if (TextUtils.isEmpty(eventCode)) {
                    eventCode = buildEventCode(keyValueMaps.get("pageID"), keyValueMaps.get("operateID"));
                }

                if (!TextUtils.isEmpty(eventCode)) {
                    UserAction.onUserAction(eventCode, true, -1, -1, keyValueMaps, true, true);
                } else {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("ReportUtils", 3, "getEventCode failed keyValuess:" + keyValueMaps);
                    }
                }
            }
        });
    }

    /**
     * 上报tdm事件
     *
     * @param reportTarget 上报目标
     * @param eventName    事件名
     * @param keyValuess   key-value 对
     */
    public static void report(int reportTarget, String eventName, Map<String, String> keyValuess) {
        // A null map skips enrichment but is still passed to TDataMaster and the hooks.
        if (keyValuess != null) {
            // uid is added only when the caller did not supply one; a logged-out user gets the
            // fixed placeholder id.
            if (!keyValuess.containsKey(uidKey)) {
                if (AccountManager.getInstance().isLoggedIn()) {
                    keyValuess.put(uidKey, AccountManager.getInstance().getUid());
                } else {
                    keyValuess.put(uidKey, "000000000000");
                }
            }
            // Written after the caller's entries, so any "source" value the caller put in the map
            // is replaced by fromPage, including the one reportCommEvent stores from its source
            // argument.
            keyValuess.put(sourceKey, fromPage);
            keyValuess.put(channelKey, KapuApp.getChannel(KapuApp.getContext()));
        }

        TDataMaster.getInstance().reportEvent(reportTarget, eventName, keyValuess);

        // Hooks see the same map instance that was just enriched and sent to TDataMaster.
        dispatchToHooks(reportTarget, eventName, keyValuess);
    }


    /**
     * 上报共通信息
     *
     * @param bizID1          业务1
     * @param bizID2          业务2
     * @param pageID          页面ID
     * @param elementID       页面元素ID
     * @param source          来源
     * @param operateID       用户操作ID
     * @param operatorStatus  用户操作结果
     * @param operateObjectID 操作对象的ID
     * @param returnValue     接口返回值
     * @param ext1            扩展字段1
     * @param ext2            扩展字段2
     */
    public static void reportCommEvent(String bizID1, String bizID2, String pageID, String elementID, String source, String fromPage, String operateID, String operatorStatus, String operateObjectType, String operateObjectID, String operateObjectStatus, String returnValue, String ext1, String ext2) {
        // Empty or null arguments are left out rather than stored as empty strings. The fromPage
        // parameter shadows the static field and goes under the lowercase "frompage" key, separate
        // from "source".
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(bizID1)) {
            map.put("bizID1", bizID1);
        }
        if (!TextUtils.isEmpty(bizID2)) {
            map.put("bizID2", bizID2);
        }
        if (!TextUtils.isEmpty(pageID)) {
            map.put("pageID", pageID);
        }
        if (!TextUtils.isEmpty(elementID)) {
            map.put("elementID", elementID);
        }
        if (!TextUtils.isEmpty(source)) {
            map.put("source", source);
        }
        if (!TextUtils.isEmpty(fromPage)) {
            map.put("frompage", fromPage);
        }
        if (!TextUtils.isEmpty(operateID)) {
            map.put("operateID", operateID);
        }
        if (!TextUtils.isEmpty(operatorStatus)) {
            map.put("operatorStatus", operatorStatus);
        }
        if (!TextUtils.isEmpty(operateObjectType)) {
            map.put("operateObjectType", operateObjectType);
        }
        if (!TextUtils.isEmpty(operateObjectID)) {
            map.put("operateObjectID", operateObjectID);
        }
        if (!TextUtils.isEmpty(operateObjectStatus)) {
            map.put("operateObjectStatus", operateObjectStatus);
        }
        if (!TextUtils.isEmpty(returnValue)) {
            map.put("returnValue", returnValue);
        }
        if (!TextUtils.isEmpty(ext1)) {
            map.put("ext1", ext1);
        }
        if (!TextUtils.isEmpty(ext2)) {
            map.put("ext2", ext2);
        }

        // Both pageID and operateID must be non-empty; for example, operateID "click" and pageID
        // "home" give "click#home".
        String eventCode = buildEventCode(pageID, operateID);
        if (!TextUtils.isEmpty(eventCode)) {
            map.put("eventcode", eventCode);
        }
        if (Logger.isDebugEnabled()) {
            Logger.info("reportEvent", 3, map.toString());
        }
        // Every common event goes to report target 10003 under the event name "CommEvent".
        ReportUtils.report(10003, "CommEvent", map);
    }


    /**
     * Returns null unless both parts are non-empty; the operate id comes first, then "#", then the
     * page id.
     */
    private static String buildEventCode(String pageId, String operateId) {
        if (!TextUtils.isEmpty(pageId) && !TextUtils.isEmpty(operateId)) {
            return operateId + "#" + pageId;
        }
        return null;
    }

    /**
     * 上报共通信息
     *
     * @param bizID1          业务1
     * @param bizID2          业务2
     * @param pageID          页面ID
     * @param elementID       页面元素ID
     * @param operateID       用户操作ID
     * @param operatorStatus  用户操作结果
     * @param operateObjectID 操作对象的ID
     * @param returnValue     接口返回值
     * @param ext1            扩展字段1
     * @param ext2            扩展字段2
     */
    public static void reportCommEvent(String bizID1, String bizID2, String pageID, String elementID, String operateID, String operatorStatus, String operateObjectType, String operateObjectID, String operateObjectStatus, String returnValue, String ext1, String ext2) {
        // Passes null for source and fromPage, so neither key is added.
        reportCommEvent(bizID1, bizID2, pageID, elementID, null, null, operateID, operatorStatus, operateObjectType, operateObjectID, operateObjectStatus, returnValue, ext1, ext2);
    }

    /**
     * 异步执行上报任务
     */
    public static void reportAsync(final String bizID1, final String pageID, final String elementID, final String fromPage, final String operateID, final String operateObjectID, final String returnValue, final ExtraParams extrasHandler) {
        // Builds and sends the map on a TaskExecutor thread, so the caller returns before the
        // event is reported. The final arguments are captured at call time.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                if (!TextUtils.isEmpty(bizID1)) {
                    map.put("bizID1", bizID1);
                }
                if (!TextUtils.isEmpty(pageID)) {
                    map.put("pageID", pageID);
                }
                if (!TextUtils.isEmpty(elementID)) {
                    map.put("elementID", elementID);
                }
                if (!TextUtils.isEmpty(operateID)) {
                    map.put("operateID", operateID);
                }
                if (!TextUtils.isEmpty(fromPage)) {
                    map.put("frompage", fromPage);
                }
                if (!TextUtils.isEmpty(operateObjectID)) {
                    map.put("operateObjectID", operateObjectID);
                }
                if (!TextUtils.isEmpty(returnValue)) {
                    map.put("returnValue", returnValue);
                }
                // ExtraParams only holds ext1 to ext40 keys, so applying it before the event code
                // cannot overwrite any of the fixed keys set here.
                if (extrasHandler != null) {
                    extrasHandler.applyTo(map);
                }
                String eventCode = buildEventCode(pageID, operateID);
                if (!TextUtils.isEmpty(eventCode)) {
                    map.put("eventcode", eventCode);
                }
                ReportUtils.report(10003, "CommEvent", map);
            }
        });
    }

    /**
     * Same field set as the 14-argument reportCommEvent, without ext1 and ext2; extra ext fields
     * come from the callback and are applied last, after the event code.
     */
    public static void reportCommEventWithCallback(String bizID1, String bizID2, String pageID, String elementID, String source, String fromPage, String operateID, String operatorStatus, String operateObjectType, String operateObjectID, String operateObjectStatus, String returnValue, ExtraParams callback) {

        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(bizID1)) {
            map.put("bizID1", bizID1);
        }
        if (!TextUtils.isEmpty(bizID2)) {
            map.put("bizID2", bizID2);
        }
        if (!TextUtils.isEmpty(pageID)) {
            map.put("pageID", pageID);
        }
        if (!TextUtils.isEmpty(elementID)) {
            map.put("elementID", elementID);
        }
        if (!TextUtils.isEmpty(source)) {
            map.put("source", source);
        }
        if (!TextUtils.isEmpty(fromPage)) {
            map.put("frompage", fromPage);
        }
        if (!TextUtils.isEmpty(operateID)) {
            map.put("operateID", operateID);
        }
        if (!TextUtils.isEmpty(operatorStatus)) {
            map.put("operatorStatus", operatorStatus);
        }
        if (!TextUtils.isEmpty(operateObjectType)) {
            map.put("operateObjectType", operateObjectType);
        }
        if (!TextUtils.isEmpty(operateObjectID)) {
            map.put("operateObjectID", operateObjectID);
        }
        if (!TextUtils.isEmpty(operateObjectStatus)) {
            map.put("operateObjectStatus", operateObjectStatus);
        }
        if (!TextUtils.isEmpty(returnValue)) {
            map.put("returnValue", returnValue);
        }
        String eventCode = buildEventCode(pageID, operateID);
        if (!TextUtils.isEmpty(eventCode)) {
            map.put("eventcode", eventCode);
        }
        if (callback != null) {
            callback.applyTo(map);
        }
        ReportUtils.report(10003, "CommEvent", map);

    }

    /**
     * Only a non-empty "from" query parameter changes fromPage; a null uri or a missing parameter
     * keeps the previous value for later reports.
     */
    public static void captureFrom(Uri uri) {
        if (uri == null) {
            return;
        }
        String from = uri.getQueryParameter("from");
        if (!TextUtils.isEmpty(from)) {
            fromPage = from;
        }
    }

    /**
     * Produces a slash-terminated string of fields in fixed order: an empty CPU model, 0, model,
     * brand, an empty field, GL ES version, CPU count, memory, then the three network fields
     * type/operator/network. Free-text fields go through sanitizeField so they cannot add extra
     * slashes.
     */
    public static String buildDeviceInfo(Context context) {
        StringBuffer sb = new StringBuffer(128);
        String cpuModel = "";
        long m = DeviceInfoUtil.getTotalMemory();
        // Integer division by 1024*1024; for example, 4294967296 becomes 4096.
        long memorySize = m / (1024 * 1024);

        String network;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            network = getNetworkDescription(telephonyManager, connectivityManager);
        } catch (SecurityException e) {
            e.printStackTrace();
            // "//" stands for three empty network fields, so the field count stays the same when
            // the system services cannot be read.
            network = "//";
        } catch (Throwable e) {
            e.printStackTrace();
            network = "//";
        }

        sb.append(cpuModel + "/");
        sb.append(0 + "/");
        //model
        sb.append(sanitizeField(Build.MODEL) + "/");
        //brand
        sb.append(sanitizeField(Build.BRAND) + "/");
        sb.append("" + "/");
        //gpu
        sb.append(sanitizeField(DeviceInfoUtil.getGlEsVersion(BaseApplication.getContext())) + "/");
        //cpu
        sb.append(DeviceInfoUtil.getCpuCount() + "/");
        //mem
        sb.append(memorySize + "/");
        //network
        sb.append(network + "/");

        return sb.toString();
    }

    /**
     * Returns "type/operator/network". For example, an active LTE mobile connection gives "4G/"
     * plus the sanitized operator name plus "/LTE". With no active or available network, all three
     * parts stay empty and the result is "//".
     */
    private static String getNetworkDescription(TelephonyManager telephonyManager, ConnectivityManager connMgr) {
        if (telephonyManager == null || connMgr == null) {
            return "//";
        }

        String type = "";
        String operator = "";
        String network = "";

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    type = "WIFI";
                    break;

                case ConnectivityManager.TYPE_ETHERNET:
                    type = "cable";
                    break;

                // The default branch sits among the cases, but a Java switch picks by value, not
                // position, so only the listed mobile, wifi and ethernet types avoid it.
                case ConnectivityManager.TYPE_DUMMY:
                case ConnectivityManager.TYPE_BLUETOOTH:
                default:
                    type = "unknown";
                    network = "unknown";
                    break;

                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    // The operator name is filled only for mobile connection types; wifi and cable
                    // leave it empty.
                    operator = sanitizeField(telephonyManager.getNetworkOperatorName());
                    switch (telephonyManager.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            network = "1xRTT";
                            type = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            network = "CDMA";
                            type = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            network = "EDGE";
                            type = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            network = "EHRPD";
                            type = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            network = "EVDO_0";
                            type = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            network = "EVDO_A";
                            type = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            network = "EVDO_B";
                            type = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            network = "GPRS";
                            type = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            network = "SDPA";
                            type = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            network = "HSPA";
                            type = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            network = "HSPAP";
                            type = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            network = "HSUPA";
                            type = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            network = "IDEN";
                            type = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            network = "LTE";
                            type = "4G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            network = "UMTS";
                            type = "3G";
                            break;

                        // An unknown or unlisted mobile radio type is still counted as 2G.
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        default:
                            network = "unknown";
                            type = "2G";
                            break;
                    }
                    break;
            }
        }
        StringBuilder builder = new StringBuilder();
        builder.append(type + "/");
        builder.append(operator + "/");
        builder.append(network);
        return builder.toString();
    }

    /**
     * Null becomes "", each "/" becomes "_" so the value cannot split the slash-separated fields,
     * and the result is cut to 20 characters. For example, "Pixel/Pro" becomes "Pixel_Pro".
     */
    private static String sanitizeField(String str) {
        if (str == null) {
            str = "";
        } else {
            if (str.contains("/")) {
                str = str.replace("/", "_");
            }

            if (str.length() > 20) {
                str = str.substring(0, 20);
            }
        }
        return str;
    }


    /**
     * Collects extended fields under keys ext1 to ext40, for merging into a report map; the
     * putExtra and clear methods return this so calls can be chained.
     */
    public static class ExtraParams {
        private Map<String, String> extras = new HashMap<>();

        public ExtraParams putExtra(int position, Object value) {
            //扩展字段目前仅支持ext1~ext40
            if (position >= 1 && position <= 40) {
                extras.put("ext" + position, String.valueOf(value));
            }
            return this;
        }

        public ExtraParams clear() {
            extras.clear();
            return this;
        }

        public void applyTo(Map<String, String> map) {
            // putAll overwrites any existing entries in the target map that have the same ext
            // keys.
            map.putAll(extras);
        }
    }


    /**
     * 上报定时日志
     */
    public static class TimedReporter {

        /**
         * Used only by the four-string constructor; the resource constructor leaves them null.
         */
        private String bizId;
        private String pageId;
        private String source;
        private String status;

        /**
         * When set, reportWithCode skips the report if NetworkUtil says no network is available.
         */
        private boolean requireLogin = false;

        /**
         * Zero means not yet recorded; reportWithCode only sends after both start and stop have
         * set them.
         */
        private long startTime;
        private long endTime;
        NoahSourceInfo resource; // 对应noah的资源的下载以及下载后的上报

        public TimedReporter(String bizId, String pageId, String source, String status) {
            this.bizId = bizId;
            this.pageId = pageId;
            this.source = source;
            this.status = status;
        }

        /**
         * Resource-based reporters send the download code instead of the elapsed time.
         */
        public TimedReporter(NoahSourceInfo resource) {
            this.resource = resource;
        }

        public TimedReporter requireLogin() {
            requireLogin = true;
            return this;
        }

        public TimedReporter start() {
            startTime = System.currentTimeMillis();
            return this;
        }

        /**
         * Sets the end time and reports with code 0; stopWithCode does the same with a
         * caller-given code.
         */
        public void stop() {
            endTime = System.currentTimeMillis();
            report();
        }

        public void stopWithCode(int code) {
            endTime = System.currentTimeMillis();
            reportWithCode(code);
        }

        public void report() {
            reportWithCode(0);
        }

        public void reportWithCode(int code) {
            // Calling report before both start and a stop variant sends nothing.
            if (startTime <= 0 || endTime <= 0) {
                return;
            }
            if (requireLogin && !NetworkUtil.isNetworkAvailable()) {
                return;
            }
            if (resource != null) {
                // Only resource bizId 101 and 100 are reported; any other id sends nothing. pageID
                // is null here, so these events get no event code.
                if (resource.bizId == 101) {// zip包下载
                    reportCommEvent("basicFunction", null, null, null, "downloadWeexZip", null, null, resource.name, null, String.valueOf(code), null, null);
                }else if (resource.bizId == 100) {// 配置下载
                    reportCommEvent("basicFunction", null, null, null, "downloadConfiguration", null, null, resource.name, null, String.valueOf(code), null, null);
                }
            }
            else {
                // Goes to the 12-argument overload, so source fills operateID, status fills
                // operateObjectID and the elapsed milliseconds fill returnValue. For example,
                // start at 1000 and end at 1250 report "250".
                ReportUtils.reportCommEvent(bizId, null, pageId, null, source, null, null, status, null, String.valueOf(endTime - startTime), null, null);
            }
        }
    }

    /**
     * Removes the four listed keys from the caller's own map, then copies only String values;
     * other value types are dropped. For example, {"a":"x","b":3} sends {"a":"x"}.
     */
    public static void reportObjectMap(Map<String, Object> map) {
        if (map == null) {
            return;
        }

        map.remove("srcID");
        map.remove("eventName");
        map.remove("notification");
        map.remove("cmd");

        Map<String, String> result_map = new HashMap<String, String>();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            if (map.get(key) instanceof String) {
                result_map.put(key, (String) map.get(key));
            }
        }
        ReportUtils.report(10003, "CommEvent", result_map);
    }

    /**
     * report钩子
     */
    public interface ReportHook {
        /**
         * Called on the reporting thread after each TDataMaster report, with the enriched map.
         */
        void onReport(int reportTarget, String eventName, Map<String, String> keyValueMaps);
    }

    /**
     * Each hook runs in its own try block, so an exception in one hook is logged with its index
     * and the later hooks still run.
     */
    private static void dispatchToHooks(int reportTarget, String eventName, Map<String, String> keyValueMaps) {
        for (int i = 0; i < hooks.size(); ++i) {
            try {
                hooks.get(i).onReport(reportTarget, eventName, keyValueMaps);
            } catch (Exception e) {
                Logger.error("ReportUtils", 1, "dispatchToHooks failed, index=", i, e);
            }
        }
    }
}
