// Stand-in for the PRDownloader library, which no registry serves: one download, run on a worker thread, listeners told on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads {@code url} into {@code dirPath/fileName}. A non-2xx answer or an I/O failure calls
 * {@link OnDownloadListener#onError} and deletes what was written. Progress is reported at most
 * every 100 ms and once at the end, always with totalBytes > 0 (the bytes read when the length is
 * unknown). This stand-in has no pause or cancel, so those listeners are never called.
 */
public class DownloadRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String url;
    private final File file;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /** Starts the download on a worker thread and returns its id. */
    public int start(final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(listener);
            }
        }, "downloader").start();
        return NEXT_ID.getAndIncrement();
    }

    private void download(final OnDownloadListener listener) {
        if (onStartOrResumeListener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    onStartOrResumeListener.onStartOrResume();
                }
            });
        }
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                post(listener, new Error(code, connection.getResponseMessage()));
                return;
            }
            long total = connection.getContentLengthLong();
            long current = 0;
            long lastReport = System.currentTimeMillis();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (total > 0 && System.currentTimeMillis() - lastReport >= 100) {
                        lastReport = System.currentTimeMillis();
                        postProgress(current, total);
                    }
                }
            }
            if (total > 0 && current != total) {
                throw new IOException("stream ended after " + current + " of " + total + " bytes");
            }
            if (current > 0) {
                postProgress(current, total > 0 ? total : current);
            }
            post(listener, null);
        } catch (IOException | RuntimeException e) {
            file.delete();
            post(listener, new Error(0, String.valueOf(e)));
        }
    }

    private void postProgress(long current, long total) {
        final Progress progress = new Progress(current, total);
        if (onProgressListener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    onProgressListener.onProgress(progress);
                }
            });
        }
    }

    /** Tells the listener on the main thread: complete when error is null. */
    private void post(final OnDownloadListener listener, final Error error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
