// Stand-in for the PRDownloader library, which no registry serves: pause listener; this stand-in never pauses, so it is never called.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
