/*
 * Runs DownloadTasks on a pool of three threads, fetching each of a task's urls in order with
 * OkHttp and reporting through a DownloadListener. download registers the task in running and
 * submits runTask, which loops over the urls with retries and calls fetch. fetch stores its live
 * Call in calls so that cancelAll can abort it, and both maps are cleared when the task's run
 * ends. Cancellation is cooperative: the canceled flag is checked between urls, between tries and
 * between buffer reads.
 */
package com.tencent.common.download;

import android.os.Bundle;

import com.tencent.common.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads tasks over HTTP on its own threads. A task's files are written as name.tmp and renamed
 * when complete; a resumable task continues a .tmp left by an earlier try with a Range request.
 * onStatusChanged tells the end state only.
 */
public class Downloader {
    private static final String TAG = "Downloader";
    /**
     * One client shared by every Downloader, so they share its connection pool; a connect taking
     * over 15 seconds or a read gap over 30 seconds ends the try with an IOException.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final int type;
    /**
     * At most three tasks run at once per Downloader; further ones wait in the pool's queue with
     * status WAITING.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Tasks between download and the end of runTask, keyed by task.key; getTask and cancelAll see
     * only these.
     */
    private final Map<String, DownloadTask> running = new ConcurrentHashMap<>();
    /**
     * Holds the Call of each task's current try, replaced by every fetch, so cancelAll can abort a
     * request blocked on the network.
     */
    private final Map<DownloadTask, Call> calls = new ConcurrentHashMap<>();

    public Downloader(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void download(final DownloadTask task, final DownloadListener listener, Bundle params) {
        if (task == null) {
            return;
        }
        // Params become the task's extras only when it has none yet, so extras set earlier win.
        if (params != null && task.getExtras() == null) {
            task.setExtras(params);
        }
        // key falls back to url so the running map always gets a key; a task from the list
        // constructor with a null key takes its first url.
        if (task.key == null) {
            task.key = task.url;
        }
        // Reset so that a task canceled before can be downloaded again.
        task.canceled = false;
        running.put(task.key, task);
        // WAITING is not above RUNNING, so setStatus stores it without calling onStatusChanged.
        setStatus(task, listener, DownloadTask.STATUS_WAITING);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The finally drops the task from both maps even if runTask or a listener callback
                // throws.
                try {
                    runTask(task, listener);
                } finally {
                    running.remove(task.key);
                    calls.remove(task);
                }
            }
        });
    }

    public void startDownload(DownloadTask task, DownloadListener listener, Bundle params) {
        download(task, listener, params);
    }

    public void enqueue(DownloadTask task, DownloadListener listener, Bundle params) {
        download(task, listener, params);
    }

    public void startTask(DownloadTask task, DownloadListener listener, Bundle params) {
        download(task, listener, params);
    }

    public DownloadTask getTask(String key) {
        return key == null ? null : running.get(key);
    }

    /**
     * Marks each running task canceled and aborts its current call, whose execute or read then
     * throws an IOException; the task's own thread leaves its loops and reports onCancel. With
     * deleteFiles the .tmp files are deleted, so a resumable task starts over next time.
     */
    public void cancelAll(boolean deleteFiles, Bundle params) {
        for (DownloadTask task : new ArrayList<>(running.values())) {
            task.canceled = true;
            Call call = calls.get(task);
            if (call != null) {
                call.cancel();
            }
            if (deleteFiles) {
                for (File file : task.fileMap.values()) {
                    tempFile(file).delete();
                }
            }
        }
    }

    private void runTask(DownloadTask task, DownloadListener listener) {
        // A listener that returns false from onStart still gets the RUNNING status and the end
        // callbacks, but no url is fetched because the loops check canceled first.
        if (listener != null && !listener.onStart(task)) {
            task.canceled = true;
        }
        setStatus(task, listener, DownloadTask.STATUS_RUNNING);
        List<String> urls = new ArrayList<>(task.urls);
        boolean ok = true;
        // Stops at the first url whose tries all fail, so later urls are not fetched and the task
        // fails.
        for (int i = 0; i < urls.size() && ok && !task.canceled; i++) {
            String url = urls.get(i);
            File file = task.fileMap.get(url);
            task.url = url;
            // The ternary binds looser than +: any auto-retry flag gives exactly 2 tries,
            // otherwise 1 + retryCount, so retryCount 3 gives 4 tries and a negative retryCount
            // gives 1.
            int tries = (task.autoRetry || task.retryEnabled || task.retryOnFailure) ? 2 : 1 + Math.max(0, task.retryCount);
            ok = false;
            for (int t = 0; t < tries && !ok && !task.canceled; t++) {
                ok = fetch(task, url, file, listener, i, urls.size());
            }
            // onDoneFile follows every url tried, failed ones included, unless the task was
            // canceled.
            if (listener != null && !task.canceled) {
                listener.onDoneFile(task);
            }
        }
        // Canceled wins over success or failure, even when the last fetch had already completed.
        if (task.canceled) {
            setStatus(task, listener, DownloadTask.STATUS_CANCELED);
            if (listener != null) {
                listener.onCancel(task);
            }
        } else if (ok) {
            // Forced to 100 because fetch updates progress only when the content length is known.
            task.progress = 100;
            setStatus(task, listener, DownloadTask.STATUS_DONE);
        } else {
            setStatus(task, listener, DownloadTask.STATUS_FAILED);
            if (listener != null) {
                listener.onFail(task);
            }
        }
        // These three end callbacks run in this order after every outcome.
        if (listener != null) {
            listener.onDone(task);
            listener.onComplete(task);
            listener.onDownloadComplete(task);
        }
    }

    private boolean fetch(DownloadTask task, String url, File file, DownloadListener listener, int index, int count) {
        // Error codes: 0 for success, -1 for an I/O error, -2 for no target file, -3 for a failed
        // rename, -4 for an unparsable url, otherwise the HTTP status; errCode and errorCode are
        // always set together.
        task.errCode = task.errorCode = 0;
        if (file == null) {
            task.errCode = task.errorCode = -2;
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File tmp = tempFile(file);
        // A partial .tmp is reused only by resumable tasks; otherwise any leftover is deleted so
        // the write starts from byte 0.
        long offset = task.isResumable() && tmp.exists() ? tmp.length() : 0L;
        if (offset == 0L) {
            tmp.delete();
        }
        Call call;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (offset > 0) {
                builder.header("Range", "bytes=" + offset + "-");
            }
            call = sClient.newCall(builder.build());
        } catch (IllegalArgumentException e) {
            task.errCode = task.errorCode = -4;
            Logger.warn(TAG, 1, "bad url: ", url);
            return false;
        }
        calls.put(task, call);
        // try-with-resources closes the response and its body on every return path.
        try (Response response = call.execute()) {
            task.httpCode = response.code();
            if (!response.isSuccessful()) {
                task.errCode = task.errorCode = response.code();
                Logger.warn(TAG, 1, "download failed, http ", response.code(), ", url=", url);
                return false;
            }
            // Bytes are appended only when the server answered the Range request with 206; a plain
            // 200 resends the whole file, so the .tmp is truncated and rewritten.
            boolean append = offset > 0 && response.code() == 206;
            ResponseBody body = response.body();
            // total covers the whole file: with 1000 bytes resumed and a 206 body of 500, total is
            // 1500 and done starts at 1000; an unknown length gives -1 and no progress reports.
            long total = body.contentLength() < 0 ? -1 : body.contentLength() + (append ? offset : 0);
            long done = append ? offset : 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(tmp, append)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // A cancel mid-read returns false and leaves the partial .tmp in place, so a
                    // resumable task can continue from it.
                    if (task.canceled) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Spreads progress over all the urls: with 2 urls, the second one half
                        // done gives (1 * 100 + 50) / 2 = 75.
                        task.progress = (index * 100f + done * 100f / total) / count;
                        if (listener != null) {
                            listener.onProgress(task);
                        }
                    }
                }
            }
            // The old target is deleted first because File.renameTo can fail when the destination
            // exists.
            if (file.exists()) {
                file.delete();
            }
            if (!tmp.renameTo(file)) {
                task.errCode = task.errorCode = -3;
                return false;
            }
            return true;
        } catch (IOException e) {
            task.errCode = task.errorCode = -1;
            Logger.warn(TAG, 1, "download error, url=", url, ", ", e);
            return false;
        }
    }

    private static File tempFile(File file) {
        return new File(file.getPath() + ".tmp");
    }

    private static void setStatus(DownloadTask task, DownloadListener listener, int status) {
        task.status = status;
        // Only the end states DONE, FAILED and CANCELED reach onStatusChanged; WAITING and RUNNING
        // are stored silently.
        if (listener != null && status > DownloadTask.STATUS_RUNNING) {
            listener.onStatusChanged(task);
        }
    }
}
