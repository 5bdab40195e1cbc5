/*
 * Carries one download's inputs and results between its caller and Downloader: urls and their
 * target files go in, and status, progress and the HTTP and error codes come out. status and
 * progress are volatile so that other threads see the download thread's latest writes. canceled is
 * package-private, so only code in this package sets it.
 */
package com.tencent.common.download;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One download: one url (key) or several urls, each with its target file in fileMap.
 * The flags are the hints its callers set; status 3 is a finished download.
 */
public class DownloadTask {
    public static final int STATUS_INIT = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_DONE = 3;
    /**
     * There is no status 4; FAILED is 5 and CANCELED is 6.
     */
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_CANCELED = 6;

    public String key;
    public String url;
    public final List<String> urls = new ArrayList<>();
    public final Map<String, File> fileMap = new HashMap<>();
    public volatile int status = STATUS_INIT;
    /**
     * Runs from 0 to 100 over all the urls together, not per file.
     */
    public volatile float progress;
    public int httpCode;
    public int errCode;
    /**
     * Holds the same value as errCode: 0 on success, negative for a local failure, or the failing
     * HTTP status.
     */
    public int errorCode;
    public int priority;
    public int retryCount;
    public int threadCount;
    public int netPolicy;
    public String tag;
    public String taskName;
    public String businessType;
    public String businessTag;
    public String category;
    public boolean supportResume, resumable, allowResume, resumeEnabled;
    public boolean overwrite, overwriteExisting, forceDownload, forceUpdate, ignoreCache;
    public boolean autoRetry, retryEnabled, retryOnFailure;
    public boolean allowMobileNetwork, allowMobileData, allowBackground, background, keepAlive;
    public boolean reportResult, needReport, needCheckSize, checkSpace, checkNetwork, verifyFile, skipCheck;
    public boolean allowRedirect, useHttpDns, useTempFile, silent, isMiniApp;
    public boolean notifyEnabled, notifyOnProgress, isGlobalTask, featureEnabled, multiThread, sequential;
    volatile boolean canceled;
    private Bundle extras;

    public DownloadTask(String url, File file) {
        // key and url both start as the url, which is also the fileMap key.
        this.key = url;
        this.url = url;
        this.urls.add(url);
        this.fileMap.put(url, file);
    }

    public DownloadTask(List<String> urls, Map<String, File> files, String key) {
        this.key = key;
        this.urls.addAll(urls);
        this.fileMap.putAll(files);
        // url is the first of urls, or null for an empty list; each url needs an entry in files,
        // or Downloader fails it with -2.
        this.url = urls.isEmpty() ? null : urls.get(0);
    }

    public int getStatus() {
        return status;
    }

    public int getState() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResultCode() {
        return errorCode;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public boolean isResumable() {
        // Any one of the four flags turns on resuming from a leftover .tmp file.
        return supportResume || resumable || allowResume || resumeEnabled;
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public String toString() {
        return "DownloadTask{key=" + key + ", status=" + status + ", httpCode=" + httpCode
                + ", errorCode=" + errorCode + ", progress=" + progress + "}";
    }
}
