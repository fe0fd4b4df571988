// Stand-in for the PRDownloader library, which no registry serves: cancel listener; this stand-in offers no cancel, so it is never called.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
