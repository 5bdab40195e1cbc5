/*
 * Hands out Downloader instances keyed by an int type: getDownloader caches one per type for the
 * whole process, while createDownloader always builds a new, uncached one.
 */
package com.tencent.common.download;

import android.util.SparseArray;

/**
 * Hands out downloaders by type: getDownloader shares one per type, createDownloader makes a new
 * one.
 */
public class DownloaderFactory {
    /**
     * Static, so every factory instance shares one cache, and entries are never removed; the
     * synchronized block makes the lookup and insert atomic, so two threads asking for the same
     * type get the same Downloader.
     */
    private static final SparseArray<Downloader> sShared = new SparseArray<>();

    public Downloader getDownloader(int type) {
        synchronized (sShared) {
            Downloader downloader = sShared.get(type);
            if (downloader == null) {
                downloader = new Downloader(type);
                sShared.put(type, downloader);
            }
            return downloader;
        }
    }

    public Downloader createDownloader(int type) {
        return new Downloader(type);
    }
}
