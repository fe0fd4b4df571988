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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads {@code url} into {@code dirPath/fileName}. Redirects (http and https, also across the
 * two) are followed up to {@link #MAX_REDIRECTS} times. A non-2xx answer or any I/O failure calls
 * {@link OnDownloadListener#onError} and deletes what was written. Progress is reported at most
 * every {@link #PROGRESS_INTERVAL_MS} ms and once more at the end; its totalBytes is always > 0.
 * When the length is unknown (no Content-Length), no progress is reported while reading, and one
 * final progress with totalBytes == currentBytes comes just before completion. This stand-in has
 * no pause or cancel, so those listeners are kept but never called.
 */
public class DownloadRequest {
    private static final int MAX_REDIRECTS = 5;
    private static final long PROGRESS_INTERVAL_MS = 100;
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(2, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "downloader-" + count.getAndIncrement());
            t.setDaemon(true);
            return t;
        }
    });

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        this.onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /** Starts the download on a worker thread and returns its id. */
    public int start(final OnDownloadListener listener) {
        final int id = NEXT_ID.getAndIncrement();
        final Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                download(main, listener);
            }
        });
        return id;
    }

    private void download(Handler main, final OnDownloadListener listener) {
        final OnStartOrResumeListener startListener = onStartOrResumeListener;
        if (startListener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    startListener.onStartOrResume();
                }
            });
        }
        File file = null;
        boolean writing = false;
        HttpURLConnection connection = null;
        try {
            if (url == null || dirPath == null || fileName == null) {
                throw new IOException("url, dirPath and fileName are required");
            }
            File dir = new File(dirPath);
            file = new File(dir, fileName);
            if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
                throw new IOException("cannot create folder " + dir);
            }
            connection = connect(new URL(url));
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                String message = connection.getResponseMessage();
                postError(main, listener, new Error(code, message == null ? "" : message));
                return;
            }
            long total = connection.getContentLengthLong();
            long current = 0;
            long lastReport = System.nanoTime();
            byte[] buffer = new byte[16 * 1024];
            writing = true;
            InputStream in = connection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        long now = System.nanoTime();
                        if (total > 0 && now - lastReport >= PROGRESS_INTERVAL_MS * 1000000L) {
                            lastReport = now;
                            postProgress(main, current, total);
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            if (total > 0 && current != total) {
                throw new IOException("stream ended after " + current + " of " + total + " bytes");
            }
            if (current > 0) {
                postProgress(main, current, total > 0 ? total : current);
            }
            if (listener != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadComplete();
                    }
                });
            }
        } catch (IOException | RuntimeException e) {
            if (writing && file != null) {
                file.delete();
            }
            postError(main, listener, new Error(0, String.valueOf(e)));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection connect(URL target) throws IOException {
        for (int hops = 0; ; hops++) {
            String protocol = target.getProtocol();
            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                throw new IOException("not an http(s) URL: " + target);
            }
            HttpURLConnection c = (HttpURLConnection) target.openConnection();
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(CONNECT_TIMEOUT_MS);
            c.setReadTimeout(READ_TIMEOUT_MS);
            c.setRequestProperty("Accept-Encoding", "identity");
            int code = c.getResponseCode();
            if (code != 301 && code != 302 && code != 303 && code != 307 && code != 308) {
                return c;
            }
            String location = c.getHeaderField("Location");
            c.disconnect();
            if (location == null) {
                throw new IOException("redirect " + code + " without Location from " + target);
            }
            if (hops >= MAX_REDIRECTS) {
                throw new IOException("more than " + MAX_REDIRECTS + " redirects from " + target);
            }
            target = new URL(target, location);
        }
    }

    private void postProgress(Handler main, long current, long total) {
        final OnProgressListener progressListener = onProgressListener;
        if (progressListener == null) {
            return;
        }
        final Progress progress = new Progress(current, total);
        main.post(new Runnable() {
            @Override
            public void run() {
                progressListener.onProgress(progress);
            }
        });
    }

    private static void postError(Handler main, final OnDownloadListener listener, final Error error) {
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
