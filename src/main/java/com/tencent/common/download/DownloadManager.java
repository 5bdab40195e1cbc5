package com.tencent.common.download;

/**
 * The downloader factory under the name its update callers use.
 */
public class DownloadManager extends DownloaderFactory {
}
