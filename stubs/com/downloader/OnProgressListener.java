// Stand-in for the PRDownloader library, which no registry serves: told on the main thread of the bytes written so far.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
