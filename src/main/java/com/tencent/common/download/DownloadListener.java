/*
 * Gives no-op defaults for every callback, so a listener overrides only the ones it needs.
 * onStart's default of true lets the download go on, while returning false makes Downloader treat
 * the task as canceled.
 */
package com.tencent.common.download;

/**
 * Callbacks of a download, all on the download thread. onDoneFile follows each file, then the
 * end of the task is told by onDone, onComplete and onDownloadComplete, and as onSuccess or
 * onFail/onCancel.
 */
public abstract class DownloadListener {
    public boolean onStart(DownloadTask task) {
        return true;
    }

    public void onProgress(DownloadTask task) {
    }

    public void onStatusChanged(DownloadTask task) {
    }

    public void onDoneFile(DownloadTask task) {
    }

    public void onDone(DownloadTask task) {
    }

    public void onComplete(DownloadTask task) {
    }

    public void onDownloadComplete(DownloadTask task) {
    }

    public void onPause(DownloadTask task) {
    }

    public void onFail(DownloadTask task) {
    }

    public void onCancel(DownloadTask task) {
    }
}
