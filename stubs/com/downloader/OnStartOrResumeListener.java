// Stand-in for the PRDownloader library, which no registry serves: told on the main thread when a download starts.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
