// Stand-in for the PRDownloader library, which no registry serves: told on the main thread when the file is complete or the download failed.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
